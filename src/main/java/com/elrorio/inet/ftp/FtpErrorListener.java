/*
 * Receives FtpErrorEvent; it is reached only when the same object also implements FtpListener.
 */
package com.elrorio.inet.ftp;

public interface FtpErrorListener {

    void error(FtpErrorEvent event);
}
