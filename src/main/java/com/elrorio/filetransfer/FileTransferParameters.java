/*
 * Holds connection settings as nullable fields, where null means the transfer's own value stays in
 * place. applyTo pushes only port, timeout, debug flag, debug stream and local directory, and only
 * those that are non-null. Protocol, hostname, username and password are read only through their
 * getters. Callers change values through the setters before or between applyTo calls.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.ProxyConfig;
import com.elrorio.util.Timeout;

import java.io.File;
import java.io.PrintStream;

/**
 * The settings a {@link FileTransferFactory} opens a transfer with; {@link #applyTo} pushes the
 * ones the transfer's constructor does not take.
 */
public class FileTransferParameters implements FileTransferOperation {
    protected Protocol protocol;
    protected String hostname;
    protected Integer port;
    /**
     * Holds the timeout as a ProxyConfig; applyTo hands its toMillis() value to the transfer's
     * setTimeout.
     */
    protected ProxyConfig connectionTimeout;
    protected String username;
    protected String password;
    protected Boolean useDebugMode;
    protected PrintStream debugStream;
    protected File localDirectory;
    protected String initialLocalDirectory;

    /**
     * Copies the arguments into fields without checking them; nulls stay null and later count as
     * unset in applyTo.
     */
    public FileTransferParameters(Protocol protocol, String hostname, Integer port, ProxyConfig connectionTimeout,
                                  String username, String password, Boolean useDebugMode,
                                  Boolean preserveDownloadTimestamps, Boolean preserveUploadTimestamps,
                                  PrintStream debugStream, File localDirectory) {
        this.protocol = protocol;
        this.hostname = hostname;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
        this.username = username;
        this.password = password;
        this.useDebugMode = useDebugMode;
        this.debugStream = debugStream;
        this.localDirectory = localDirectory;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public ProxyConfig getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Converts the Timeout's getValue() through ProxyConfig.ofMillis, so the getter returns a
     * different type than this setter takes. A null timeout throws NullPointerException here.
     */
    public void setConnectionTimeout(Timeout timeout) {
        this.connectionTimeout = ProxyConfig.ofMillis(timeout.getValue());
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getUseDebugMode() {
        return useDebugMode;
    }

    public void setUseDebugMode(Boolean useDebugMode) {
        this.useDebugMode = useDebugMode;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    public File getLocalDirectory() {
        return localDirectory;
    }

    public void setLocalDirectory(File localDirectory) {
        this.localDirectory = localDirectory;
    }

    /**
     * Same as setLocalDirectory; both names write the one field.
     */
    public void setLocalPath(File localPath) {
        setLocalDirectory(localPath);
    }

    public void setInitialLocalDirectory(String initialLocalDirectory) {
        this.initialLocalDirectory = initialLocalDirectory;
    }

    /**
     * Pushes each non-null setting in a fixed order: port, timeout, debug flag, debug stream, then
     * local directory. If setLocalDir throws, the earlier settings are already on the transfer.
     * For example, with port 2121 and every other field null, the only call is setPort(2121). It
     * returns this same object.
     */
    @Override
    public FileTransferOperation applyTo(FileTransfer transfer) throws FileTransferException {
        if (port != null)
            transfer.setPort(port);
        if (connectionTimeout != null)
            transfer.setTimeout(connectionTimeout.toMillis());
        if (useDebugMode != null)
            transfer.setDebug(useDebugMode);
        if (debugStream != null)
            transfer.setDebugStream(debugStream);
        if (localDirectory != null)
            transfer.setLocalDir(localDirectory);
        return this;
    }

    /**
     * Leaves out the password, the debug stream and the initial local directory.
     */
    @Override
    public String toString() {
        return "FileTransferParameters{protocol=" + protocol +
                ", hostname='" + hostname + '\'' +
                ", port=" + port +
                ", connectionTimeout=" + connectionTimeout +
                ", username='" + username + '\'' +
                ", useDebugMode=" + useDebugMode +
                ", localDirectory=" + localDirectory +
                '}';
    }
}
