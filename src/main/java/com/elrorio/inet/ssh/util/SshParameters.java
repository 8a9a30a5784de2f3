/*
 * Holds the settings for one SSH connection: proxy details, target host and port, timeouts, socket
 * options, the host-key verifier, the user name, and the password or key-pair credentials. Every
 * constructor funnels into the sixteen-argument one, and the short forms fill in defaults: port
 * 22, a timeout of 30000 for both connecting and reading, HostKeyVerificationService.NULL as the
 * verifier, and no proxy. The File and String key overloads load a KeyPair through one shared
 * KeyPairAssembler and wrap any failure in an IllegalArgumentException. Hostname, username and
 * hostKeyVerifier are checked for non-null both at construction and in their setters. toString
 * shows whether each password is set without printing its value.
 */
package com.elrorio.inet.ssh.util;

import static com.elrorio.util.Preconditions.checkNotNull;

import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;

import java.io.File;
import java.io.Serializable;
import java.security.KeyPair;

public class SshParameters implements Serializable {

    /**
     * The standard SSH port, used by every constructor that takes no port argument.
     */
    private static final int defaultPort = 22;
    /**
     * This int is widened to long for both connectionTimeout and readingTimeout in the short
     * constructors.
     */
    private static final int defaultTimeout = 30000;

    /**
     * Static and shared by all instances, and created only after texts has been filled.
     */
    private static final KeyPairAssembler keyPairAssembler;

    /**
     * texts[0] is the message for a failed key load, and the remaining indices supply the labels
     * used by toString.
     */
    private static final String[] texts;

    static {
        // XOR-decodes the obfuscated texts used by error messages and toString
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        texts = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                if (i % 5 == 0)
                    mask = 24;
                else if (i % 5 == 1)
                    mask = 118;
                else if (i % 5 == 2)
                    mask = 127;
                else if (i % 5 == 3)
                    mask = 41;
                else
                    mask = 11;
                chars[i] ^= mask;
            }
            texts[n] = new String(chars).intern();
        }
        keyPairAssembler = new KeyPairAssembler();
    }

    /**
     * Any exception from restoreKeyPair, whether from reading or decoding the file, becomes an
     * IllegalArgumentException with texts[0] and the original as its cause.
     */
    private static KeyPair loadKeyPair(File file, String passphrase) {
        try {
            return keyPairAssembler.restoreKeyPair(file, passphrase);
        } catch (Exception e) {
            throw new IllegalArgumentException(texts[0], e);
        }
    }

    /**
     * This is the primary constructor. Proxy fields, password, keyPair and clientAuthentication
     * may all be null, while hostname, hostKeyVerifier and username are checked.
     */
    public SshParameters(String proxyType, String proxyHost, int proxyPort, String proxyUsername, 
                         String proxyPassword, String hostname, int port, long connectionTimeout, 
                         long readingTimeout, Integer socketTrafficClass, Boolean tcpNoDelay, 
                         HostKeyVerificationService hostKeyVerifier, String username, String password, 
                         KeyPair keyPair, ClientAuthentication clientAuthentication) {
        this.proxyType = proxyType;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        checkNotNull(hostname);
        this.hostname = hostname;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
        this.readingTimeout = readingTimeout;
        this.socketTrafficClass = socketTrafficClass;
        this.tcpNoDelay = tcpNoDelay;
        checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
        checkNotNull(username);
        this.username = username;
        this.password = password;
        this.keyPair = keyPair;
        this.clientAuthentication = clientAuthentication;
    }

    public SshParameters(String proxyType, String proxyHost, int proxyPort, String proxyUsername,
                         String proxyPassword, String hostname, int port, long connectionTimeout,
                         long readingTimeout, Integer socketTrafficClass, Boolean tcpNoDelay,
                         HostKeyVerificationService hostKeyVerifier, String username, String password,
                         File privateKeyFile, String passphrase, ClientAuthentication clientAuthentication) {
        // A key file is read only when one is given; with a null file the passphrase is ignored
        // and keyPair stays null.
        this(proxyType, proxyHost, proxyPort, proxyUsername, proxyPassword, hostname, port, connectionTimeout,
            readingTimeout, socketTrafficClass, tcpNoDelay, hostKeyVerifier, username, password,
            privateKeyFile != null ? loadKeyPair(privateKeyFile, passphrase) : null, clientAuthentication);
    }

    public SshParameters(String hostname, int port, String username, String password, KeyPair keyPair) {
        // The defaults here are: no proxy with port 0, null socket options, the NULL verifier and
        // no client authentication.
        this(null, null, 0, null, null, hostname, port, defaultTimeout, defaultTimeout, null, null,
            HostKeyVerificationService.NULL, username, password, keyPair, null);
    }

    public SshParameters(String hostname, String username, String password, KeyPair keyPair) {
        this(hostname, defaultPort, username, password, keyPair);
    }

    public SshParameters(String hostname, int port, String username, String password, File privateKeyFile,
                         String passphrase) {
        // The key pair is resolved before delegating, so a bad key file fails here, before any
        // field of the instance is set.
        this(hostname, port, username, password, privateKeyFile != null ? loadKeyPair(privateKeyFile, passphrase)
            : null);
    }

    public SshParameters(String hostname, int port, String username, String password, File privateKeyFile) {
        // Passes "" as the passphrase.
        this(hostname, port, username, password, privateKeyFile, "");
    }
    
    public SshParameters(String hostname, String username, String password, File privateKeyFile) {
        this(hostname, defaultPort, username, password, privateKeyFile);
    }
    
    public SshParameters(String hostname, int port, String username, File privateKeyFile, String passphrase) {
        // The password is left null, so the credentials here come from the key file alone.
        this(hostname, port, username, null, privateKeyFile, passphrase);
    }
    
    public SshParameters(String hostname, String username, File privateKeyFile, String passphrase) {
        this(hostname, defaultPort, username, privateKeyFile, passphrase);
    }
    
    public SshParameters(String hostname, int port, String username, File privateKeyFile) {
        this(hostname, port, username, privateKeyFile, "");
    }
    
    public SshParameters(String hostname, String username, File privateKeyFile) {
        this(hostname, defaultPort, username, privateKeyFile);
    }
    
    public SshParameters(String hostname, int port, String username, String password) {
        // Passing a null key file skips key loading, so only the password is kept.
        this(hostname, port, username, password, null, "");
    }
    
    public SshParameters(String hostname, String username, String password) {
        this(hostname, defaultPort, username, password);
    }

    public SshParameters(SshParameters parameters) {
        // Copies field references, so the KeyPair, the verifier and the clientAuthentication
        // object are shared with the source. The primary constructor's null checks run again.
        this(parameters.proxyType, parameters.proxyHost, parameters.proxyPort, parameters.proxyUsername,
            parameters.proxyPassword, parameters.hostname, parameters.port, parameters.connectionTimeout,
            parameters.readingTimeout, parameters.socketTrafficClass, parameters.tcpNoDelay,
            parameters.hostKeyVerifier, parameters.username, parameters.password, parameters.keyPair,
            parameters.clientAuthentication);
    }

    private String proxyType;
    private String proxyHost;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    private String hostname;
    private int port;
    private long connectionTimeout;
    private long readingTimeout;
    private Integer socketTrafficClass;
    private Boolean tcpNoDelay;
    private HostKeyVerificationService hostKeyVerifier;
    private String username;
    private String password;
    private KeyPair keyPair;
    private ClientAuthentication clientAuthentication;

    public static int counter;

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUsername() {
        return proxyUsername;
    }

    public void setProxyUsername(String proxyUsername) {
        this.proxyUsername = proxyUsername;
    }
    
    /**
     * This is an alias that reads and writes the same proxyUsername field as getProxyUsername and
     * setProxyUsername.
     */
    public String getProxyUserId() {
    	return proxyUsername;
    }
    
    public void setProxyUserId(String username) {
    	this.proxyUsername = username;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getHostname() {
        return hostname;
    }
    
    public void setHostname(String hostname) {
        // The check keeps the non-null hostname rule that the constructor sets up. getSshHostname
        // and setSshHostname act on the same field.
        checkNotNull(hostname);
        this.hostname = hostname;
    }
    
    public String getSshHostname() {
        return hostname;
    }
    
    public void setSshHostname(String hostname) {
        checkNotNull(hostname);
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }
    
    public void setPort(int port) {
        this.port = port;
    }
    
    /**
     * getSshPort and setSshPort read and write the same port field as getPort and setPort.
     */
    public int getSshPort() {
        return port;
    }
    
    public void setSshPort(int port) {
        this.port = port;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public long getReadingTimeout() {
        return readingTimeout;
    }

    public void setReadingTimeout(long readingTimeout) {
        this.readingTimeout = readingTimeout;
    }

    public Integer getSocketTrafficClass() {
        return socketTrafficClass;
    }

    public void setSocketTrafficClass(Integer socketTrafficClass) {
        this.socketTrafficClass = socketTrafficClass;
    }

    public Boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(Boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public HostKeyVerificationService getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public void setHostKeyVerifier(HostKeyVerificationService hostKeyVerifier) {
        checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
    }

    public String getUsername() {
        return username;
    }
    
    public void setUsername(String username) {
        checkNotNull(username);
        this.username = username;
    }
    
    public String getSshUsername() {
        return username;
    }
    
    /**
     * The Ssh-prefixed username and password accessors share fields with the plain ones, and
     * username keeps its non-null check.
     */
    public void setSshUsername(String username) {
        checkNotNull(username);
        this.username = username;
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setPassword(String password) {
        this.password = password;
    }
    
    public String getSshPassword() {
        return password;
    }
    
    public void setSshPassword(String password) {
        this.password = password;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public void setPrivateKey(File keyFile, String passphrase) {
        // If loading throws, the assignment does not happen and the previous keyPair stays in
        // place.
        this.keyPair = loadKeyPair(keyFile, passphrase);
    }

    public void setPrivateKey(File keyFile) {
        setPrivateKey(keyFile, "");
    }

    public void setPrivateKey(String keyFile, String passphrase) {
        try {
            // Passes the path string to a restoreKeyPair overload directly and wraps failures with
            // the same texts[0] message as loadKeyPair.
            this.keyPair = keyPairAssembler.restoreKeyPair(keyFile, passphrase);
        } catch (Exception e) {
            throw new IllegalArgumentException(texts[0], e);
        }
    }
    
    public void setPrivateKey(String keyFile) {
        setPrivateKey(keyFile, "");
    }

    public ClientAuthentication getClientAuthentication() {
        return clientAuthentication;
    }

    public void setClientAuthentication(ClientAuthentication clientAuthentication) {
        this.clientAuthentication = clientAuthentication;
    }

    @Override
    public String toString() {
    
    	// Neither password value is appended. Each one is shown as texts[10] when set and as
    	// texts[13] when null, and string fields are quoted while numbers and objects are not.
    	return texts[16] + proxyType + '\''
               		+ texts[6] + proxyHost + '\''
               		+ texts[7] + proxyPort
               		+ texts[11] + proxyUsername + '\''
               		+ texts[12] + (proxyPassword != null ? texts[10] : texts[13]) + '\''
               		+ texts[18] + hostname + '\''
               		+ texts[15] + port
               		+ texts[1] + connectionTimeout
               		+ texts[8] + readingTimeout
               		+ texts[17] + socketTrafficClass
               		+ texts[3] + tcpNoDelay
               		+ texts[4] + hostKeyVerifier
               		+ texts[14] + username + '\''
               		+ texts[5] + (password != null ? texts[10] : texts[13]) + '\''
               		+ texts[2] + keyPair
               		+ texts[9] + clientAuthentication
               		+ '}';


    }
}
