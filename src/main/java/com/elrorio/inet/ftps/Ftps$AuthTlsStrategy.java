package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;

import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * Explicit FTPS (RFC 4217): a plain control connection secured with AUTH TLS before the login,
 * then PBSZ 0 and PROT P so that the data connections are protected too.
 */
class Ftps$AuthTlsStrategy extends Ftps$DefaultStrategy {

    private final String mechanism;

    Ftps$AuthTlsStrategy(Ftps$1 marker, String mechanism) {
        this.mechanism = mechanism;
    }

    Ftps$AuthTlsStrategy(Ftps$1 marker) {
        this(marker, "TLS");
    }

    @Override
    public FtpsClient createClient(Ftps parent, ConnectionParameters parameters, SSLContext sslContext, String[] enabledCiphers, Logger logger) throws FtpException {
        // The connection is still plain here; the greeting has already been read.
        FtpsClient client = FtpsClient.open(parameters, logger);
        try {
            client.auth(mechanism, parent, sslContext, enabledCiphers);
        } catch (FtpException e) {
            // auth() closes only on handshake failure; a refused AUTH reply would leave the socket
            // open without this close.
            client.close();
            throw e;
        }
        return client;
    }

    @Override
    public void authenticate(FtpsClient ftpsClient, String username, String password, String account) throws FtpException {
        FtpsCertificateVerifier verifier = ftpsClient.getFtpsCertificateVerifier();
        // Checked after the handshake and before USER, so credentials are never sent when the
        // verifier refuses.
        if (verifier != null && !verifier.authorized()) {
            throw new FtpException("server certificate not authorized");
        }
        super.authenticate(ftpsClient, username, password, account);
        // PBSZ must come before PROT. If PBSZ is refused, PROT is not sent, and the login still
        // stands.
        try {
            ftpsClient.bufferSize();
            ftpsClient.protectionLevel('P');
        } catch (FtpException fe) {
            // the data connections stay clear
        }
    }
}
