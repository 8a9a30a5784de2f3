package com.elrorio.inet.ftp;

public interface ClientProtocolInterpreter {

    /**
     * Sending a command and reading its reply are two separate calls.
     */
    void sendCommand(String command) throws FtpException;

    /** Returns the whole (possibly multi-line) reply. */
    String receiveReply() throws FtpException;
}
