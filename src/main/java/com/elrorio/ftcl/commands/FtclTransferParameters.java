package com.elrorio.ftcl.commands;

import com.elrorio.filetransfer.AftpFileTransfer;
import com.elrorio.filetransfer.AftpFileTransferParameters;
import com.elrorio.filetransfer.AftpSecurityMode;
import com.elrorio.filetransfer.FileTransfer;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferOperation;
import com.elrorio.filetransfer.FileTransferParameters;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.filetransfer.Protocol;
import com.elrorio.filetransfer.SftpFileTransfer;
import com.elrorio.filetransfer.TransferMode;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Duration;
import com.elrorio.util.ProxyConfig;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

/**
 * <p>File transfer parameters with additional protocol specific options.</p>
 */
public class FtclTransferParameters extends FileTransferParameters {

    public static int instanceCount;
    private File clientCertificate;
    private String certificatePassword;
    private Boolean passive;
    private TransferMode transferMode;
    private String wireEncoding;
    private AftpSecurityMode securityMode;
    private Duration proxySettings;
    private Duration sshSettings;
    private Boolean keepAlive;
    private Boolean strictHostCheck;
    private String[] protocolVersions;
    private Long timeout;

    /**
     * <p>Creates instance of file transfer parameters with specified values.</p>
     * @param protocol file transfer protocol
     * @param host server host address
     * @param port tcp port number
     * @param proxyConfig proxy configuration
     * @param username server username
     * @param password server password
     * @param verbose verbose mode
     * @param strictHostCheck strict host checking
     * @param secureConnection secure connection method
     * @param debugStream print stream of applying commands
     * @param debugFile file to log applied commands
     * @param clientCertificate file containing client certificates and/or key pair
     * @param certificatePassword password protecting client certificate or key pair
     * @param passive use passive mode
     * @param transferMode mode to be used for data transfer
     * @param wireEncoding wire encoding
     * @param securityMode security mode to be used
     * @param proxySettings proxy settings
     * @param sshSettings ssh settings
     * @param keepAlive keep-alive mode settings
     * @param strictHostCheck1 strict host keys checks
     * @param protocolVersions protocol versions
     * @param timeout timeout
     */
    public FtclTransferParameters(Protocol protocol, String host, Integer port, ProxyConfig proxyConfig, String username, String password, Boolean verbose, Boolean strictHostCheck, Boolean secureConnection, PrintStream debugStream, File debugFile, File clientCertificate, String certificatePassword, Boolean passive, TransferMode transferMode, String wireEncoding, AftpSecurityMode securityMode, Duration proxySettings, Duration sshSettings, Boolean keepAlive, Boolean strictHostCheck1, String[] protocolVersions, Long timeout) {
        super(protocol, host, port, proxyConfig, username, password, verbose, strictHostCheck, secureConnection, debugStream, debugFile);
        int i = instanceCount;

        this.clientCertificate = clientCertificate;
        this.certificatePassword = certificatePassword;
        this.passive = passive;
        this.transferMode = transferMode;
        this.wireEncoding = wireEncoding;
        this.securityMode = securityMode;
        this.proxySettings = proxySettings;
        this.sshSettings = sshSettings;
        this.keepAlive = keepAlive;
        this.strictHostCheck = strictHostCheck1;
        this.protocolVersions = protocolVersions;
        this.timeout = timeout;
        if (Message.counter != 0) {
            i++;
            instanceCount = i;
        }
    }
    
    /**
     * <p>Returns client certificate file(s).</p>
     * @return client certificate file(s)
     */
    public File getClientCertificate() {
        return clientCertificate;
    }

    /**
     * <p>Sets client certificate file(s).</p>
     * @param clientCertificate client certificate file(s)
     */
    public void setClientCertificate(File clientCertificate) {
        this.clientCertificate = clientCertificate;
    }

    /**
     * <p>Returns password protecting client certificate or key pair.</p>
     * @return certificate password
     */
    public String getCertificatePassword() {
        return certificatePassword;
    }

    /**
     * <p>Sets password to protect client certificate or key pair.</p>
     * @param certificatePassword certificate password
     */
    public void setCertificatePassword(String certificatePassword) {
        this.certificatePassword = certificatePassword;
    }

    /**
     * <p>Returns data transfer mode.</p>
     * @return data transfer mode
     */
    public TransferMode getTransferMode() {
        return transferMode;
    }

    /**
     * <p>Sets data transfer mode.</p>
     * @param transferMode data transfer mode
     */
    public void setTransferMode(TransferMode transferMode) {
        this.transferMode = transferMode;
    }

    /**
     * <p>Returns flag determining if passive mode used.</p>
     * @return {@code true} if passive mode used otherwise {@code false}
     */
    public Boolean getPassive() {
        return passive;
    }

    /**
     * <p>Sets flag determining if passive mode used.</p>
     * @param passive use passive mode
     */
    public void setPassive(Boolean passive) {
        this.passive = passive;
    }

    /**
     * <p>Returns wire encoding name.</p>
     * @return wire encoding name
     */
    public String getWireEncoding() {
        return wireEncoding;
    }

    /**
     * <p>Sets wire encoding name.</p>
     * @param wireEncoding wire encoding name
     */
    public void setWireEncoding(String wireEncoding) {
        this.wireEncoding = wireEncoding;
    }

    /**
     * <p>Returns security mode.</p>
     * @return security mode
     */
    public AftpSecurityMode getSecurityMode() {
        return securityMode;
    }

    /**
     * <p>Sets security mode.</p>
     * @param securityMode security mode
     */
    public void setSecurityMode(AftpSecurityMode securityMode) {
        this.securityMode = securityMode;
    }

    /**
     * <p>Returns proxy settings.</p>
     * @return proxy settings
     */
    public Duration getProxySettings() {
        return proxySettings;
    }

    /**
     * <p>Sets proxy settings.</p>
     * @param proxySettings proxy settings
     */
    public void setProxySettings(Duration proxySettings) {
        this.proxySettings = proxySettings;
    }

    /**
     * <p>Returns ssh settings.</p>
     * @return Ssh settings
     */
    public Duration getSshSettings() {
        return sshSettings;
    }

    /**
     * <p>Sets ssh settings.</p>
     * @param sshSettings ssh settings
     */
    public void setSshSettings(Duration sshSettings) {
        this.sshSettings = sshSettings;
    }

    /**
     * <p>Returns keep-alive mode flag.</p>
     * @return  keep-alive mode flag
     */
    public Boolean getKeepAlive() {
        return keepAlive;
    }

    /**
     * <p>Sets keep-alive mode flag.</p>
     * @param keepAlive keep-alive mode flag
     */
    public void setKeepAlive(Boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * <p>Returns strict host keys checking flag.</p>
     * @return strict host keys checking flag
     */
    public Boolean getStrictHostCheck() {
        return strictHostCheck;
    }

    /**
     * <p>Sets strict host keys checking flag.</p>
     * @param strictHostCheck strict host keys checking flag
     */
    public void setStrictHostCheck(Boolean strictHostCheck) {
        this.strictHostCheck = strictHostCheck;
    }

    /**
     * <p>Returns protocol versions.</p>
     * @return protocol versions
     */
    public String[] getProtocolVersions() {
        return protocolVersions;
    }

    /**
     * <p>Sets protocol versions.</p>
     * @param protocolVersions protocol versions
     */
    public void setProtocolVersions(String[] protocolVersions) {
        this.protocolVersions = protocolVersions;
    }

    /**
     * <p>Returns timeout.</p>
     * @return timeout
     */
    public Long getTimeout() {
        return timeout;
    }

    /**
     * <p>Sets timeout.</p>
     * @param timeout timeout
     */
    public void setTimeout(Long timeout) {
        this.timeout = timeout;
    }

    @Override
    public FileTransferOperation applyTo(FileTransfer transfer) throws FileTransferException {
        int i = instanceCount;
        super.applyTo(transfer);
        if (i == 0) {
            if (passive != null) {
                transfer.setPassive(passive);
            }
        }
        if (i == 0) {
            if (transferMode != null) {
                transferMode.applyTo(transfer);
            }
        }
        if (wireEncoding != null) {
            transfer.setWireEncoding(wireEncoding);
        }
        boolean matches = transfer instanceof AftpFileTransfer;
        if (i == 0) {
            if (matches) {
                applyAftp((AftpFileTransfer) transfer);
            }
            matches = transfer instanceof FtpsTransfer;
        }
        if (i == 0) {
            if (matches) {
                applyFtps((FtpsTransfer) transfer);
            }
            matches = transfer instanceof SftpFileTransfer;
        }
        if (matches) {
            applySftp((SftpFileTransfer) transfer);
        }
        return this;
    }

    /**
     * <p>Applies options to {@link AftpFileTransfer} instance.</p>
     * @param aftpFileTransfer {@code AftpFileTransfer} instance to apply parameters on
     * @throws FileTransferException when unable to set session options
     */
    public void applyAftp(AftpFileTransfer aftpFileTransfer) throws FileTransferException {
        new AftpFileTransferParameters(null, null, null, null, null, null, null, null, null, null, securityMode, clientCertificate, certificatePassword, proxySettings, sshSettings, keepAlive, strictHostCheck, protocolVersions, timeout, null).applySpecificTo(aftpFileTransfer);
    }

    /**
     * <p>Applies client certificates to {@link FtpsTransfer} instance.</p>
     * @param ftpsTransfer {@code FtpsTransfer} instance to apply parameters on
     * @throws FileTransferException when unable to set session options
     */
    public void applyFtps(FtpsTransfer ftpsTransfer) throws FileTransferException {
        if (clientCertificate != null) {
            ftpsTransfer.setClientCertificates(clientCertificate.getAbsolutePath(), certificatePassword);
        }
    }

    /**
     * <p>Applies key pair to SFTP session instance.</p>
     * @param sftpFileTransfer {@code SftpFileTransfer} instance to apply parameters on
     * @throws FileTransferException when unable to set session options
     */
    public void applySftp(SftpFileTransfer sftpFileTransfer) throws FileTransferException {
        if (clientCertificate != null) {
            sftpFileTransfer.setKeyPair(new File(clientCertificate.getAbsolutePath()), certificatePassword);
        }
    }

    @Override
    public String toString() {
        int i = instanceCount;
        String string = encodedStrings[7] + clientCertificate + encodedStrings[10] + passive + encodedStrings[0] + transferMode + encodedStrings[5] + wireEncoding + '\'' + encodedStrings[8] + securityMode + encodedStrings[6] + proxySettings + encodedStrings[1] + sshSettings + encodedStrings[3] + keepAlive + encodedStrings[4] + strictHostCheck + encodedStrings[9] + Arrays.toString(protocolVersions) + encodedStrings[2] + timeout + '}';
        if (i != 0) {
            int counter = Message.counter;
            counter++;
            Message.counter = counter;
        }
        return string;
    }

    private static final String[] encodedStrings;

    static {
        String[] strings = new String[11];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        encodedStrings = strings;
    }

    // XOR-decodes a string literal with a repeating five-value key
    private static String decode(String encoded) {
        char[] encodedChars = encoded.toCharArray();
        for (int m = 0; encodedChars.length > m; ++m) {
            int k;
            switch (m % 5) {
                case 0:
                    k = 21;
                    break;
                case 1:
                    k = 100;
                    break;
                case 2:
                    k = 123;
                    break;
                case 3:
                    k = 98;
                    break;
                default:
                    k = 5;
                    break;
            }
            encodedChars[m] = (char) (encodedChars[m] ^ k);
        }
        return new String(encodedChars).intern();
    }
}
