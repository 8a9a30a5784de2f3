/*
 * Reply that reports a failure as an ErrorCode value, stored without checks.
 */
package com.elrorio.inet.transfer.protocol.messages;

import com.elrorio.inet.aftp.protocol.model.ErrorCode;

public class ErrorResponse extends AftpMessage {

    public final ErrorCode error;

    public ErrorResponse(ErrorCode error) {
        this.error = error;
    }

}
