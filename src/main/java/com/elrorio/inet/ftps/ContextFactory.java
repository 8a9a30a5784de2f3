/*
 * Collects key material and algorithm choices through setters and turns them into a fresh
 * SSLContext on each getContext call. The String overloads of setKeys and setCertificates load a
 * store at once through load. load reads storeType and keystoreProvider as they are at that
 * moment, so setStoreType and setKeystoreProvider must be called first. Security failures raised
 * while building the context are rethrown as FtpException, with the original as cause.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.Preconditions;
import com.elrorio.util.keys.KeyStoreOperationException;
import com.elrorio.util.keys.KeyStoreUtils;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the SSLContext of an Ftps connection: the client's keys (key store), the trusted server
 * certificates (trust store; none set = the platform's trusted certificates), the store type, the
 * protocol, the key/trust manager algorithm and the providers of each.
 */
public class ContextFactory {

    private KeyStore keys;
    /**
     * The same password serves as the store password in load and as the key password in kmf.init.
     * A null password becomes an empty array.
     */
    private char[] keyPassword;
    private KeyStore certificates;
    private String storeType = KeyStore.getDefaultType();
    private String protocol = "TLS";
    /**
     * One algorithm name and one provider are used for both the key manager factory and the trust
     * manager factory. A null or empty name falls back to each factory's own default algorithm.
     */
    private String algorithm;
    private String keystoreProvider;
    private String protocolProvider;
    private String algorithmProvider;

    public void setKeys(KeyStore keys, String password) throws FtpException {
        this.keys = Preconditions.checkNotNull(keys);
        this.keyPassword = password == null ? new char[0] : password.toCharArray();
    }

    public void setKeys(String keyFile, String password) throws FtpException {
        setKeys(load(keyFile, password), password);
    }

    public void setCertificates(KeyStore certificates) throws FtpException {
        this.certificates = Preconditions.checkNotNull(certificates);
    }

    public void setCertificates(String keyFile, String password) throws FtpException {
        setCertificates(load(keyFile, password));
    }

    public SSLContext getContext() throws FtpException {
        try {
            KeyManager[] keyManagers = null;
            // Without keys, the key manager factory is never created and null key managers go to
            // context.init.
            if (keys != null) {
                String kmAlgorithm = ByteStrings.isNotEmpty(algorithm) ? algorithm : KeyManagerFactory.getDefaultAlgorithm();
                // A provider name, when set, is passed to getInstance; an unknown provider raises
                // a GeneralSecurityException subclass, which the catch below rewraps.
                KeyManagerFactory kmf = ByteStrings.isNotEmpty(algorithmProvider)
                        ? KeyManagerFactory.getInstance(kmAlgorithm, algorithmProvider) : KeyManagerFactory.getInstance(kmAlgorithm);
                kmf.init(keys, keyPassword);
                keyManagers = kmf.getKeyManagers();
            }
            String tmAlgorithm = ByteStrings.isNotEmpty(algorithm) ? algorithm : TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = ByteStrings.isNotEmpty(algorithmProvider)
                    ? TrustManagerFactory.getInstance(tmAlgorithm, algorithmProvider) : TrustManagerFactory.getInstance(tmAlgorithm);
            tmf.init(certificates);
            SSLContext context = ByteStrings.isNotEmpty(protocolProvider)
                    ? SSLContext.getInstance(protocol, protocolProvider) : SSLContext.getInstance(protocol);
            // The null third argument leaves the random source to SSLContext's default.
            context.init(keyManagers, tmf.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private KeyStore load(String file, String password) throws FtpException {
        try {
            // The File is built from the path as given, so relative paths resolve against the
            // working directory.
            return KeyStoreUtils.loadFromFile(new File(file), password, storeType, keystoreProvider);
        } catch (KeyStoreOperationException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getKeystoreProvider() {
        return keystoreProvider;
    }

    public void setKeystoreProvider(String keystoreProvider) {
        this.keystoreProvider = keystoreProvider;
    }

    public String getProtocolProvider() {
        return protocolProvider;
    }

    public void setProtocolProvider(String protocolProvider) {
        this.protocolProvider = protocolProvider;
    }

    public String getAlgorithmProvider() {
        return algorithmProvider;
    }

    public void setAlgorithmProvider(String algorithmProvider) {
        this.algorithmProvider = algorithmProvider;
    }
}
