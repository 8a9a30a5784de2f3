package com.elrorio.inet.ftps;

/**
 * Explicit FTPS with the older AUTH SSL command; otherwise as AUTH TLS.
 */
class Ftps$AuthSslStrategy extends Ftps$AuthTlsStrategy {

    Ftps$AuthSslStrategy(Ftps$1 marker) {
        // Sends "AUTH SSL"; everything after the command is the same as AUTH TLS.
        super(marker, "SSL");
    }
}
