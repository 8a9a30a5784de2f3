/*
 * Connection strategy for implicit TLS: createClient opens a connection that is protected from the
 * start, and authenticate allows login only if the client's certificate verifier, when one is set,
 * reports authorized. After the inherited login it sends buffer-size and protection-level 'P'
 * commands and ignores an FtpException from either; a refused certificate throws FtpException.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;

import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

class Ftps$ImplicitSslStrategy extends Ftps$DefaultStrategy{

    /**
     * Message of the FtpException thrown when the verifier refuses the certificate.
     */
    private static final String authorizationError  = decode("");

    /**
     * Same XOR scheme as in the other classes, with its own five keys.
     */
    private static String decode(String encoded){
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++){
            int key;
            switch (i % 5){
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    Ftps$ImplicitSslStrategy(){
        super();
    }

    /**
     * The marker is unused and only selects this overload.
     */
    Ftps$ImplicitSslStrategy(Ftps$1 marker){
        this();
    }

    @Override
    public void authenticate(FtpsClient ftpsClient, String username, String password, String account) throws FtpException {
        FtpsCertificateVerifier verifier = ftpsClient.getFtpsCertificateVerifier();

        // A null verifier counts as authorized, so the login proceeds.
        boolean authorized = (null == verifier ? true : ftpsClient.getFtpsCertificateVerifier().authorized());

        if( authorized ){
            super.authenticate(ftpsClient, username, password, account);

            try{
                // Sent after login; a server that rejects either command does not stop the
                // connection.
                ftpsClient.bufferSize();
                ftpsClient.protectionLevel('P');
            }catch (FtpException fe){
                //ignore
            }
        }else{
           throw new FtpException(Ftps$ImplicitSslStrategy.authorizationError);
        }
    }

    @Override
    public  FtpsClient createClient(Ftps parent, ConnectionParameters parameters, SSLContext defaultSslContext, String[] supportedProtocols, Logger logger) throws FtpException {
        // The socket is opened already protected, rather than upgraded after connecting.
        return FtpsClient.openProtected(parent, parameters, defaultSslContext, supportedProtocols, logger);
    }
}
