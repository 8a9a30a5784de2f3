package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

/**
 * Logs in with USER, PASS and (when asked for) ACCT.
 */
abstract class Ftps$DefaultStrategy extends Ftps$ConnectionStrategy {

    Ftps$DefaultStrategy() {
    }

    @Override
    public void authenticate(FtpsClient ftpsClient, String username, String password, String account) throws FtpException {
        // Plain login with no TLS step; creating the client is left to subclasses.
        ftpsClient.login(username, password, account);
    }
}
