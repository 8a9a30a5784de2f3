/*
 * Carries the AFTP-only settings alongside the generic ones and pushes them onto a transfer.
 * applyTo first lets the base class set the common settings, then calls applySpecificTo only when
 * the target really is an AftpFileTransfer. The wrapper types (Boolean, Long) let an unset value
 * be told apart from false or zero.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.Duration;
import com.elrorio.util.ProxyConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.KeyStore;

/**
 * AFTP settings applied to an {@link AftpFileTransfer}; a {@code null} setting is left as it is.
 */
public class AftpFileTransferParameters extends FileTransferParameters {

    protected AftpSecurityMode securityMode;
    protected File sslKeyStoreFile;
    protected String sslKeyStorePassword;
    protected Duration downloadRate;
    protected Duration uploadRate;
    protected Boolean useCongestionControl;
    protected Boolean useCompression;
    protected String[] compressedFileExtensions;
    protected Long minCompressedFileSize;
    protected String dataProtectionAlgorithm;

    public AftpFileTransferParameters(String hostname, Integer port, ProxyConfig connectionTimeout, String username,
                                      String password, Boolean useDebugMode, Boolean preserveDownloadTimestamps,
                                      Boolean preserveUploadTimestamps, PrintStream debugStream, File localDirectory,
                                      AftpSecurityMode securityMode, File sslKeyStoreFile, String sslKeyStorePassword,
                                      Duration downloadRate, Duration uploadRate, Boolean useCongestionControl,
                                      Boolean useCompression, String[] compressedFileExtensions,
                                      Long minCompressedFileSize, String dataProtectionAlgorithm) {
        super(Protocol.AFTP, hostname, port, connectionTimeout, username, password, useDebugMode,
                preserveDownloadTimestamps, preserveUploadTimestamps, debugStream, localDirectory);
        this.securityMode = securityMode;
        this.sslKeyStoreFile = sslKeyStoreFile;
        this.sslKeyStorePassword = sslKeyStorePassword;
        this.downloadRate = downloadRate;
        this.uploadRate = uploadRate;
        this.useCongestionControl = useCongestionControl;
        this.useCompression = useCompression;
        this.compressedFileExtensions = compressedFileExtensions;
        this.minCompressedFileSize = minCompressedFileSize;
        this.dataProtectionAlgorithm = dataProtectionAlgorithm;
    }

    @Override
    public AftpFileTransferParameters applyTo(FileTransfer transfer) throws FileTransferException {
        super.applyTo(transfer);
        // Other FileTransfer types receive only the generic settings, and no error is raised.
        if (transfer instanceof AftpFileTransfer)
            applySpecificTo((AftpFileTransfer) transfer);
        return this;
    }

    /**
     * Each setter is called only when its value was given. Calling this method directly skips the
     * generic settings that applyTo sets first.
     */
    public void applySpecificTo(AftpFileTransfer transfer) throws FileTransferException {
        if (securityMode != null)
            transfer.setSecurityMode(securityMode);
        // The key store is read at apply time, not at construction, so a missing or unreadable
        // file fails here as a FileTransferException.
        if (sslKeyStoreFile != null)
            transfer.setSslKeyStore(loadKeyStore());
        // Rates are passed to the transfer as the base value of their Duration.
        if (downloadRate != null)
            transfer.setDownloadRate(downloadRate.getBaseValue());
        if (uploadRate != null)
            transfer.setUploadRate(uploadRate.getBaseValue());
        if (useCongestionControl != null)
            transfer.setUseCongestionControl(useCongestionControl);
        // Compression has three states. TRUE installs a decision from the minimum size and the
        // extensions, using an empty array when no extensions were given. FALSE suppresses the
        // decision. null leaves the transfer as it is. minCompressedFileSize is passed through as
        // given and may be null.
        if (Boolean.TRUE.equals(useCompression))
            transfer.setCompressionDecision(minCompressedFileSize,
                    compressedFileExtensions != null ? compressedFileExtensions : new String[0]);
        else if (Boolean.FALSE.equals(useCompression))
            transfer.suppressCompressionDecision();
        if (dataProtectionAlgorithm != null)
            transfer.setDataProtectionAlgorithm(dataProtectionAlgorithm);
    }

    private KeyStore loadKeyStore() throws FileTransferException {
        try (InputStream in = new FileInputStream(sslKeyStoreFile)) {
            // The store type is the platform default from KeyStore.getDefaultType.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // With a null password the store is loaded without checking its integrity.
            keyStore.load(in, sslKeyStorePassword != null ? sslKeyStorePassword.toCharArray() : null);
            return keyStore;
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

}
