/*
 * Adapts an FtpsClient to the ClientProtocolInterpreter interface: commands go straight to the
 * client, and each reply comes back as its full text.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.ClientProtocolInterpreter;
import com.elrorio.inet.ftp.FtpException;

/**
 * Lets the request classes talk over an FtpsClient's control connection.
 */
public class FtpsProtocolInterpreter implements ClientProtocolInterpreter {

    private final FtpsClient client;

    public FtpsProtocolInterpreter(FtpsClient client) {
        this.client = client;
    }

    @Override
    public void sendCommand(String command) throws FtpException {
        client.sendCommand(command);
    }

    @Override
    public String receiveReply() throws FtpException {
        // Only the reply's text reaches the caller, which may span several lines; the parsed code
        // from the Response is not passed on separately.
        return client.readResponse().toString();
    }
}
