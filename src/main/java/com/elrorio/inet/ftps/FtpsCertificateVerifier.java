package com.elrorio.inet.ftps;

/**
 * Decides, after the TLS handshake, whether the login may go on.
 */
public interface FtpsCertificateVerifier {

    /**
     * Consulted by the AUTH TLS/SSL strategy after the handshake and before USER; false aborts
     * with FtpException.
     */
    boolean authorized();
}
