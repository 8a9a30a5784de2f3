/*
 * Timeout failure of an SFTP operation; the cause-only constructor takes the cause's message, or
 * its toString() when that message is null.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.PublicApi;

@PublicApi
public class SftpTimeoutException extends SftpException{

    public SftpTimeoutException(String aMessage){
        super(aMessage);
    }

    public SftpTimeoutException(String aMessage, Throwable aCause){
        super(aMessage, aCause);
    }

    public SftpTimeoutException(Throwable aCause){
        super(aCause.getMessage() != null ? aCause.getMessage() : aCause.toString(), aCause);
    }

}
