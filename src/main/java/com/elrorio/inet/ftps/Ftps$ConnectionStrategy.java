package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;

import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * How an Ftps connection is secured: opens the control connection and logs in.
 */
public abstract class Ftps$ConnectionStrategy {

    /**
     * Called before authenticate. On failure it should leave no socket open.
     */
    public abstract FtpsClient createClient(Ftps parent, ConnectionParameters parameters, SSLContext sslContext, String[] enabledCiphers, Logger logger) throws FtpException;

    /**
     * Runs on the client returned by createClient, before any transfer.
     */
    public abstract void authenticate(FtpsClient ftpsClient, String username, String password, String account) throws FtpException;
}
