/*
 * Failure to resolve an SFTP host; the cause-only constructor takes the cause's message, or its
 * toString() when that message is null.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.PublicApi;

@PublicApi
public class SftpUnknownHostException extends SftpException{

    public SftpUnknownHostException(String aMessage){
        super(aMessage);
    }

    public SftpUnknownHostException(String aMessage, Throwable aCause){
        super(aMessage, aCause);
    }

    public SftpUnknownHostException(Throwable aCause){
        super(aCause.getMessage() != null ? aCause.getMessage() : aCause.toString(), aCause);
    }

}
