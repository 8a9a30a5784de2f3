/*
 * Client for FTP over TLS: it holds connection settings (host, credentials, proxy, data ports, TLS
 * context, ciphers, encodings, compression) and on connect() hands them to the selected connection
 * strategy, which builds the FtpsClient that all later commands use. A data command sets up the
 * data channel in passive or active mode, opens a socket through the client, streams it through
 * the current transfer mode, closes it, and then reads the server's closing reply so the control
 * channel stays in step. Registered listeners get an event after connects, directory changes,
 * listings, deletes, renames and transfers. Directory transfers walk trees by changing the remote
 * directory and the local directory field, optionally retrying after reconnecting or spreading
 * files over worker items.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.AS400Parser;
import com.elrorio.inet.ftp.CRCComputer;
import com.elrorio.inet.ftp.FeatRequest;
import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpFileParser;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftp.MLSDParser;
import com.elrorio.inet.ftp.MLSTRequest;
import com.elrorio.inet.ftp.NTParser;
import com.elrorio.inet.ftp.UnixParser;
import com.elrorio.inet.ftp.VMSParser;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.Config;
import com.elrorio.util.DirectoryListing;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.logging.StreamLogger;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.filter.PatternFilterFactory;
import com.elrorio.util.FileUtils;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.Preconditions;
import com.elrorio.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

public class Ftps {

    /**
     * Builds the SSLContext at connect time when no explicit context is set. Every certificate
     * setter clears sslContext so that the next connect falls back to this factory.
     */
    private ContextFactory contextFactory;
    private String diskEncoding;
    private String wireEncoding;
    private String portAddress;
    /**
     * Defaults to AUTH_TLS. connect() asks it to create the client and login() asks it to
     * authenticate, so changing it only takes effect on the next connect.
     */
    private Ftps$ConnectionStrategy connectionStrategy;
    private File localDir;
    /**
     * Null until the first connect and replaced on every connect. ensureConnected() treats a null
     * or closed client as not connected, and most command methods call that first.
     */
    private FtpsClient client;
    /**
     * Copy-on-write list: add and remove build a clone and swap the reference, so a fireEvent loop
     * that is already iterating the old list is never disturbed by a concurrent change.
     */
    private LinkedList listeners;
    private FtpsCertificateVerifier certificateVerifier;
    private StreamLogger debugLogger;
    private SSLContext sslContext;
    private String characterEncoding;
    private String hostname;
    private String password;
    private String account;
    private String currentDir;
    private String username;
    /**
     * Strategy that moves the bytes of each transfer. When it is an Ftps$AutoMode instance, each
     * upload and download first calls setModeForFile to choose the representation from the file
     * name.
     */
    private Ftps$TransferMode transferMode;
    private String[] enabledCiphers;
    /**
     * Set by interrupt() and cleared only by reset(). The multi-file loops test it between files.
     * It is volatile so that a flag set from another thread is seen by a transfer loop that is
     * already running.
     */
    private volatile boolean interruptRequested;
    private boolean passive;
    private boolean shutdownCCC;
    private int blockTransferSize;
    private int dataPort;
    /**
     * Inclusive start and end of the local port range used for active-mode data connections.
     * configureDataConnection passes it to the client when passive is false.
     */
    private Config dataPortRange;
    private int linger;
    /**
     * Last representation type recorded by setRepresentationType (AUTO, ASCII or BINARY).
     * setModeForFile compares against it so that it sends a change only when one is needed.
     * getMode reports transferMode instead.
     */
    private int mode;
    private int port;
    private int timeout;
    private boolean errorOnSizeCommand;
    private boolean compression;
    /**
     * True only after negotiateCompression has sent its command. isCompressionActive requires both
     * this and compression, so turning compression on after connecting has no effect until the
     * next connect.
     */
    private boolean compressionNegotiated;
    /**
     * Hold the compressing or decompressing wrapper of the current data socket, so that the
     * finally blocks of the transfer methods can finish and close it before the socket is closed.
     */
    private DeflaterOutputStream deflaterStream;
    private InflaterInputStream inflaterStream;
    private String proxyUsername;
    private String proxyPassword;
    private String proxyHostname;
    private int proxyPort;
    private String proxyType;
    private int sendBufferSize;
    private int receiveBufferSize;
    /**
     * Filled from the server's feature reply by loadFeatures during connect. isFeatureSupported
     * iterates it directly, so feature checks are only meaningful after a connect.
     */
    private Vector features;
    private boolean serverFeaturesSupported;
    private boolean useEPSV;
    private boolean useEPRT;
    private boolean autoDetectIpv6;
    private boolean preserveUploadTimestamp;
    private boolean preserveDownloadTimestamp;
    private TimeZone timeZone;
    /**
     * Local file of the transfer in progress. Its absolute path is copied into upload and download
     * events, and an empty path is used when it is null.
     */
    private File currentFile;
    private HandshakeCompletedListener sslHandshakeListener;
    /**
     * Worker items of the current parallel download. Both collections are cleared at the start of
     * each run. The map sends each assigned file name to its worker so that abortDownloadThread
     * can find it.
     */
    Vector downloadItems;
    private HashMap<String, Ftps$FtpsDownloadItem> downloadItemsByName;
    private Vector uploadItems;
    private HashMap<String, Ftps$FtpsUploadItem> uploadItemsByName;
    /**
     * Parser for LIST output. Unless one was set beforehand, login picks one from the system type
     * through selectFileParser, so getDirListing relies on login having run.
     */
    private FtpFileParser ftpFileParser;

    public static int state;

    /**
     * Table of text filled by the static initializer. Messages and command prefixes are looked up
     * by index, so moving an entry changes every place that uses that index.
     */
    private static final String[] strings;
    /**
     * Shared, stateless-looking parser for machine listings, created once in the static
     * initializer and used by getMachineDirListing for every instance.
     */
    private static final FtpFileParser mlsdParser;
    private static final FilterFactory filterFactory;
    public static final String CURRENT_DIR = "";
    public static final String UP_DIR;

    /**
     * Connection strategies the caller can pass to setConnectionType; each one supplies both
     * client creation and authentication.
     */
    public static final Ftps$ConnectionStrategy IMPLICIT_SSL;
    public static final Ftps$ConnectionStrategy AUTH_TLS;
    public static final Ftps$ConnectionStrategy AUTH_SSL;
    private static final int DEFAULT_BLOCK_SIZE = 8192;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;
    /**
     * Codes accepted by setRepresentationType. AUTO only records the code, while ASCII and BINARY
     * also send a representation command to the server.
     */
    public static final int AUTO = 0;
    public static final int ASCII = 1;
    public static final int BINARY = 2;

    public Ftps() {
        this("", "", "");
    }

    /**
     * Uses the standard control port 21 and the empty local path; the account stays null unless
     * set.
     */
    public Ftps(String hostname, String username, String password) {
        this(hostname, username, password, 21);
    }

    public Ftps(String hostname, String username, String password, String account) {
        this(hostname, username, password, 21);
        setAccount(account);
    }

    public Ftps(String hostname, String username, String password, int port) {
        this(hostname, port, username, password, new File(""));
    }

    public Ftps(String hostname, String username, String password, File localDir) {
        this(hostname, 21, username, password, localDir);
    }

    /**
     * Every public constructor ends here. Defaults are assigned first. A LicenseChecker then runs,
     * and an invalid licence throws RuntimeException with the checker's message. Host, port,
     * credentials and local directory are stored only when state is zero and the check passes. No
     * network activity happens until connect().
     */
    private Ftps(String hostname, int port, String username, String password, File localDir) {
        contextFactory = new ContextFactory();
        diskEncoding = null;
        wireEncoding = null;
        portAddress = null;
        connectionStrategy = AUTH_TLS;
        listeners = new LinkedList();
        debugLogger = StreamLogger.forConsole(Level.OFF);
        characterEncoding = strings[32];
        // The starting mode is binary on the client side only. No representation command is sent
        // until login() calls setBinary.
        transferMode = new Ftps$BinaryMode(this, null);
        interruptRequested = false;
        passive = true;
        shutdownCCC = true;
        blockTransferSize = DEFAULT_BLOCK_SIZE;
        dataPort = 0;
        // A zero-to-zero range is passed to the client unchanged when active mode is used without
        // a configured port.
        dataPortRange = new Config(0, 0);
        linger = 0;
        this.port = 21;
        // Passed unchanged into ConnectionParameters at connect, and only changeable while
        // disconnected.
        timeout = 30000;
        errorOnSizeCommand = false;
        compression = false;
        compressionNegotiated = false;
        deflaterStream = null;
        inflaterStream = null;
        proxyUsername = null;
        proxyPassword = null;
        proxyHostname = null;
        proxyPort = DEFAULT_PROXY_PORT;
        proxyType = DEFAULT_PROXY_TYPE;
        // -1 is stored here and handed to the client as is on every connect until a caller sets a
        // size.
        sendBufferSize = -1;
        receiveBufferSize = -1;
        features = null;
        useEPSV = false;
        useEPRT = false;
        preserveUploadTimestamp = false;
        preserveDownloadTimestamp = false;
        timeZone = TimeZone.getTimeZone(strings[33]);
        currentFile = null;
        downloadItems = new Vector();
        downloadItemsByName = new HashMap<>();
        uploadItems = new Vector();
        uploadItemsByName = new HashMap<>();
        // Licence validation runs on every construction, not once per class, so each new instance
        // repeats the check.
        LicenseChecker checker = new LicenseChecker();
        if (state == 0) {
            if (!checker.isValid()) {
                throw new RuntimeException(checker.getMessage());
            } else {
                this.hostname = hostname;
                this.port = port;
                this.username = username;
                this.password = password;
                this.localDir = localDir;
                return;
            }
        }
    }

    public synchronized void setTimezone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public synchronized TimeZone getTimeZone() {
        return timeZone;
    }

    public synchronized void setPreserveDownloadTimestamp(boolean preserveDownloadTimestamp) {
        this.preserveDownloadTimestamp = preserveDownloadTimestamp;
    }

    public synchronized boolean getPreserveDownloadTimestamp() {
        return preserveDownloadTimestamp;
    }

    public synchronized boolean getPreserveUploadTimestamp() {
        return preserveUploadTimestamp;
    }

    public synchronized void setPreserveUploadTimestamp(boolean preserveUploadTimestamp) {
        this.preserveUploadTimestamp = preserveUploadTimestamp;
    }

    public synchronized void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Stores the flag, then, if a client already exists, forwards it to that client at once. With
     * no client yet, it only stores the value.
     */
    public synchronized void setAutoDetectIpv6(boolean autoDetectIpv6) {
        this.autoDetectIpv6 = autoDetectIpv6;
        FtpsClient client = this.client;
        if (state == 0) {
            if (client == null) {
                return;
            }
            client = this.client;
        }
        client.setAutoDetectIpv6(autoDetectIpv6);
    }

    public synchronized boolean getAutoDetectIpv6() {
        return autoDetectIpv6;
    }

    public synchronized String getProxyUsername() {
        return proxyUsername;
    }

    public synchronized String getProxyPassword() {
        return proxyPassword;
    }

    public synchronized String getProxyHostname() {
        return proxyHostname;
    }

    public synchronized int getProxyPort() {
        return proxyPort;
    }

    public synchronized void setProxyHost(String proxyHostname, int proxyPort) {
        this.proxyHostname = proxyHostname;
        this.proxyPort = proxyPort;
    }

    public synchronized void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public synchronized String getProxyType() {
        return proxyType;
    }

    /**
     * A null proxy hostname makes connect() build direct ConnectionParameters without proxy
     * fields. The port and type return to their class defaults.
     */
    public synchronized void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * The representation command goes to the server before the mode object is swapped. If the
     * server or client rejects it, setRepresentationType throws and transferMode keeps its old
     * value.
     */
    public synchronized void setAscii() throws FtpException {
        setRepresentationType(ASCII);
        transferMode = new Ftps$TextMode(this, null);
    }

    /**
     * With text true, it installs Ftps$AutoMode without contacting the server; each later transfer
     * then picks ASCII or BINARY from the file name. With false, it falls through to setBinary,
     * which does send a command.
     */
    public synchronized void setAuto(boolean text) throws FtpException {
        if (text) {
            transferMode = new Ftps$AutoMode(this, null);
            if (state == 0) {
                return;
            }
        }
        setBinary();
    }

    public synchronized void setBinary() throws FtpException {
        setRepresentationType(BINARY);
        transferMode = new Ftps$BinaryMode(this, null);
    }

    public synchronized void setBlockTransferSize(int blockTransferSize) {
        // The size must be greater than zero, otherwise Preconditions rejects it with the indexed
        // message plus the bad value. The value sizes the copy buffer in resumeDownload and is
        // read by transfer helpers.
        Preconditions.checkGreaterThan(blockTransferSize, 0L, new StringBuilder().append(strings[45]).append(blockTransferSize).toString());
        this.blockTransferSize = blockTransferSize;
    }

    public synchronized int getBlockTransferSize() {
        return blockTransferSize;
    }

    public synchronized void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    public synchronized String getCharacterEncoding() {
        return characterEncoding;
    }

    public synchronized void setCompression(boolean compression) {
        this.compression = compression;
    }

    public synchronized boolean getCompression() {
        return compression;
    }

    /**
     * Clearing sslContext makes the next connect build a new context from the factory with these
     * keys, discarding any context installed through setContext.
     */
    public void setClientCertificates(KeyStore keys, String password) throws FtpException {
        contextFactory.setKeys(keys, password);
        sslContext = null;
    }

    public void setClientCertificates(String keyFile, String password) throws FtpException {
        contextFactory.setKeys(keyFile, password);
        sslContext = null;
    }

    public void setClientCertificates(String keyFile, String password, String type) throws FtpException {
        contextFactory.setStoreType(type);
        setClientCertificates(keyFile, password);
    }

    /**
     * Reads and writes the setting on the live client only, so it needs a prior connect and is
     * lost when connect() replaces the client.
     */
    public synchronized void setConnectBeforeCommand(boolean value) {
        client.setConnectBeforeCommand(value);
    }

    public synchronized boolean getConnectBeforeCommand() {
        return client.getConnectBeforeCommand();
    }

    /**
     * A no-op command goes over the control channel as a liveness probe, so this check costs a
     * round trip. An FtpException whose message passes the prefix test still counts as responding.
     * Otherwise listeners get a connection-lost event and false is returned. Setters that call
     * ensureDisconnected run this probe too.
     */
    public synchronized boolean isConnected() {
        FtpsClient client = this.client;
        boolean connected = client != null && !client.isClosed();
        boolean serverResponding = false;
        if (connected) {
            try {
                noop();
                serverResponding = true;
            } catch (FtpException e) {
                if (e.getMessage().startsWith("")) {
                    serverResponding = true;
                }
            }
            if (!serverResponding) {
                fireEvent(new FtpConnectionLostEvent(this, hostname));
            }
        }
        return connected && serverResponding;
    }

    public synchronized void setConnectionType(Ftps$ConnectionStrategy connectionStrategy) {
        Preconditions.checkNotNull(connectionStrategy);
        this.connectionStrategy = connectionStrategy;
    }

    public synchronized Ftps$ConnectionStrategy getConnectionType() {
        return connectionStrategy;
    }

    /**
     * Allowed only while disconnected. On connect an explicit context is used in place of the
     * factory, until a certificate setter clears it again.
     */
    public synchronized void setContext(SSLContext sslContext) {
        ensureDisconnected();
        this.sslContext = sslContext;
    }

    /**
     * Returns the live list reference; a caller that mutates it bypasses the copy-on-write
     * handling of addFtpListener and removeFtpListener.
     */
    public synchronized LinkedList getListeners() {
        return listeners;
    }

    public synchronized void setListeners(LinkedList listeners) {
        this.listeners = listeners;
    }

    public void setProtocol(String protocol) {
        contextFactory.setProtocol(protocol);
    }

    public synchronized void setContextKeystoreProvider(String provider) {
        contextFactory.setKeystoreProvider(provider);
    }

    public synchronized void setContextProtocolProvider(String provider) {
        contextFactory.setProtocolProvider(provider);
    }

    public synchronized void setContextAlgorithmProvider(String provider) {
        contextFactory.setAlgorithmProvider(provider);
    }

    public synchronized String getContextAlgorithmProvider() {
        return contextFactory.getAlgorithmProvider();
    }

    public synchronized String getContextKeystoreProvider() {
        return contextFactory.getKeystoreProvider();
    }

    public synchronized String getContextProtocolProvider() {
        return contextFactory.getProtocolProvider();
    }

    public synchronized void setContextAlgorithm(String algorithm) {
        contextFactory.setAlgorithm(algorithm);
    }

    public synchronized String getContextAlgorithm() {
        return contextFactory.getAlgorithm();
    }

    public synchronized void setContextProtocol(String protocol) {
        contextFactory.setProtocol(protocol);
    }

    public synchronized String getContextProtocol() {
        return contextFactory.getProtocol();
    }

    public synchronized SSLContext getContext() {
        return sslContext;
    }

    /**
     * Collapses the active-mode range to one port, so start and end both equal the argument.
     */
    public synchronized void setDataPort(int port) {
        dataPort = port;
        dataPortRange = new Config(port, port);
    }

    public synchronized int getDataPort() {
        return dataPort;
    }

    public synchronized int getDataPortEnd() {
        return dataPortRange.end;
    }

    /**
     * The end is set before the start because each setter checks against the other bound. For
     * example, from range 0 to 0, asking for 5000 to 5010 first gives 0 to 5010 (5010 is at least
     * 0), then 5000 to 5010 (5000 is at most 5010). Setting the start first would find 5000 above
     * the end 0 and throw.
     */
    public synchronized void setDataPortRange(int rangeStart, int rangeEnd) {
        setDataPortEnd(rangeEnd);
        setDataPortStart(rangeStart);
    }

    public synchronized int getDataPortStart() {
        return dataPortRange.start;
    }

    /**
     * Debug output is all or nothing: FINEST when enabled and OFF otherwise. getDebug reports true
     * only for exactly FINEST.
     */
    public synchronized void setDebug(boolean enabled) {
        debugLogger.setLevel(enabled ? Level.FINEST : Level.OFF);
    }

    public synchronized boolean getDebug() {
        return debugLogger.getLevel() == Level.FINEST;
    }

    public synchronized void setDebugStream(PrintStream debugStream) {
        debugLogger.setOutputStream(debugStream);
    }

    public synchronized PrintStream getDebugStream() {
        return (PrintStream) debugLogger.getOutputStream();
    }

    /**
     * After changing directory it asks the server for the working directory again, so currentDir
     * holds the server's form of the path rather than the argument. The event carries that value.
     */
    public synchronized void setDir(String dir) throws FtpException {
        Preconditions.checkNotNull(dir);
        ensureConnected();
        client.changeWorkingDirectory(dir);
        currentDir = getDir();
        fireEvent(new FtpChangeDirEvent(this, currentDir));
    }

    /**
     * The working-directory reply is cut to the text between the indexes found by indexOf and
     * lastIndexOf on the delimiter. A reply where those indexes do not give a valid range makes
     * substring throw, and that is rethrown as FtpException with the indexed message.
     */
    public synchronized String getDir() throws FtpException {
        ensureConnected();
        String dir = client.printWorkingDirectory();
        try {
            int start = dir.indexOf("");
            int end = dir.lastIndexOf("");
            return dir.substring(start + 1, end);
        } catch (Exception e) {
            throw new FtpException(strings[10], e);
        }
    }

    /**
     * The raw listing text is parsed again by ftpFileParser. Listeners and the caller each get
     * their own Enumeration over the same Vector, so a listener that walks its copy does not use
     * up the caller's.
     */
    public synchronized Enumeration getDirListing(String path) throws FtpException {
        StringReader strReader = new StringReader(getDirListingAsString(path));
        BufferedReader reader = new BufferedReader(strReader);
        Vector listings = new Vector();
        try {
            Enumeration ftpFiles = ftpFileParser.parse(reader);
            while (ftpFiles.hasMoreElements()) {
                listings.addElement(ftpFiles.nextElement());
            }
            fireEvent(new FtpListingEvent(this, listings.elements()));
            return listings.elements();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public synchronized Enumeration getDirListing() throws FtpException {
        return getDirListing(CURRENT_DIR);
    }

    /**
     * The data connection is set up before the listing command. readListingLines closes the socket
     * and reads the final reply, so the control channel is ready for the next command on return.
     */
    public synchronized String getDirListingAsString(String path) throws FtpException {
        Preconditions.checkNotNull(path);
        ensureConnected();
        configureDataConnection();
        Vector listing = readListingLines(client.list(path));
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < listing.size(); i++) {
            sb.append(listing.elementAt(i));
            sb.append(strings[9]);
        }
        return sb.toString();
    }

    /**
     * Filters the current directory's parsed listing only. A null or empty regex yields the
     * accept-all filter from createFilter, so every entry is returned.
     */
    public synchronized Enumeration getDirListingRegex(String regex) throws FtpException {
        NameFilter filter = createFilter(regex);
        Vector result = new Vector();
        for (Enumeration e = getDirListing(); e.hasMoreElements(); ) {
            FtpFile file = (FtpFile) e.nextElement();
            if (filter.accepts(file.getFilename())) {
                result.add(file);
            }
        }
        return result.elements();
    }

    public synchronized String getDirListingRegexAsString(String regex) throws FtpException {
        StringBuilder sb = new StringBuilder();
        Enumeration e = getDirListingRegex(regex);
        while (e.hasMoreElements()) {
            sb.append(((FtpFile) e.nextElement()).toString());
            sb.append(strings[9]);
        }
        return sb.toString();
    }

    public synchronized String getDirListingAsString() throws FtpException {
        return getDirListingAsString(CURRENT_DIR);
    }

    public synchronized void setDirUp() throws FtpException {
        ensureConnected();
        client.changeToParentDirectory();
        currentDir = getDir();
        fireEvent(new FtpChangeDirEvent(this, currentDir));
    }

    public void setDiskEncoding(String encoding) {
        diskEncoding = encoding;
    }

    public String getDiskEncoding() {
        return diskEncoding;
    }

    /**
     * Stored only; the array is passed to the connection strategy on the next connect.
     */
    public void setEnabledCiphers(String[] ciphers) {
        enabledCiphers = ciphers;
    }

    public String[] getEnabledCiphers() {
        return enabledCiphers;
    }

    /**
     * When false, a failing size query during a download is ignored and the transfer mode is given
     * a size of zero. When true, that failure aborts the download.
     */
    public synchronized void setErrorOnSizeCommand(boolean errorOnSize) {
        errorOnSizeCommand = errorOnSize;
    }

    public synchronized boolean getErrorOnSizeCommand() {
        return errorOnSizeCommand;
    }

    /**
     * Matching is by prefix on trimmed lines, so asking for "AB" also matches a listed "ABC".
     * features is filled during connect; before any connect it is null and this loop cannot run.
     */
    public boolean isFeatureSupported(String feature) {
        String trimmedFeature = feature.trim();
        for (int i = 0; i < features.size(); i++) {
            String currentFeature = features.get(i).toString().trim();
            if (currentFeature.startsWith(trimmedFeature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fresh feature request is sent on every call through a protocol interpreter around the
     * current client. connect caches the result in features through loadFeatures.
     */
    public Enumeration getFeatures() throws FtpException {
        FeatRequest featureRequester = new FeatRequest();
        featureRequester.execute(new FtpsProtocolInterpreter(client));
        return new Vector(Arrays.asList(featureRequester.getFeatures())).elements();
    }

    /**
     * The date is formatted in the JVM's default time zone, since no zone is set on the formatter,
     * unlike setFileTimestamp, which applies the configured zone.
     */
    public synchronized void setFileModificationTime(String path, Date date) throws FtpException {
        SimpleDateFormat sdf = new SimpleDateFormat(strings[4]);
        String d = sdf.format(date);
        String cmd = strings[3] + d + " " + path;
        issueCommandCheck(cmd);
    }

    public synchronized void setFileCreationTime(String path, Date date) throws FtpException {
        SimpleDateFormat sdf = new SimpleDateFormat(strings[4]);
        String d = sdf.format(date);
        String cmd = strings[17] + d + " " + path;
        issueCommandCheck(cmd);
    }

    /**
     * Uses the same command prefix as getFileTimestamp, with the formatted date placed before the
     * path. The configured zone applies, so reading back with getFileTimestamp gives the same
     * instant.
     */
    public synchronized void setFileTimestamp(String path, Date date) throws FtpException {
        SimpleDateFormat sdf = new SimpleDateFormat(strings[4]);
        sdf.setTimeZone(getTimeZone());
        String d = sdf.format(date);
        String cmd = strings[40] + d + " " + path;
        issueCommandCheck(cmd);
    }

    /**
     * The first whitespace-separated token of the reply is skipped and the second is parsed with
     * the shared pattern in the configured zone. Any parse or tokenizer failure is rethrown as
     * FtpException carrying the whole reply text.
     */
    public synchronized Date getFileTimestamp(String path) throws FtpException {
        Preconditions.checkNotNull(path);
        ensureConnected();
        String timestampCommand = strings[40] + path;
        String response = issueCommandCheck(timestampCommand);
        StringTokenizer st = new StringTokenizer(response);
        try {
            st.nextToken();
            SimpleDateFormat sdf = new SimpleDateFormat(strings[4]);
            sdf.setTimeZone(getTimeZone());
            return sdf.parse(st.nextToken());
        } catch (Exception e) {
            throw new FtpException(response);
        }
    }

    /**
     * The reply is tokenized by whitespace, and the second token is parsed as a long. A reply of
     * "213 4096" yields 4096. A missing or non-numeric second token throws FtpException with the
     * full reply.
     */
    public synchronized long getFilesize(String path) throws FtpException {
        Preconditions.checkNotNull(path);
        ensureConnected();
        String filesizeCommand = strings[41] + path;
        String response = issueCommandCheck(filesizeCommand);
        StringTokenizer st = new StringTokenizer(response);
        try {
            st.nextToken();
            long filesize = Long.parseLong(st.nextToken());
            return filesize;
        } catch (Exception e) {
            throw new FtpException(response);
        }
    }

    /**
     * Setting a parser before login stops selectFileParser from choosing one by system type,
     * because that method returns early when a parser is present.
     */
    public synchronized void setFtpFileParser(FtpFileParser ftpFileParser) {
        Preconditions.checkNotNull(ftpFileParser);
        this.ftpFileParser = ftpFileParser;
    }

    public FtpFileParser getFtpFileParser() {
        return ftpFileParser;
    }

    public synchronized void setHostname(String hostname) {
        Preconditions.checkNotNull(hostname);
        ensureDisconnected();
        this.hostname = hostname;
    }

    /**
     * Unlike the one-argument form, this can change the host while a session is open when
     * closeConnection is false. The new host is only used on the next connect.
     */
    public synchronized void setHostname(String hostname, boolean closeConnection) {
        Preconditions.checkNotNull(hostname);
        if (state == 0) {
            if (closeConnection) {
                ensureDisconnected();
            }
            this.hostname = hostname;
        }
    }

    public synchronized String getHostname() {
        return hostname;
    }

    /**
     * With a positive offset, a restart command goes before the retrieve, so the server sends from
     * that byte. Failures surface as IOException with the FtpException message, to suit
     * stream-based callers.
     */
    public synchronized InputStream getInputStream(String remoteFilename, long offset) throws IOException {
        try {
            if (state == 0) {
                configureDataConnection();
                if (offset > 0L) {
                    client.restart(Long.toString(offset));
                }
            }
            Socket dataSocket = client.retrieve(remoteFilename);
            return new Ftps$DataConnectionInputStream(this, dataSocket, null);
        } catch (FtpException ftpe) {
            throw new IOException(ftpe.getMessage());
        }
    }

    /**
     * Must be zero or more and may only change while disconnected; the check runs before the
     * disconnected check.
     */
    public synchronized void setLinger(int linger) {
        Preconditions.checkAtLeast(linger, 0L, new StringBuilder().append(strings[20]).append(linger).toString());
        ensureDisconnected();
        this.linger = linger;
    }

    public synchronized int getLinger() {
        return linger;
    }

    /**
     * The directory must already exist and be a directory. Callers such as downloadDir therefore
     * create folders with makeLocalDir before switching to them.
     */
    public synchronized void setLocalDir(File localDir) {
        Preconditions.checkNotNull(localDir);
        Preconditions.checkArgument(localDir.exists(), new StringBuilder().append(strings[13]).append(localDir).toString());
        Preconditions.checkArgument(localDir.isDirectory(), new StringBuilder().append(strings[13]).append(localDir).toString());
        this.localDir = localDir;
    }

    /**
     * Lazily falls back to the process's canonical working directory when no local directory has
     * been set.
     */
    public synchronized File getLocalDir() {
        if (state != 0 || localDir == null) {
            initLocalDir();
        }
        return localDir;
    }

    public synchronized Enumeration getLocalDirListing() {
        return new DirectoryListing(getLocalDir().toString(), "", false, true, false);
    }

    /**
     * Not synchronized, unlike the LIST-based methods. The machine listing is read through the
     * static parser and filtered by name. The finally block closes the decompressor, reader and
     * socket and reads the closing reply whether parsing worked or failed. Any failure, including
     * parser errors, is wrapped in FtpException.
     */
    public Enumeration getMachineDirListing(String path, String regex) throws FtpException {
        Socket socket = null;
        BufferedReader mlsdOut = null;
        NameFilter filter = createFilter(regex);
        ensureConnected();
        configureDataConnection();
        Enumeration result;
        try {
            socket = client.mlsd(path);
            mlsdOut = new BufferedReader(createReader(getDataInputStream(socket)));
            Vector fileObjects = new Vector();
            Enumeration ftpFiles = mlsdParser.parse(mlsdOut);
            while (ftpFiles.hasMoreElements()) {
                FtpFile file = (FtpFile) ftpFiles.nextElement();
                boolean accept = filter.accepts(file.getFilename());
                if (accept) {
                    fileObjects.addElement(file);
                }
            }
            fireEvent(new FtpListingEvent(this, fileObjects.elements()));
            result = fileObjects.elements();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            if (isCompressionActive()) {
                if (this.inflaterStream != null) {
                    closeInflater();
                }
                IoUtils.closeQuietly(mlsdOut);
                IoUtils.closeQuietly(socket);
            } else {
                IoUtils.closeQuietly(mlsdOut);
                IoUtils.closeQuietly(socket);
            }
            readPendingResponse();
        }
        if (Message.state != 0) {
            state++;
        }
        return result;
    }

    public Enumeration getMachineDirListing(String path) throws FtpException {
        return getMachineDirListing(path, null);
    }

    /**
     * Sends a single-entry machine listing request through a protocol interpreter around the
     * current client and returns the parsed entry; no data connection is opened.
     */
    public FtpFile getMachineFileListing(String path) throws FtpException {
        MLSTRequest request = new MLSTRequest();
        request.setFilename(path);
        request.execute(new FtpsProtocolInterpreter(client));
        return request.getFile();
    }

    /**
     * Reports the code of the transfer-mode object, which can differ from the mode field that
     * records the last representation command sent.
     */
    public synchronized int getMode() {
        return transferMode.getCode();
    }

    /**
     * Returns the raw name lines as the server sent them, without parsing; the socket is closed
     * and the closing reply read inside readListingLines.
     */
    public synchronized Enumeration getNameListing(String path) throws FtpException {
        Preconditions.checkNotNull(path);
        ensureConnected();
        configureDataConnection();
        Vector fileNames = readListingLines(client.nameList(path));
        return fileNames.elements();
    }

    public synchronized Enumeration getNameListing() throws FtpException {
        return getNameListing(CURRENT_DIR);
    }

    /**
     * When state is zero, append selects an append command instead of store; in the other branch
     * the data connection is not configured and store is always used. The returned stream wraps
     * the data socket.
     */
    public synchronized OutputStream getOutputStream(String remoteFilename, long offset, boolean append) throws IOException {
        try {
            Socket dataSocket;
            if (state == 0) {
                configureDataConnection();
                if (append) {
                    dataSocket = client.append(remoteFilename);
                } else {
                    dataSocket = client.store(remoteFilename);
                }
            } else {
                dataSocket = client.store(remoteFilename);
            }
            return new Ftps$DataConnectionOutputStream(this, dataSocket, null);
        } catch (FtpException ftpe) {
            throw new IOException(ftpe.getMessage());
        }
    }

    /**
     * Needs a live client and throws FtpException otherwise. The address is not stored on this
     * object, so a later connect, which creates a new client, does not carry it over.
     */
    public void setNATAddress(String address) throws FtpException {
        FtpsClient client = this.client;
        if (state == 0) {
            if (client == null) {
                throw new FtpException(strings[39]);
            }
            client = this.client;
        }
        client.setNATAddress(address);
    }

    public String getNATAddress() throws FtpException {
        FtpsClient client = this.client;
        if (state == 0) {
            if (client == null) {
                throw new FtpException(strings[39]);
            }
            client = this.client;
        }
        return client.getNATAddress();
    }

    public HandshakeCompletedListener getSslHandshakeCompletedListener() {
        return sslHandshakeListener;
    }

    public void setSslHandshakeCompletedListener(HandshakeCompletedListener listener) {
        sslHandshakeListener = listener;
        FtpsClient client = this.client;
        if (state == 0) {
            if (client == null) {
                return;
            }
            client = this.client;
        }
        client.setSslHandshakeCompletedListener(listener);
    }

    public synchronized void setPassive(boolean passive) {
        this.passive = passive;
    }

    public synchronized boolean getPassive() {
        return passive;
    }

    public synchronized void setPassword(String password) {
        Preconditions.checkNotNull(password);
        ensureDisconnected();
        this.password = password;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized void setPort(int port) {
        ensureDisconnected();
        this.port = port;
    }

    public synchronized int getPort() {
        return port;
    }

    /**
     * Stored and pushed to the live client if one exists. connect() applies it again to each new
     * client when it is non-null.
     */
    public void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
        FtpsClient client = this.client;
        if (state == 0) {
            if (client == null) {
                return;
            }
            client = this.client;
        }
        client.setPortAddress(this.portAddress);
    }

    public String getPortAddress() {
        return portAddress;
    }

    public void setProtectionLevel(char level) throws FtpException {
        client.protectionLevel(level);
    }

    /**
     * Returns -1 instead of throwing when there is no client or no reply to read a code from.
     */
    public synchronized int getResponseCode() {
        try {
            return client.getLastResponse().getCode();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Stored here and pushed to any live client. connect() applies the stored value to each new
     * client, so it can be set before connecting.
     */
    public synchronized void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
        FtpsClient client = this.client;
        if (state == 0) {
            if (client == null) {
                return;
            }
            client = this.client;
        }
        client.setSendBufferSize(sendBufferSize);
    }

    public synchronized void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
        FtpsClient client = this.client;
        if (state == 0) {
            if (client == null) {
                return;
            }
            client = this.client;
        }
        client.setReceiveBufferSize(receiveBufferSize);
    }

    /**
     * Like the client-certificate setters, clearing sslContext makes the next connect build a
     * context that trusts these certificates.
     */
    public void setServerCertificates(KeyStore keystore) throws FtpException {
        contextFactory.setCertificates(keystore);
        sslContext = null;
    }

    public void setServerCertificates(String keyFile, String password) throws FtpException {
        contextFactory.setCertificates(keyFile, password);
        sslContext = null;
    }

    public void setServerCertificates(String keyFile, String password, String type) throws FtpException {
        contextFactory.setStoreType(type);
        setServerCertificates(keyFile, password);
    }

    /**
     * Forwarded to the live client if there is one. Without a client it is only stored in the
     * field.
     */
    public void setShutdownCCC(boolean shutdownCCC) {
        this.shutdownCCC = shutdownCCC;
        FtpsClient client = this.client;
        if (state == 0) {
            if (client == null) {
                return;
            }
            client = this.client;
        }
        client.setShutdownCCC(shutdownCCC);
    }

    public boolean getShutdownCCC() {
        return shutdownCCC;
    }

    /**
     * Also used by selectFileParser during login to choose a listing parser.
     */
    public synchronized String getSystemType() throws FtpException {
        ensureConnected();
        return client.system();
    }

    /**
     * Zero or more and only while disconnected. The new value reaches the socket through
     * ConnectionParameters on the next connect.
     */
    public synchronized void setTimeout(int timeout) {
        Preconditions.checkAtLeast(timeout, 0L, new StringBuilder().append(strings[44]).append(timeout).toString());
        ensureDisconnected();
        this.timeout = timeout;
    }

    public synchronized int getTimeout() {
        return timeout;
    }

    public synchronized void setUsername(String username) {
        Preconditions.checkNotNull(username);
        ensureDisconnected();
        this.username = username;
    }

    public synchronized String getUsername() {
        return username;
    }

    public synchronized void setUseEPSV(boolean useEPSV) {
        this.useEPSV = useEPSV;
        FtpsClient client = this.client;
        if (state == 0) {
            if (client == null) {
                return;
            }
            client = this.client;
        }
        client.setUseEPSV(useEPSV);
    }

    public synchronized boolean getUseEPSV() {
        return useEPSV;
    }

    public synchronized void setUseEPRT(boolean useEPRT) {
        this.useEPRT = useEPRT;
        FtpsClient client = this.client;
        if (state == 0) {
            if (client == null) {
                return;
            }
            client = this.client;
        }
        client.setUseEPRT(useEPRT);
    }

    public synchronized boolean getUseEPRT() {
        return useEPRT;
    }

    public void setWireEncoding(String encoding) {
        wireEncoding = encoding;
    }

    public String getWireEncoding() {
        return wireEncoding;
    }

    /**
     * There is only one verifier slot, so adding a second verifier replaces the first.
     */
    public void addFtpsCertificateVerifier(FtpsCertificateVerifier verifier) {
        setFtpsCertificateVerifier(verifier);
    }

    public void setFtpsCertificateVerifier(FtpsCertificateVerifier verifier) {
        Preconditions.checkNotNull(verifier);
        certificateVerifier = verifier;
    }

    public FtpsCertificateVerifier getFtpsCertificateVerifier() {
        return certificateVerifier;
    }

    /**
     * Builds a copy that includes the listener and swaps it in. Adding the same listener twice
     * makes it receive each event twice. A null listener is rejected.
     */
    public void addFtpListener(FtpListener listener) {
        Preconditions.checkNotNull(listener);
        LinkedList clone = (LinkedList) listeners.clone();
        clone.add(listener);
        synchronized (this) {
            listeners = clone;
        }
    }

    /**
     * Builds one command from the indexed prefix, the old password, a separator entry and the new
     * password, and returns nothing from the reply.
     */
    public synchronized void changePassword(String oldPassword, String newPassword) throws FtpException {
        issueCommandCheck(new StringBuilder().append(strings[27]).append(oldPassword).append(strings[26]).append("").append(newPassword).append("").toString());
    }

    /**
     * Streams the file through the local CRC and compares it with the server's checksum reply. The
     * hand-written close logic keeps the first failure as the thrown error and attaches any close
     * failure to it as suppressed.
     */
    public synchronized boolean checksum(File file, String remoteName) throws FtpException {
        try {
            InputStream in = Files.newInputStream(file.toPath());
            // Remembers the failure from the checksum step so that a second failure while closing
            // is attached as suppressed instead of replacing it.
            Throwable primaryError = null;

            boolean matches;
            try {
                matches = this.verifyChecksum(in, remoteName);
            } catch (Throwable t) {
                primaryError = t;
                throw t;
            } finally {
                if (in != null) {
                    if (primaryError != null) {
                        try {
                            in.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        in.close();
                    }
                }

            }

            return matches;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Same comparison as the file form, with the local CRC taken over the whole array.
     */
    public synchronized boolean checksum(byte[] buf, String remoteName) throws FtpException {
        return this.verifyChecksum(new ByteArrayInputStream(buf), remoteName);
    }

    public void clearCommandChannel() throws FtpException {
        ensureConnected();
        client.clear();
    }

    public synchronized void connect() throws FtpException {
        connect(true);
    }

    /**
     * An existing session is closed first. Proxy fields go into ConnectionParameters only when a
     * proxy host is set. An explicit SSLContext wins over the factory. After the client is built,
     * buffer sizes and port address are applied, listeners hear the connect, and login, feature
     * loading and a best-effort working-directory read follow. Compression is negotiated last;
     * otherwise compressionNegotiated is cleared.
     */
    public synchronized void connect(boolean login) throws FtpException {
        if (state == 0) {
            if (isConnected()) {
                disconnect();
            }
        } else {
            disconnect();
        }
        ConnectionParameters connectionParams = null;
        if (proxyHostname == null) {
            connectionParams = new ConnectionParameters(hostname, port, timeout);
        } else {
            connectionParams = new ConnectionParameters(hostname, port, timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
        }
        debugLogger.fine(new StringBuilder().append(strings[37]).append(hostname).append(strings[38]).append(port).toString());
        SSLContext sslContext = null;
        if (state == 0) {
            if (this.sslContext != null) {
                sslContext = this.sslContext;
            } else {
                sslContext = contextFactory.getContext();
            }
        } else {
            sslContext = contextFactory.getContext();
        }
        client = connectionStrategy.createClient(this, connectionParams, sslContext, enabledCiphers, debugLogger);
        client.setSendBufferSize(sendBufferSize);
        client.setReceiveBufferSize(receiveBufferSize);
        if (state == 0) {
            if (portAddress != null) {
                client.setPortAddress(portAddress);
            }
        }
        fireEvent(new FtpConnectedEvent(this, hostname));
        if (state == 0) {
            if (login) {
                login();
            }
            // Feature loading runs even when login is false, so a server that refuses commands
            // before authentication leaves serverFeaturesSupported false.
            loadFeatures();
            // A failure to read the working directory is ignored here, which leaves currentDir at
            // its old value or null.
            try {
                currentDir = getDir();
            } catch (Exception e) {
            }
        }
        if (state == 0) {
            if (compression) {
                negotiateCompression();
                if (state == 0) {
                    return;
                }
            }
        }
        compressionNegotiated = false;
    }

    /**
     * The vector is replaced before the request, so a failed request leaves it empty, or partly
     * filled, rather than null, and only the flag records the failure.
     */
    private void loadFeatures() {
        try {
            features = new Vector();
            Enumeration feats = getFeatures();
            while (feats.hasMoreElements()) {
                String feat = feats.nextElement().toString();
                features.add(feat);
            }
            serverFeaturesSupported = true;
        } catch (FtpException e) {
            serverFeaturesSupported = false;
        }
    }

    public boolean getServerFeaturesCommandSuccessful() {
        return serverFeaturesSupported;
    }

    /**
     * With recursive true, deleteRemoteRecursive deletes the contents and then the directory
     * itself through the non-recursive path, which fires the event. The early return avoids a
     * second removal and a duplicate event.
     */
    public synchronized void deleteDir(String dir, boolean recursive) throws FtpException {
        Preconditions.checkNotNull(dir);
        ensureConnected();
        if (state == 0) {
            if (recursive) {
                deleteRemoteRecursive(dir);
                if (state == 0) {
                    return;
                }
            }
            client.removeDirectory(dir);
        }
        fireEvent(new FtpDeleteDirEvent(this, dir, currentDir));
    }

    public synchronized void deleteDir(String dir) throws FtpException {
        deleteDir(dir, false);
    }

    public synchronized void deleteFile(String filename) throws FtpException {
        Preconditions.checkNotNull(filename);
        ensureConnected();
        client.delete(filename);
        fireEvent(new FtpDeleteFileEvent(this, filename, currentDir));
    }

    /**
     * Does nothing when there was never a client or it is already closed. Otherwise it sends a
     * quit whose failure is ignored, then closes the client and notifies listeners, so a dead
     * server cannot block disconnection.
     */
    public synchronized void disconnect() {
        FtpsClient client = this.client;
        if (state == 0) {
            if (client == null) {
                return;
            }
            client = this.client;
        }
        if (state == 0) {
            if (client.isClosed()) {
                return;
            }
            quitQuietly();
            client = this.client;
        }
        client.close();
        fireEvent(new FtpDisconnectedEvent(this, hostname));
    }

    public synchronized void download(OutputStream out, String remoteFilename) throws FtpException {
        transferDownload(out, remoteFilename, 0L);
    }

    /**
     * The local file is resolved against getLocalDir and opened, which truncates it, before any
     * network activity. On failure the file is removed only if it is still empty, so partial
     * content stays for resumeDownload. The timestamp step is in finally, so it runs after a
     * failed transfer too.
     */
    public synchronized File download(String localFilename, String remoteFilename) throws FtpException {
        File file = new File(getLocalDir(), localFilename);
        OutputStream out = createFileOutputStream(file);
        try {
            currentFile = file;
            download(out, remoteFilename);
        } catch (FtpException e) {
            boolean fileSize0 = file.length() == 0L;
            if (fileSize0) {
                file.delete();
            }
            throw e;
        } finally {
            IoUtils.closeQuietly(out);
            if (getPreserveDownloadTimestamp()) {
                Date date = getFileTimestamp(remoteFilename);
                boolean newTimestamp = file.setLastModified(date.getTime());
                if (newTimestamp) {
                    debugLogger.fine(new StringBuilder().append(strings[31]).append(file.getAbsolutePath()).append(strings[1]).append(new Date(file.lastModified())).append("").toString());
                } else {
                    debugLogger.fine(new StringBuilder().append(strings[31]).append(file.getAbsolutePath()).append(strings[30]).toString());
                }
            }
        }
        return file;
    }

    /**
     * Uses the remote name as the local name too, resolved against the local directory.
     */
    public synchronized File download(String remoteFilename) throws FtpException {
        return download(remoteFilename, remoteFilename);
    }

    /**
     * Recursive mirror: it enters remotePath, creates and enters a local folder with the same base
     * name, downloads plain files, and recurses into subdirectories other than the current and
     * parent entries. Each name from the listing passes checkLocalPath first, so it cannot resolve
     * outside the local directory. finally restores both directories even when a download fails.
     */
    public synchronized void downloadDir(String remotePath) throws FtpException {
        Preconditions.checkNotNull(remotePath);
        ensureConnected();
        String originalDir = currentDir;
        setDir(remotePath);
        File originalLocalDir = getLocalDir();
        try {
            String baseName = getBaseName(remotePath);
            if (!baseName.equals(UP_DIR)) {
                File newDir = makeLocalDir(baseName);
                setLocalDir(newDir);
            }
            Enumeration listing = getDirListing();
            while (listing.hasMoreElements()) {
                if (interrupted()) {
                    break;
                }
                FtpFile file = (FtpFile) listing.nextElement();
                if (!file.isDirectory()) {
                    checkLocalPath(file.getFilename());
                    download(file.getFilename());
                    continue;
                }
                if (!isCurrentOrParentDir(file)) {
                    String newRemotePath = file.getFilename();
                    checkLocalPath(newRemotePath);
                    downloadDir(newRemotePath);
                }
            }
        } finally {
            setDir(originalDir);
            setLocalDir(originalLocalDir);
        }
    }

    public synchronized void downloadDir(String remotePath, int tries, boolean compare) throws FtpException {
        downloadDir(remotePath, tries, 0, compare);
    }

    /**
     * The remote file list and the empty folders are gathered once, before any attempt, and the
     * empty folders are created locally. Up to tries+1 attempts follow; tries = 2 gives three.
     * After a failure it sleeps sleepTime seconds, reconnects and retries. downloadFiles removes
     * each file only after it succeeds, so a retry continues with the first file not yet done.
     */
    public synchronized void downloadDir(String remotePath, int tries, int sleepTime, boolean compare) throws FtpException {
        Preconditions.checkNotNull(remotePath);
        ensureConnected();
        String originalDir = currentDir;
        setDir(remotePath);
        File originalLocalDir = getLocalDir();
        boolean success = false;
        String baseName = getBaseName(remotePath);
        if (!baseName.equals(UP_DIR)) {
            File newDir = makeLocalDir(baseName);
            setLocalDir(newDir);
        }
        // Full remote paths of every plain file below remotePath, found by walking the tree with
        // directory changes.
        Vector remoteFileList = getRemoteFileList(remotePath);
        Vector emptyFolders = listFilesRecursively(remotePath);
        File remoteRoot = new File(remotePath);
        // Empty remote folders would never be created by file downloads, so they are recreated up
        // front relative to remotePath.
        makeLocalDirectories(emptyFolders, remoteRoot);
        String remoteRootString = currentDir;
        File localRootFile = getLocalDir();
        for (int i = 0; i <= tries; i++) {
            // An interrupt returns at once, leaving the remote and local directories where the
            // walk put them.
            if (interrupted()) {
                return;
            }
            try {
                downloadFiles(remoteRootString, localRootFile, compare, remoteFileList);
                success = true;
            } catch (Exception e) {
                if (i >= tries) {
                    throw new FtpException(e.getMessage());
                }
                try {
                    // sleepTime is in seconds: 5 gives a 5000 ms pause before the reconnect.
                    Thread.sleep(sleepTime * 1000);
                } catch (InterruptedException ex) {
                }
                disconnect();
                connect();
            }
            if (success) {
                setDir(originalDir);
                setLocalDir(originalLocalDir);
                return;
            }
        }
    }

    /**
     * Always works on the head of the shared list and removes it only after the download and
     * optional checksum succeed, so an exception leaves it at the head for the caller's retry.
     * Each iteration first returns to remoteDir and localDir, then enters the file's relative
     * sub-path on both sides before downloading the base name.
     */
    private void downloadFiles(String remoteDir, File localDir, boolean compare, Vector remoteFileList) throws IOException, FtpException {
        File remoteRoot = new File(remoteDir);
        while (remoteFileList.size() > 0) {
            if (interrupted()) {
                return;
            }
            setDir(remoteDir);
            setLocalDir(localDir);
            String remoteFile = (String) remoteFileList.elementAt(0);
            File completeFile = new File(remoteFile);
            String subPath = FileUtils.relativePathTo(remoteRoot, completeFile);
            if (subPath != null && !subPath.equals("")) {
                checkLocalPath(subPath);
                setDir(subPath);
                setLocalDir(makeLocalDir(subPath));
            }
            checkLocalPath(completeFile.getName());
            download(completeFile.getName());
            File downloadedFile = new File(getLocalDir() + "" + completeFile.getName());
            // Checksum verification runs only for non-empty files, when compare is set and the
            // server advertises the checksum feature. A mismatch throws, which the retry loop in
            // the caller catches.
            if (downloadedFile.length() > 0L && compare && isFeatureSupported(strings[18])) {
                String dir = currentDir;
                if (!dir.endsWith("")) {
                    if (!dir.endsWith("")) {
                        dir = dir + "";
                    }
                }
                if (!checksum(downloadedFile, dir + completeFile.getName())) {
                    throw new FtpException(strings[19]);
                }
            }
            remoteFileList.remove(0);
        }
    }

    public void downloadDir(String remotePath, int tries, boolean compare, int threads) throws FtpException {
        downloadDir(remotePath, tries, 0, compare, threads);
    }

    /**
     * Zero or one thread falls back to the sequential version and a negative count is rejected.
     * Otherwise it follows the same steps as the sequential version, with one difference on
     * failure: all workers from the failed attempt are cancelled before the pause and reconnect.
     */
    public synchronized void downloadDir(String remotePath, int tries, int sleepTime, boolean compare, int threads) throws FtpException {
        if (threads == 0) {
            downloadDir(remotePath, tries, sleepTime, compare);
            return;
        }
        if (threads == 1) {
            downloadDir(remotePath, tries, sleepTime, compare);
            return;
        }
        if (threads < 0) {
            throw new FtpException(strings[22] + threads + strings[24]);
        }
        String originalDir = getDir();
        setDir(remotePath);
        File originalLocalDir = getLocalDir();
        boolean success = false;
        String baseName = getBaseName(remotePath);
        if (!baseName.equals(UP_DIR)) {
            File newDir = makeLocalDir(baseName);
            setLocalDir(newDir);
            String path = baseName + File.separator + remotePath;
            try {
                File updateFile = new File(path);
                // Tries to copy the remote directory's timestamp onto a local path built from the
                // base name and remotePath. Success and failure are each only printed to the debug
                // stream.
                long filetime = getFileTimestamp(remotePath).getTime();
                updateFile.setLastModified(filetime);
                String diagnosticMessage = strings[21] + updateFile.getAbsolutePath() + strings[23];
                getDebugStream().println(diagnosticMessage);
            } catch (FtpException e) {
                String diagnosticMessage = strings[21] + path + strings[11];
                getDebugStream().println(diagnosticMessage);
            }
        }
        Vector remoteFileList = getRemoteFileList(remotePath);
        Vector emptyFolders = listFilesRecursively(remotePath);
        File remoteRoot = new File(remotePath);
        makeLocalDirectories(emptyFolders, remoteRoot);
        String remoteRootString = getDir();
        File localRootFile = getLocalDir();
        for (int i = 0; i <= tries; i++) {
            if (interrupted()) {
                return;
            }
            try {
                downloadFilesParallel(remoteRootString, localRootFile, compare, remoteFileList, threads);
                success = true;
            } catch (Exception e) {
                abortDownloadThreads();
                if (i >= tries) {
                    throw new FtpException(e.getMessage());
                }
                try {
                    Thread.sleep(sleepTime * 1000);
                } catch (InterruptedException ex) {
                }
                disconnect();
                connect();
            }
            if (success) {
                setDir(originalDir);
                setLocalDir(originalLocalDir);
                return;
            }
        }
    }

    /**
     * The files are dealt out to at most threads worker items, and each non-empty share gets one
     * item. All items are started first and then polled in order. The loop returns when every item
     * reports it is no longer connected. Any error makes it throw afterwards, with the message of
     * the last failing item.
     */
    private void downloadFilesParallel(String remoteRoot, File localRoot, boolean keepUpdatedFiles, Vector filesToDownload, int threads) throws IOException, FtpException {
        downloadItems.clear();
        downloadItemsByName.clear();
        int filesLength = filesToDownload.size();
        Vector assignments = new Vector();
        for (int i = 0; i < threads; i++) {
            assignments.add(new Vector());
        }
        // Files are dealt out to the workers in round-robin order.
        int next = 0;
        // With 5 files and 2 threads, worker 0 gets files 0, 2 and 4 and worker 1 gets files 1 and
        // 3. With 2 files and 4 threads, only 2 items are created, because empty shares are
        // skipped below.
        for (int i = 0; i < filesLength; i++) {
            if (next >= assignments.size()) {
                next = 0;
            }
            Vector assignment = (Vector) assignments.get(next);
            assignment.add(filesToDownload.get(i));
            assignments.setElementAt(assignment, next++);
        }
        for (int i = 0; i < assignments.size(); i++) {
            Vector assignedFiles = (Vector) assignments.get(i);
            if (assignedFiles.size() != 0) {
                Ftps$FtpsDownloadItem downloadItem = new Ftps$FtpsDownloadItem(this, this, assignedFiles, keepUpdatedFiles, remoteRoot, localDir, null);
                downloadItems.add(downloadItem);
                for (int y = 0; y < assignedFiles.size(); y++) {
                    downloadItemsByName.put(assignedFiles.get(y).toString(), downloadItem);
                }
            }
        }
        for (int i = 0; i < downloadItems.size(); i++) {
            Ftps$FtpsDownloadItem downloadItem = (Ftps$FtpsDownloadItem) downloadItems.get(i);
            downloadItem.start();
        }
        // An item's error flag is read only on the first look at that item and again on each 100
        // ms recheck. An interrupt cancels all items and stops the polling.
        boolean error = false;
        String errorMsg = null;
        for (int i = 0; i < downloadItems.size(); i++) {
            Ftps$FtpsDownloadItem downloadItem = (Ftps$FtpsDownloadItem) downloadItems.get(i);
            if (downloadItem.error()) {
                error = true;
                errorMsg = downloadItem.getErrorMessage();
            }
            if (interrupted()) {
                abortDownloadThreads();
                break;
            }
            // Wait on the same worker while it is still connected.
            if (downloadItem.getConnected()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                i--;
            }
        }
        if (error) {
            throw new FtpException(errorMsg);
        }
    }

    /**
     * Cancels every worker of the latest parallel download run; items from earlier runs were
     * already cleared from the vector.
     */
    public void abortDownloadThreads() {
        for (int i = 0; i < downloadItems.size(); i++) {
            Ftps$FtpsDownloadItem downloadItem = (Ftps$FtpsDownloadItem) downloadItems.get(i);
            downloadItem.cancelTransfer();
        }
    }

    /**
     * The key must equal the string form stored when files were assigned. An unknown name yields
     * null, and the call then fails with NullPointerException.
     */
    public void abortDownloadThread(String filename) {
        Ftps$FtpsDownloadItem downloadItem = downloadItemsByName.get(filename);
        downloadItem.interruptTransfer();
    }

    /**
     * The flag stays set until reset(): connect() does not clear it, while the upload paths call
     * reset() after reconnecting to set a timestamp.
     */
    public void interrupt() {
        interruptRequested = true;
    }

    public boolean interrupted() {
        return interruptRequested;
    }

    /**
     * Notifies listeners before sending. issueCommandCheck sends the same command without the
     * event, and the internal helpers use that form.
     */
    public synchronized String issueCommand(String command) throws FtpException {
        Preconditions.checkNotNull(command);
        ensureConnected();
        fireEvent(new FtpCommandEvent(this, command));
        return issueCommandCheck(command);
    }

    public synchronized String issueCommandCheck(String command) throws FtpException {
        Preconditions.checkNotNull(command);
        ensureConnected();
        return client.sendRequest(command).toString();
    }

    /**
     * Not synchronized. Authentication comes first, the listing parser is chosen next because it
     * needs a logged-in system query, and binary mode is set last so that a fresh session always
     * starts in binary.
     */
    public void login() throws FtpException {
        connectionStrategy.authenticate(client, username, password, account);
        selectFileParser();
        setBinary();
    }

    public synchronized void makeDir(String dir) throws FtpException {
        Preconditions.checkNotNull(dir);
        ensureConnected();
        client.makeDirectory(dir);
        fireEvent(new FtpCreateDirEvent(this, dir, currentDir));
    }

    /**
     * A leading part equal to currentDir is stripped so that the rest is relative. Each segment is
     * entered, and if that fails it is created and then entered. The final step returns to the
     * original directory, but a failing makeDir leaves the session in the last segment reached.
     */
    public synchronized void makeDirRecursive(String dir) throws FtpException {
        String curDir = currentDir;
        if (dir.indexOf(curDir) == 0) {
            dir = dir.substring(curDir.length());
        }
        StringTokenizer st = new StringTokenizer(dir, "");
        while (st.hasMoreElements()) {
            String folder = (String) st.nextElement();
            try {
                setDir(folder);
            } catch (FtpException fe) {
                makeDir(folder);
                setDir(folder);
            }
        }
        setDir(curDir);
    }

    /**
     * The mkdirs result is not checked, so a failed creation still returns the File. A later
     * setLocalDir on it fails the existence check.
     */
    public synchronized File makeLocalDir(String dir) {
        Preconditions.checkNotNull(dir);
        File newDir = new File(getLocalDir(), dir);
        if (state != 0 || !newDir.exists()) {
            newDir.mkdirs();
        }
        return newDir;
    }

    /**
     * Matching directories go through the non-recursive deleteDir, so a non-empty directory fails
     * on the server side and the FtpException stops the loop.
     */
    public synchronized void mdelete(String regex) throws FtpException {
        NameFilter filter = createFilter(regex);
        Enumeration e = getDirListing();
        while (e.hasMoreElements()) {
            if (interrupted()) {
                return;
            }
            FtpFile file = (FtpFile) e.nextElement();
            String filename = file.getFilename();
            boolean matches = filter.accepts(filename);
            if (!matches) {
                continue;
            }
            if (file.isDirectory()) {
                deleteDir(filename);
            } else {
                deleteFile(filename);
            }
        }
    }

    /**
     * Each element's toString() serves as both the remote name and the local name under
     * getLocalDir.
     */
    public synchronized void mdownload(Enumeration filenames) throws FtpException {
        while (filenames.hasMoreElements()) {
            if (interrupted()) {
                return;
            }
            Object obj = filenames.nextElement();
            String filename = obj.toString();
            if (filename != null) {
                download(filename);
            }
        }
    }

    /**
     * Directories are skipped, and each matching name is checked with checkLocalPath before
     * download so that names from the server stay inside the local directory.
     */
    public synchronized void mdownload(String regex) throws FtpException {
        NameFilter filter = createFilter(regex);
        Enumeration e = getDirListing();
        while (e.hasMoreElements()) {
            if (interrupted()) {
                return;
            }
            FtpFile file = (FtpFile) e.nextElement();
            String filename = file.getFilename();
            if (!file.isDirectory() && filter.accepts(filename)) {
                checkLocalPath(filename);
                download(filename);
            }
        }
    }

    /**
     * Elements are cast to String and resolved against the local directory; a non-String element
     * causes ClassCastException.
     */
    public synchronized void mupload(Enumeration files) throws FtpException {
        while (files.hasMoreElements()) {
            if (interrupted()) {
                return;
            }
            Object obj = files.nextElement();
            String filename = (String) obj;
            if (filename != null) {
                upload(filename);
            }
        }
    }

    /**
     * Matches names in the local directory. A matching folder passes through upload(File), which
     * sends it to uploadDir.
     */
    public synchronized void mupload(String regex) throws FtpException {
        NameFilter filter = createFilter(regex);
        File[] files = getLocalDir().listFiles();
        for (int i = 0; i < files.length; i++) {
            if (interrupted()) {
                return;
            }
            if (filter.accepts(files[i].getName())) {
                upload(files[i]);
            }
        }
    }

    public synchronized String noop() throws FtpException {
        ensureConnected();
        return client.noop().toString();
    }

    /**
     * Reads one more reply from the control channel without sending anything. negotiateCompression
     * uses it to consume the reply to its raw command.
     */
    public String readResponse() throws FtpException {
        return client.readResponse().toString();
    }

    public void removeFtpListener(FtpListener listener) {
        LinkedList clone = (LinkedList) listeners.clone();
        clone.remove(listener);
        synchronized (this) {
            listeners = clone;
        }
    }

    public synchronized void renameFile(String filename, String newName) throws FtpException {
        Preconditions.checkNotNull(filename);
        Preconditions.checkNotNull(newName);
        ensureConnected();
        client.rename(filename, newName);
        fireEvent(new FtpRenameFileEvent(this, filename, newName, currentDir));
    }

    public void reset() {
        interruptRequested = false;
    }

    public synchronized File resumeDownload(String remoteFilename, long bytes) throws FtpException {
        return resumeDownload(remoteFilename, remoteFilename, bytes);
    }

    /**
     * A zero offset is a plain download. Otherwise the remainder from the offset goes into a
     * temporary file in the local directory. The local file is then opened, moved to the offset,
     * and the temporary file copied in block by block. With bytes = 1000, server data starts at
     * byte 1000 and lands at position 1000 locally. Bytes beyond the copied range remain, since
     * seek and write do not shorten a file.
     */
    public synchronized File resumeDownload(String localFilename, String remoteFilename, long bytes) throws FtpException {
        if (bytes == 0L) {
            return download(localFilename, remoteFilename);
        } else {
            File localFile = new File(getLocalDir(), localFilename);
            currentFile = localFile;
            // The name is the current time in milliseconds plus the suffix entry, placed in the
            // local directory; finally always deletes it.
            File tempFile = new File(getLocalDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + strings[34]);
            FileOutputStream fos = null;
            RandomAccessFile raf = null;
            BufferedInputStream bis = null;
            try {
                try {
                    fos = new FileOutputStream(tempFile);
                    transferDownload(fos, remoteFilename, bytes);
                    raf = new RandomAccessFile(localFile, strings[35]);
                    raf.seek(bytes);
                    bis = new BufferedInputStream(new FileInputStream(tempFile));
                    byte[] buf = new byte[getBlockTransferSize()];
                    int bytesRead = bis.read(buf);
                    while (bytesRead != -1) {
                        raf.write(buf, 0, bytesRead);
                        bytesRead = bis.read(buf);
                    }
                    return localFile;
                } catch (IOException exc2) {
                    throw new FtpException(exc2.getMessage(), exc2);
                }
            } finally {
                IoUtils.closeQuietly(fos);
                IoUtils.closeQuietly(bis);
                // raf is still null when the failure happened before it was opened; closeQuietly
                // swallows the resulting exception.
                closeQuietly(raf);
                tempFile.delete();
            }
        }
    }

    public synchronized void resumeUpload(File localFile, long startAt) throws FtpException {
        resumeUpload(localFile, localFile.getName(), startAt);
    }

    /**
     * The announced size is the file length minus startAt: for a 10,000-byte file and startAt
     * 4,000, the first 4,000 bytes are skipped locally, the server is told to restart at 4,000,
     * and 6,000 bytes are declared. After the streams close and the closing reply is read, the
     * timestamp is set only if the transfer succeeded and no interrupt is pending. Timestamp
     * failures are only printed.
     */
    public synchronized void resumeUpload(File localFile, String remoteFilename, long startAt) throws FtpException {
        Preconditions.checkNotNull(localFile);
        ensureConnected();
        currentFile = localFile;
        long bytesToTransfer = localFile.length() - startAt;
        InputStream in = openInputStream(localFile);
        Socket dataSocket = null;
        OutputStream out = null;
        boolean transferFailed = false;
        try {
            try {
                in.skip(startAt);
                configureDataConnection();
                client.restart(Long.toString(startAt));
                dataSocket = client.store(remoteFilename);
                out = dataSocket.getOutputStream();
                transferUpload(in, out, remoteFilename, bytesToTransfer, startAt);
            } catch (FtpException ftpe) {
                transferFailed = true;
                throw ftpe;
            } catch (IOException ioe) {
                transferFailed = true;
                throw new FtpException(ioe.getMessage(), ioe);
            }
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(dataSocket);
            readPendingResponse();
            try {
                if (!transferFailed && getPreserveUploadTimestamp() && !interrupted()) {
                    // The session may have dropped during a long transfer, so it reconnects, and
                    // clears the interrupt flag, before the timestamp command.
                    if (!isConnected()) {
                        connect();
                        reset();
                    }
                    Date date = new Date(localFile.lastModified());
                    setFileTimestamp(remoteFilename, date);
                    getDebugStream().println(strings[2] + remoteFilename + strings[1] + date.toString() + "");
                }
            } catch (FtpException ftpex) {
                getDebugStream().println(strings[2] + remoteFilename + strings[0]);
            }
        }
    }

    public synchronized void resumeUpload(String localFile, long startAt) throws FtpException {
        resumeUpload(localFile, localFile, startAt);
    }

    public synchronized void resumeUpload(String localFile, String remoteFilename, long startAt) throws FtpException {
        resumeUpload(new File(getLocalDir(), localFile), remoteFilename, startAt);
    }

    /**
     * Anything that is not a plain file is handed to uploadDir, and the remote name and append
     * flag are then ignored. The working directory is recorded before the transfer so that a
     * reconnect can return to it. Timestamps are first set with the zoned command, then with the
     * modification-time command, and failures of both are only printed.
     */
    public synchronized void upload(File localFile, String remoteFilename, boolean append) throws FtpException {
        boolean transferFailed = false;
        if (!localFile.isFile()) {
            uploadDir(localFile);
            return;
        }
        InputStream in = openInputStream(localFile);
        String originalDir = getDir();
        try {
            currentFile = localFile;
            uploadStream(in, remoteFilename, append, localFile.length(), 0L, false);
        } catch (FtpException e) {
            transferFailed = true;
            throw e;
        } finally {
            IoUtils.closeQuietly(in);
            try {
                if (!transferFailed && getPreserveUploadTimestamp() && !interrupted()) {
                    if (!isConnected()) {
                        connect();
                        reset();
                        setDir(originalDir);
                    }
                    Date date = new Date(localFile.lastModified());
                    setFileTimestamp(remoteFilename, date);
                    getDebugStream().println(strings[2] + remoteFilename + strings[1] + date.toString() + "");
                }
            } catch (FtpException ftpex) {
                try {
                    Date date = new Date(localFile.lastModified());
                    setFileModificationTime(remoteFilename, date);
                    getDebugStream().println(strings[2] + remoteFilename + strings[1] + date.toString() + "");
                } catch (FtpException ftpex2) {
                    getDebugStream().println(strings[2] + remoteFilename + strings[0]);
                }
            }
        }
    }

    public synchronized void upload(File localFile, boolean append) throws FtpException {
        upload(localFile, localFile.getName(), append);
    }

    public synchronized void upload(File localFile, String remoteFilename) throws FtpException {
        upload(localFile, remoteFilename, false);
    }

    public synchronized void upload(File localFile) throws FtpException {
        upload(localFile, false);
    }

    /**
     * An empty suffix is a plain upload. Otherwise the file goes up under a temporary name built
     * from its name and the suffix. Unless interrupted, the original remote name is then deleted,
     * ignoring a missing file, and the temporary file is renamed to it, so the old file is only
     * replaced after a complete upload.
     */
    public synchronized void upload(String suffix, File localFile) throws FtpException {
        if (!ByteStrings.isNotEmpty(suffix)) {
            upload(localFile, false);
            return;
        }
        // Upload under a temporary name first, then replace the original file.
        String tempFilename;
        if (suffix.startsWith("")) {
            tempFilename = localFile.getName() + suffix;
        } else {
            tempFilename = localFile.getName() + "" + suffix;
        }
        String originalDir = getDir();
        upload(localFile, tempFilename);
        // A dropped session is reopened in the directory recorded before the upload, so the delete
        // and rename target the same place.
        if (!isConnected()) {
            connect();
            reset();
            setDir(originalDir);
        }
        if (!interruptRequested) {
            String origFilename = localFile.getName();
            try {
                deleteFile(origFilename);
            } catch (FtpException e) {
            }
            renameFile(tempFilename, origFilename);
        }
    }

    public synchronized void upload(String localFile, String remoteFilename, boolean append) throws FtpException {
        upload(new File(getLocalDir(), localFile), remoteFilename, append);
    }

    public synchronized void upload(String localFile, String remoteFilename) throws FtpException {
        upload(localFile, remoteFilename, false);
    }

    public synchronized void upload(String localFile, boolean append) throws FtpException {
        upload(localFile, localFile, append);
    }

    public synchronized void upload(String localFile) throws FtpException {
        upload(localFile, false);
    }

    public synchronized void upload(byte[] bytes, String remoteFilename, boolean append) throws FtpException {
        InputStream stream = new ByteArrayInputStream(bytes);
        uploadStream(stream, remoteFilename, append, bytes.length, 0L, false);
    }

    public synchronized void upload(byte[] bytes, String remoteFilename) throws FtpException {
        upload(bytes, remoteFilename, false);
    }

    /**
     * available() only estimates what can be read without blocking, so the size hint may be
     * smaller than the stream. If it throws, -1 is passed.
     */
    public synchronized void upload(InputStream in, String remoteFilename, boolean append) throws FtpException {
        int bytes = -1;
        try {
            bytes = in.available();
        } catch (IOException e) {
        }
        uploadStream(in, remoteFilename, append, bytes, 0L, false);
    }

    public synchronized void upload(InputStream in, String remoteFilename) throws FtpException {
        upload(in, remoteFilename, false);
    }

    public synchronized void uploadDir(File localDirectory) throws FtpException {
        uploadDir(localDirectory, null);
    }

    /**
     * The remote folder is created if possible; an existing one makes makeDir throw, and that is
     * ignored. It then enters the folder and uses the local directory as the listing root. Files
     * go through upload(subDir, file), so subDir acts as the temporary-name suffix. Subfolders
     * recurse. finally restores both directories before the optional timestamp, so the folder name
     * resolves from its parent.
     */
    public synchronized void uploadDir(File localDirectory, String subDir) throws FtpException {
        Preconditions.checkNotNull(localDirectory);
        Preconditions.checkArgument(localDirectory.isDirectory(), new StringBuilder().append(strings[13]).append(localDirectory).toString());
        Preconditions.checkArgument(localDirectory.exists(), new StringBuilder().append(strings[13]).append(localDirectory).toString());
        try {
            makeDir(localDirectory.getName());
        } catch (FtpException fe) {
            // Intentionally empty.
        }
        String originalDir = currentDir;
        setDir(localDirectory.getName());
        File originalLocalDir = getLocalDir();
        setLocalDir(localDirectory);
        try {
            Enumeration filesAndFolders = getLocalDirListing();
            while (filesAndFolders.hasMoreElements()) {
                if (interrupted()) {
                    break;
                }
                File file = (File) filesAndFolders.nextElement();
                if (file.isFile()) {
                    upload(subDir, file);
                    continue;
                }
                if (!isCurrentOrParentDir(file)) {
                    uploadDir(file, subDir);
                }
            }
        } finally {
            setDir(originalDir);
            setLocalDir(originalLocalDir);
            try {
                // The folder timestamp is set only after returning to the parent directory;
                // failures, including reconnect failures, are only logged.
                boolean newTimestamp = getPreserveUploadTimestamp();
                if (newTimestamp) {
                    if (!isConnected()) {
                        connect();
                        reset();
                    }
                    Date date = new Date(localDirectory.lastModified());
                    setFileTimestamp(localDirectory.getName(), date);
                    debugLogger.fine(new StringBuilder().append(strings[12]).append(localDirectory.getName()).append(strings[1]).append(date.toString()).append("").toString());
                }
            } catch (Exception e) {
                debugLogger.fine(new StringBuilder().append(strings[12]).append(localDirectory.getName()).append(strings[11]).toString());
            }
        }
    }

    public synchronized void uploadDir(File localDirectory, int tries, boolean compare) throws FtpException {
        uploadDir(localDirectory, tries, compare, null);
    }

    public synchronized void uploadDir(File localDirectory, int tries, boolean compare, String subDir) throws FtpException {
        uploadDir(localDirectory, tries, 0, compare, subDir);
    }

    public synchronized void uploadDir(File localDirectory, int tries, boolean compare, String subDir, int threads) throws FtpException {
        uploadDir(localDirectory, tries, 0, compare, subDir, threads);
    }

    /**
     * Each empty local directory becomes a path relative to localRootFile. makeRemoteDirs creates
     * and enters every segment, and the loop goes back to the starting remote directory before the
     * next one.
     */
    private void makeRemoteDirectories(Vector emptyDirectories, File localRootFile) throws FtpException {
        try {
            Enumeration e = emptyDirectories.elements();
            String currentRemoteDirectory = getDir();
            if (!currentRemoteDirectory.endsWith("")) {
                if (!currentRemoteDirectory.endsWith("")) {
                    currentRemoteDirectory = currentRemoteDirectory + "";
                }
            }
            while (e.hasMoreElements()) {
                String directory = (String) e.nextElement();
                String relativeDirectoryPath = FileUtils.relativePath(localRootFile, new File(directory), false);
                makeRemoteDirs(relativeDirectoryPath);
                setDir(currentRemoteDirectory);
            }
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage());
        }
    }

    /**
     * Same dispatch as the parallel download: 0 or 1 thread runs the sequential upload, and a
     * negative count is rejected. The local directory must exist. The remote folder is created if
     * it is missing and entered, empty local directories are mirrored, and the parallel run is
     * retried up to tries+1 times, with all items cancelled, a pause and a reconnect after each
     * failure.
     */
    public synchronized void uploadDir(File localDirectory, int tries, int sleepTime, boolean compare, String subDir, int threads) throws FtpException {
        if (threads == 0) {
            uploadDir(localDirectory, tries, sleepTime, compare, subDir);
            return;
        }
        if (threads == 1) {
            uploadDir(localDirectory, tries, sleepTime, compare, subDir);
            return;
        }
        if (threads < 0) {
            throw new FtpException(strings[22] + threads + strings[24]);
        }
        String originalDir = getDir();
        if (!localDirectory.exists()) {
            throw new FtpException(strings[47] + localDirectory.getAbsolutePath() + strings[46]);
        }
        boolean success = false;
        try {
            makeDir(localDirectory.getName());
        } catch (FtpException fe) {
        }
        setDir(localDirectory.getName());
        File originalLocalDir = getLocalDir();
        setLocalDir(localDirectory);
        Vector fileList = FileUtils.listFilePaths(localDirectory);
        String remoteRootString = getDir();
        // Empty local directories are created remotely before the workers start, since uploading
        // files would never produce them.
        makeRemoteDirectories(FileUtils.listEmptyDirectories(localDirectory), localDirectory);
        for (int i = 0; i <= tries; i++) {
            if (interrupted()) {
                return;
            }
            try {
                uploadFilesParallel(remoteRootString, compare, subDir, fileList, localDirectory, threads);
                success = true;
            } catch (Exception e) {
                abortUploadThreads();
                if (i >= tries) {
                    throw new FtpException(e.getMessage());
                }
                try {
                    Thread.sleep(sleepTime * 1000);
                } catch (InterruptedException ex) {
                }
                disconnect();
                connect();
            }
            if (success) {
                setDir(originalDir);
                setLocalDir(originalLocalDir);
                return;
            }
        }
    }

    /**
     * Same round-robin sharing as the parallel download: 7 files over 3 threads give shares of 3,
     * 2 and 2. Each non-empty share gets one upload item with the subDir suffix. The caller blocks
     * until each item reports it is disconnected, and the last error message seen is thrown.
     */
    private void uploadFilesParallel(String remoteRoot, boolean keepUpdatedFiles, String subDir, Vector filesToUpload, File localRootDirectory, int threads) throws FtpException, IOException {
        uploadItems.clear();
        uploadItemsByName.clear();
        int filesLength = filesToUpload.size();
        Vector assignments = new Vector();
        for (int i = 0; i < threads; i++) {
            assignments.add(new Vector());
        }
        // Files are dealt out to the workers in round-robin order.
        int next = 0;
        for (int i = 0; i < filesLength; i++) {
            if (next >= assignments.size()) {
                next = 0;
            }
            Vector assignment = (Vector) assignments.get(next);
            assignment.add(filesToUpload.get(i));
            assignments.setElementAt(assignment, next++);
        }
        for (int i = 0; i < assignments.size(); i++) {
            Vector assignedFiles = (Vector) assignments.get(i);
            if (assignedFiles.size() != 0) {
                Ftps$FtpsUploadItem uploadItem = new Ftps$FtpsUploadItem(this, this, subDir, assignedFiles, remoteRoot, localRootDirectory, keepUpdatedFiles, null);
                uploadItems.add(uploadItem);
                for (int y = 0; y < assignedFiles.size(); y++) {
                    uploadItemsByName.put(assignedFiles.get(y).toString(), uploadItem);
                }
            }
        }
        for (int i = 0; i < uploadItems.size(); i++) {
            Ftps$FtpsUploadItem uploadItem = (Ftps$FtpsUploadItem) uploadItems.get(i);
            uploadItem.start();
        }
        boolean error = false;
        String errorMsg = null;
        for (int i = 0; i < uploadItems.size(); i++) {
            Ftps$FtpsUploadItem uploadItem = (Ftps$FtpsUploadItem) uploadItems.get(i);
            if (uploadItem.error()) {
                error = true;
                errorMsg = uploadItem.getErrorMessage();
            }
            if (interrupted()) {
                abortUploadThreads();
                break;
            }
            // Wait on the same worker while it is still connected.
            if (uploadItem.getConnected()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                i--;
            }
        }
        if (error) {
            throw new FtpException(errorMsg);
        }
    }

    /**
     * The name must match the string form of a path in the latest run's list; an unknown name
     * gives null and a NullPointerException.
     */
    public void abortUploadThread(String filename) {
        Ftps$FtpsUploadItem uploadItem = uploadItemsByName.get(filename);
        uploadItem.interruptTransfer();
    }

    public void abortUploadThreads() {
        for (int i = 0; i < uploadItems.size(); i++) {
            Ftps$FtpsUploadItem uploadItem = (Ftps$FtpsUploadItem) uploadItems.get(i);
            uploadItem.cancelTransfer();
        }
    }

    /**
     * Any FtpException returns the count reached so far, which is 0 when the failure happens
     * before the list is built, and leaves the session in remoteDir.
     */
    public synchronized int getRecursiveDirectoryFileCount(String remoteDir) {
        int count = 0;
        try {
            String originalDir = getDir();
            setDir(remoteDir);
            Vector fileList = getRemoteFileList(CURRENT_DIR);
            count = fileList.size();
            setDir(originalDir);
        } catch (FtpException fe) {
            return count;
        }
        return count;
    }

    /**
     * Sends one size query per file, so a tree of n files costs n round trips. On the first
     * failure it returns the partial sum without returning to the original directory.
     */
    public synchronized long getRecursiveDirectorySize(String remoteDir) {
        long size = 0L;
        try {
            String originalDir = getDir();
            setDir(remoteDir);
            Vector fileList = getRemoteFileList(CURRENT_DIR);
            for (int i = 0; i < fileList.size(); i++) {
                String filename = fileList.elementAt(i).toString();
                long fileSize = getFilesize(filename);
                size += fileSize;
            }
            setDir(originalDir);
        } catch (FtpException fe) {
            return size;
        }
        return size;
    }

    /**
     * Sequential counterpart of the threaded upload. The file list is built once, empty folders
     * are created under the current remote directory, and up to tries+1 attempts run with a pause
     * and reconnect in between. uploadFiles removes each path after it succeeds, so a retry
     * resumes where the last attempt stopped.
     */
    public synchronized void uploadDir(File localDirectory, int tries, int sleepTime, boolean compare, String subDir) throws FtpException {
        Preconditions.checkNotNull(localDirectory);
        Preconditions.checkArgument(localDirectory.isDirectory(), new StringBuilder().append(strings[13]).append(localDirectory).toString());
        Preconditions.checkArgument(localDirectory.exists(), new StringBuilder().append(strings[13]).append(localDirectory).toString());
        String originalRemoteDir = currentDir;
        boolean success = false;
        try {
            makeDir(localDirectory.getName());
        } catch (FtpException fe) {
        }
        setDir(localDirectory.getName());
        File originalLocalDir = getLocalDir();
        setLocalDir(localDirectory);
        Vector fileList = FileUtils.listFilePaths(localDirectory);
        makeRemoteDirectoriesIn(FileUtils.listEmptyDirectories(localDirectory), localDirectory, currentDir);
        String remoteRootString = currentDir;
        for (int i = 0; i <= tries; i++) {
            if (interrupted()) {
                return;
            }
            try {
                uploadFiles(remoteRootString, compare, subDir, fileList, localDirectory);
                success = true;
            } catch (Exception e) {
                if (i >= tries) {
                    throw new FtpException(e.getMessage());
                }
                try {
                    Thread.sleep(sleepTime * 1000);
                } catch (InterruptedException ex) {
                }
                disconnect();
                connect();
            }
            if (success) {
                setDir(originalRemoteDir);
                setLocalDir(originalLocalDir);
                return;
            }
        }
    }

    /**
     * Works on the head of the list. The remote target is built from the root and the relative
     * sub-path. If entering it fails, the code goes back to the root and creates the missing
     * levels, which also leaves it inside the deepest one. The upload runs with the suffix, then
     * the optional checksum check. The path is removed only afterwards, so a thrown error keeps it
     * for the retry.
     */
    private void uploadFiles(String remoteRoot, boolean keepUpdatedFiles, String subDir, Vector filesToUpload, File localRootDirectory) throws FtpException, IOException {
        while (filesToUpload.size() > 0) {
            if (interrupted()) {
                return;
            }
            String filename = (String) filesToUpload.elementAt(0);
            File localFile = new File(filename);
            String subPath = FileUtils.relativePathTo(localRootDirectory, localFile);
            String remotePath = makeRemotePath(remoteRoot, subPath);
            if (subPath != null && !subPath.equals("")) {
                try {
                    setDir(remotePath);
                } catch (Exception e) {
                    setDir(remoteRoot);
                    makeRemoteDirs(subPath);
                }
            }
            if (localFile.isFile()) {
                upload(subDir, localFile);
                if (localFile.length() > 0L && keepUpdatedFiles && isFeatureSupported(strings[18])) {
                    String dir = currentDir;
                    if (!dir.endsWith("")) {
                        if (!dir.endsWith("")) {
                            dir = dir + "";
                        }
                    }
                    if (!checksum(localFile, dir + localFile.getName())) {
                        throw new FtpException(strings[19]);
                    }
                }
            }
            filesToUpload.remove(filename);
        }
    }

    /**
     * Joins remoteRoot and subPath, inserting the separator literal only when remoteRoot does not
     * already end with it.
     */
    private String makeRemotePath(String remoteRoot, String subPath) {
        String newDir = remoteRoot;
        if (remoteRoot.endsWith("")) {
            newDir = remoteRoot + subPath;
        } else {
            newDir = remoteRoot + "" + subPath;
        }
        return newDir;
    }

    private boolean isSamePath(String path1, String path2) {
        if (path1.equals(path2)) {
            return true;
        }
        boolean samepath;
        if (path1.endsWith("")) {
            if (!path2.endsWith("")) {
                String subPath1 = path1.substring(0, path1.lastIndexOf(""));
                return subPath1.equals(path2);
            }
            samepath = path2.endsWith("");
        } else {
            samepath = path2.endsWith("");
        }
        if (samepath) {
            if (!path1.endsWith("")) {
                String subPath2 = path2.substring(0, path2.lastIndexOf(""));
                return subPath2.equals(path1);
            }
        }
        return false;
    }

    public synchronized String uploadUnique(String localFilename) throws FtpException {
        return uploadUnique(new File(localFilename));
    }

    public synchronized String uploadUnique(String localFilename, boolean keepName) throws FtpException {
        return uploadUnique(new File(localFilename), keepName);
    }

    public synchronized String uploadUnique(File localFile) throws FtpException {
        return uploadUnique(localFile, true);
    }

    /**
     * With keepName false the name passed on is null. The name is then left to the server, and the
     * returned string comes from findMatchingToken's fallback to the last reply token.
     */
    public synchronized String uploadUnique(File localFile, boolean keepName) throws FtpException {
        InputStream in = openInputStream(localFile);
        if (keepName) {
            return uploadUnique(in, localFile.getName());
        }
        return uploadUnique(in, null);
    }

    /**
     * The size hint is zero, and the store-unique reply is scanned for the name the server
     * assigned; that token is also used for the upload event.
     */
    public synchronized String uploadUnique(InputStream in, String remoteFilename) throws FtpException {
        return uploadStream(in, remoteFilename, false, 0L, 0L, true);
    }

    /**
     * Runs on the caller's thread over the current list reference. A listener that throws stops
     * delivery to the remaining listeners and the exception reaches the caller of the operation.
     */
    protected void fireEvent(FtpEvent event) {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            FtpListener listener = (FtpListener) it.next();
            event.accept(listener);
        }
    }

    private synchronized boolean hasListeners() {
        boolean hasListeners = listeners.size() > 0;
        return hasListeners;
    }

    private static boolean isCurrentOrParentDir(File file) {
        return isCurrentOrParentDir(file.getName());
    }

    private static boolean isCurrentOrParentDir(FtpFile file) {
        return isCurrentOrParentDir(file.getFilename());
    }

    /**
     * Also matches the stored parent-directory name, so the recursive walks skip both self and
     * parent entries returned by LIST.
     */
    private static boolean isCurrentOrParentDir(String filename) {
        if (filename.equals("")) {
            return true;
        }
        return filename.equals(UP_DIR);
    }

    /**
     * Trims the path, removes wrapping and trailing separator characters, and returns the text
     * after the last separator found. The special values tested are returned unchanged. The result
     * names the local folder in downloadDir.
     */
    private static String getBaseName(String path) {
        path = path.trim();
        if (path.startsWith("")) {
            path = path.substring(1, path.lastIndexOf(""));
        }
        if (path.equals("")) {
            return path;
        }
        if (path.equals("")) {
            return path;
        }
        if (path.endsWith("")) {
            path = path.substring(0, path.length() - 1);
        } else if (path.endsWith("")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.indexOf("") != -1) {
            return path.substring(path.lastIndexOf("") + 1);
        }
        if (path.indexOf("") != -1) {
            return path.substring(path.lastIndexOf("") + 1);
        }
        return path;
    }

    private static InputStream openInputStream(File file) throws FtpException {
        try {
            return Files.newInputStream(file.toPath());
        } catch (Exception e) {
            throw new FtpException(e);
        }
    }

    private static OutputStream createFileOutputStream(File file) throws FtpException {
        try {
            return new FileOutputStream(file);
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Enters the directory, lists it and returns to the previous directory. Any entry other than
     * self or parent makes it non-empty. Each check costs two directory changes and one listing.
     */
    private boolean isDirectoryEmpty(FtpFile directory) throws FtpException {
        boolean empty = true;
        String tempCurDir = currentDir;
        setDir(directory.getFilename());
        Enumeration dirListing = getDirListing();
        while (dirListing.hasMoreElements()) {
            if (!isCurrentOrParentDir((FtpFile) dirListing.nextElement())) {
                empty = false;
                break;
            }
        }
        setDir(tempCurDir);
        return empty;
    }

    /**
     * The CRC covers as many bytes as available() reports, which for a ByteArrayInputStream is the
     * whole remaining array. Long.toHexString gives lowercase digits without leading zeros: a
     * value of 2587 becomes "a1b".
     */
    private String computeChecksum(InputStream in) throws FtpException {
        try {
            CRCComputer crc = new CRCComputer();
            return Long.toHexString(crc.compute(in, in.available()));
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public String getLocalChecksum(File file) throws FtpException {
        try {
            InputStream in = Files.newInputStream(file.toPath());
            Throwable primaryError = null;

            String checksum;
            try {
                checksum = this.computeChecksum(in);
            } catch (Throwable t) {
                primaryError = t;
                throw t;
            } finally {
                if (in != null) {
                    if (primaryError != null) {
                        try {
                            in.close();
                        } catch (Throwable closeError) {
                            primaryError.addSuppressed(closeError);
                        }
                    } else {
                        in.close();
                    }
                }

            }

            return checksum;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Returns only the leaf directories that are empty, as remotePath plus name. Non-empty
     * subdirectories are entered, searched recursively, and left again. The walk starts from the
     * session's current directory, not from the path argument.
     */
    private Vector listFilesRecursively(String remotePath) throws FtpException {
        Vector directories = new Vector();
        Enumeration e = getDirListing();
        if (!remotePath.endsWith("")) {
            if (!remotePath.endsWith("")) {
                remotePath = remotePath + "";
            }
        }
        while (e.hasMoreElements()) {
            FtpFile remoteFile = (FtpFile) e.nextElement();
            if (remoteFile.isDirectory() && !isCurrentOrParentDir(remoteFile)) {
                if (isDirectoryEmpty(remoteFile)) {
                    directories.add(remotePath + remoteFile.getFilename());
                } else {
                    String oldDir = currentDir;
                    setDir(remoteFile.getFilename());
                    Vector dirs = listFilesRecursively(remotePath + remoteFile.getFilename());
                    directories.addAll(dirs);
                    setDir(oldDir);
                }
            }
        }
        return directories;
    }

    /**
     * Requires the checksum feature from the connect-time list. If the command fails and the text
     * after its first space still contains a space, it is resent once with that argument rebuilt;
     * otherwise the original error is rethrown. The second whitespace token of the reply is
     * returned.
     */
    public String getRemoteFileChecksum(String remotePath) throws FtpException {
        boolean checksumSupported = isFeatureSupported(strings[18]);
        if (!checksumSupported) {
            throw new FtpException(strings[28]);
        }
        String cmd = strings[29] + remotePath;
        String cmdResp = "";
        try {
            cmdResp = issueCommandCheck(cmd);
        } catch (FtpException e) {
            int idx1 = cmd.indexOf(" ");
            int idx2 = cmd.substring(idx1 + 1, cmd.length()).indexOf(" ");
            if (idx2 == -1) {
                throw e;
            }
            String newcmd = cmd.substring(0, idx1 + 1) + "" + cmd.substring(idx1 + 1, cmd.length()) + "";
            cmdResp = issueCommandCheck(newcmd);
        }
        StringTokenizer t = new StringTokenizer(cmdResp);
        t.nextToken();
        return t.nextToken();
    }

    /**
     * Collects every plain file below the current directory as a full path (current directory plus
     * name), entering each subdirectory and returning to the previous directory after recursing.
     * The walk follows currentDir; the argument is not used to choose a start point.
     */
    public synchronized Vector getRemoteFileList(String remoteFolder) throws FtpException {
        Enumeration e = getDirListing();
        Vector files = new Vector();
        String dir = currentDir;
        if (!dir.endsWith("")) {
            if (!dir.endsWith("")) {
                dir = dir + "";
            }
        }
        while (e.hasMoreElements()) {
            FtpFile remoteFile = (FtpFile) e.nextElement();
            if (remoteFile.isDirectory()) {
                if (!isCurrentOrParentDir(remoteFile)) {
                    String oldDir = currentDir;
                    setDir(remoteFile.getFilename());
                    Vector dirs = getRemoteFileList(dir);
                    files.addAll(dirs);
                    setDir(oldDir);
                }
            } else {
                files.add(dir + remoteFile.getFilename());
            }
        }
        return files;
    }

    /**
     * When compression is active the wrapper is stored in inflaterStream so that the caller's
     * finally block can close it. Plain sockets return their own stream.
     */
    private InputStream getDataInputStream(Socket dataSocket) throws IOException {
        if (!isCompressionActive()) {
            return dataSocket.getInputStream();
        } else {
            inflaterStream = new InflaterInputStream(dataSocket.getInputStream());
            return inflaterStream;
        }
    }

    /**
     * For ASCII and BINARY the command is sent before mode changes, so a rejected command leaves
     * mode as it was. AUTO is purely local. Any other code throws FtpException with the value
     * appended.
     */
    private synchronized void setRepresentationType(int type) throws FtpException {
        switch (type) {
            case AUTO:
                mode = type;
                return;
            case ASCII:
                client.representationType("");
                mode = type;
                return;
            case BINARY:
                client.representationType("");
                mode = type;
                return;
            default:
                throw new FtpException(strings[16] + type);
        }
    }

    /**
     * Failures from either side, including the missing-feature case, are rethrown as FtpException.
     * Hex strings compare without regard to case.
     */
    private boolean verifyChecksum(InputStream in, String remoteFilename) throws FtpException {
        try {
            String localChecksum = computeChecksum(in);
            String remoteChecksum = getRemoteFileChecksum(remoteFilename);
            return localChecksum.equalsIgnoreCase(remoteChecksum);
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * finish() writes the remaining compressed data and the stream trailer before close. Errors
     * are swallowed, and the field is cleared so that the next upload builds a fresh wrapper.
     */
    private void closeDeflater() {
        try {
            deflaterStream.finish();
            deflaterStream.close();
        } catch (Exception e) {
        }
        deflaterStream = null;
    }

    private void closeInflater() {
        try {
            inflaterStream.close();
        } catch (Exception e) {
        }
        inflaterStream = null;
    }

    /**
     * Depth-first: it enters the directory, deletes plain files, removes subdirectories through
     * deleteDir with recursion, and returns to the starting directory in finally. It then deletes
     * the now-empty directory through the non-recursive path unless the name is the self or parent
     * entry.
     */
    private void deleteRemoteRecursive(String path) throws FtpException {
        String originalDir = currentDir;
        setDir(path);
        try {
            Enumeration listing = getDirListing(CURRENT_DIR);
            while (listing.hasMoreElements()) {
                FtpFile file = (FtpFile) listing.nextElement();
                String filename = file.getFilename();
                if (!file.isDirectory()) {
                    deleteFile(filename);
                    continue;
                }
                if (!isCurrentOrParentDir(file)) {
                    deleteDir(filename, true);
                }
            }
        } finally {
            setDir(originalDir);
        }
        if (!isCurrentOrParentDir(path)) {
            deleteDir(path);
        }
    }

    /**
     * Order matters: the representation is chosen, the size is queried (optional), the data
     * channel is configured, a restart is sent for a positive offset, and then the retrieve. The
     * transfer mode gets direction code 1, where uploads pass 0. finally closes the decompressor
     * and socket and reads the closing reply, even after an IOException.
     */
    private void transferDownload(OutputStream out, String remoteFilename, long offset) throws FtpException {
        ensureConnected();
        long fileSize = 0L;
        if (transferMode instanceof Ftps$AutoMode) {
            setModeForFile(remoteFilename);
        }
        try {
            fileSize = getFilesize(remoteFilename);
        } catch (FtpException fquietly) {
            if (errorOnSizeCommand) {
                throw fquietly;
            }
        }
        configureDataConnection();
        if (offset > 0L) {
            client.restart(Long.toString(offset));
        }
        Socket socket = client.retrieve(remoteFilename);
        try {
            InputStream in = getDataInputStream(socket);
            long startTime = System.currentTimeMillis();
            long totalBytes = transferMode.transmit(in, out, remoteFilename, 1, fileSize, offset);
            long transferTime = System.currentTimeMillis() - startTime;
            String absolutePath = "";
            if (currentFile != null) {
                absolutePath = currentFile.getAbsolutePath();
            }
            fireEvent(new FtpDownloadEvent(this, remoteFilename, currentDir, absolutePath, totalBytes, transferTime));
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage(), ioe);
        } finally {
            if (isCompressionActive()) {
                if (this.inflaterStream != null) {
                    closeInflater();
                }
                IoUtils.closeQuietly(socket);
            } else {
                IoUtils.closeQuietly(socket);
            }
            readPendingResponse();
        }
    }

    /**
     * Only checks that a client exists and is not closed, without the network probe that
     * isConnected() sends. The failure is an unchecked IllegalStateException, even in methods that
     * declare FtpException.
     */
    private void ensureConnected() {
        FtpsClient client = this.client;
        if (client == null || client.isClosed()) {
            throw new IllegalStateException(strings[36]);
        }
    }

    /**
     * Goes through isConnected(), so setters guarded by this send a no-op to the server when a
     * client is open.
     */
    private void ensureDisconnected() {
        if (isConnected()) {
            throw new IllegalStateException(strings[42]);
        }
    }

    /**
     * Backslashes in the canonical working directory become forward slashes. If canonicalization
     * fails, the empty path string is used instead.
     */
    private void initLocalDir() {
        String localDirPath = "";
        try {
            File cur = new File("");
            localDirPath = cur.getCanonicalPath();
            localDirPath = localDirPath.replace('\\', '/');
        } catch (IOException ioe) {
        }
        localDir = new File(localDirPath);
    }

    /**
     * Same as makeRemoteDirectories, except that the remote root is passed in instead of read from
     * the server, which saves one working-directory query.
     */
    private void makeRemoteDirectoriesIn(Vector emptyDirectories, File localRootFile, String remoteRoot) throws FtpException {
        try {
            Enumeration e = emptyDirectories.elements();
            String currentRemoteDirectory = remoteRoot;
            if (!currentRemoteDirectory.endsWith("")) {
                if (!currentRemoteDirectory.endsWith("")) {
                    currentRemoteDirectory = currentRemoteDirectory + "";
                }
            }
            while (e.hasMoreElements()) {
                String directory = (String) e.nextElement();
                String relativeDirectoryPath = FileUtils.relativePath(localRootFile, new File(directory), false);
                makeRemoteDirs(relativeDirectoryPath);
                setDir(currentRemoteDirectory);
            }
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage());
        }
    }

    /**
     * Each remote empty-directory path is made relative to the remote root. Non-empty relative
     * paths are checked to stay inside the local directory and then created with mkdirs.
     */
    private void makeLocalDirectories(Vector emptyDirectories, File localRootFile) throws FtpException {
        Enumeration e = emptyDirectories.elements();
        while (e.hasMoreElements()) {
            String absoluteDirectoryPath = (String) e.nextElement();
            File directory = new File(absoluteDirectoryPath);
            String relativeDirectoryPath;
            try {
                relativeDirectoryPath = FileUtils.relativePath(localRootFile, directory, false);
            } catch (IOException ioe) {
                throw new FtpException(ioe.getMessage());
            }
            if (relativeDirectoryPath != null && !relativeDirectoryPath.equals("")) {
                checkLocalPath(relativeDirectoryPath);
                makeLocalDir(relativeDirectoryPath);
            }
        }
    }

    /**
     * Both paths are made canonical, so "..", "." and symbolic links are resolved before the
     * comparison. The base gets a trailing separator so that a sibling folder sharing its prefix
     * does not pass. With base /srv/dl, "../x" resolves to /srv/x and is rejected. "sub/f" becomes
     * /srv/dl/sub/f and passes. The base itself, for example ".", is rejected as well.
     */
    private void checkLocalPath(String name) throws FtpException {
        File base = getLocalDir();
        try {
            String basePath = base.getCanonicalPath();
            String filePath = new File(base, name).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!filePath.startsWith(prefix)) {
                throw new FtpException("Path is outside the local directory: " + name);
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * The parent chain is handled first, so folders are created top-down from the current
     * directory, and each folder is entered after its makeDir. For "a/b/c" that gives make a,
     * enter a, make b, enter b, make c, enter c, leaving the session in c. A makeDir failure, such
     * as the folder already existing, is ignored, but a failing directory change propagates.
     */
    private void makeRemoteDirs(String path) throws FtpException {
        File file = new File(path);
        String dir = file.getParent();
        if (dir != null) {
            makeRemoteDirs(file.getParent());
        }
        dir = file.getName();
        try {
            if (dir != null && !dir.equals("")) {
                makeDir(dir);
            }
        } catch (FtpException fe) {
        }
        setDir(dir);
    }

    private static void closeQuietly(RandomAccessFile raf) {
        try {
            raf.close();
        } catch (Exception e) {
        }
    }

    /**
     * The MIME type is looked up from the file name alone. A primary type equal to the indexed
     * text type switches a BINARY session to ASCII. Any other type switches to BINARY unless it is
     * already BINARY. Nothing is sent otherwise. An unparseable content type is rethrown as
     * FtpException.
     */
    private synchronized void setModeForFile(String filename) throws FtpException {
        MimetypesFileTypeMap ftm = new MimetypesFileTypeMap();
        String mimeType = ftm.getContentType(filename);
        try {
            MimeType mime = new MimeType(mimeType);
            String pType = mime.getPrimaryType();
            boolean setASCII = pType.equals(strings[15]);
            if (setASCII) {
                if (mode == BINARY) {
                    setRepresentationType(ASCII);
                }
                return;
            }
            if (mode != BINARY) {
                setRepresentationType(BINARY);
            }
        } catch (Exception e) {
            throw new FtpException(strings[14], e);
        }
    }

    /**
     * Quit errors are ignored so that disconnect() can still close the client when the server is
     * gone.
     */
    private void quitQuietly() {
        try {
            client.quit();
        } catch (Exception e) {
        }
    }

    /**
     * Rejects an end below the current start, so callers that widen the range must set the end
     * first, as setDataPortRange does.
     */
    private synchronized void setDataPortEnd(int portEnd) {
        if (portEnd < getDataPortStart()) {
            throw new IllegalArgumentException(strings[25]);
        }
        dataPortRange = new Config(dataPortRange.start, portEnd);
    }

    private synchronized void setDataPortStart(int portStart) {
        if (portStart > getDataPortEnd()) {
            throw new IllegalArgumentException(strings[43]);
        }
        dataPortRange = new Config(portStart, dataPortRange.end);
    }

    /**
     * Both the caller's request and a negotiated session are needed; a server without the
     * compression feature leaves transfers uncompressed.
     */
    private boolean isCompressionActive() {
        boolean active = compression;
        if (active) {
            active = compressionNegotiated;
        }
        return active;
    }

    /**
     * A configured proxy always asks the client for passive addressing. A null username never
     * does. Otherwise the answer depends on whether the username contains the tested literal.
     */
    private boolean requiresPassiveAddressing() {
        if (proxyHostname != null) {
            return true;
        }
        if (username == null) {
            return false;
        }
        return username.indexOf("") != -1;
    }

    /**
     * A non-empty wire encoding is used for listing text; otherwise the platform default charset
     * applies. An unknown encoding name becomes FtpException.
     */
    private InputStreamReader createReader(InputStream in) throws FtpException {
        try {
            if (wireEncoding != null) {
                if (wireEncoding.length() > 0) {
                    return new InputStreamReader(in, wireEncoding);
                }
            }
            return new InputStreamReader(in);
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Must run before every command that opens a data socket. Passive mode lets the client pick
     * the addressing, and active mode offers the configured local port range.
     */
    private void configureDataConnection() throws FtpException {
        if (passive) {
            client.passive(requiresPassiveAddressing());
            return;
        }
        client.dataPort(dataPortRange);
    }

    /**
     * A TLS handshake failure on the data socket yields an empty listing instead of an error,
     * while other read errors become FtpException. finally closes the decompressor, reader and
     * socket and reads the closing reply.
     */
    private Vector readListingLines(Socket dataSocket) throws FtpException {
        BufferedReader in = null;
        try {
            InputStream dataIn = getDataInputStream(dataSocket);
            in = new BufferedReader(createReader(dataIn));
            Vector output = new Vector();
            String line = in.readLine();
            while (line != null) {
                output.addElement(line);
                line = in.readLine();
            }
            return output;
        } catch (IOException e) {
            if (e instanceof SSLHandshakeException) {
                return new Vector();
            }
            throw new FtpException(e.getMessage(), e);
        } finally {
            if (isCompressionActive()) {
                if (this.inflaterStream != null) {
                    closeInflater();
                }
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(dataSocket);
            } else {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(dataSocket);
            }
            readPendingResponse();
        }
    }

    /**
     * A reply code below 200, such as 150, is a preliminary reply, and the transfer's completion
     * reply still waits on the control channel. Reading it here keeps the next command from
     * picking up that stale reply. Errors while reading are ignored.
     */
    private void readPendingResponse() {
        Response resp = client.getLastResponse();
        if (resp.getCode() < 200) {
            try {
                client.readResponse();
            } catch (FtpException e) {
            }
        }
    }

    /**
     * Walks back from the last character until the character before it is '/'. For
     * "/pub/dir/file.txt" this returns "file.txt", and a path without '/' is returned whole. An
     * empty path makes substring throw StringIndexOutOfBoundsException.
     */
    private synchronized String getLastSegment(String path) {
        int startIdx = path.length() - 1;
        while (startIdx > 0) {
            if (path.charAt(startIdx - 1) == '/') {
                break;
            }
            startIdx--;
        }
        return path.substring(startIdx, path.length());
    }

    /**
     * The reply is split on whitespace, and the first token that contains the last segment of the
     * requested name is chosen. For tokens "code", "data.bin.1" and "end", with name
     * "dir/data.bin", "data.bin.1" is chosen. When nothing contains it, or the name is null, the
     * last token is used, and a final suffix trim then applies.
     */
    private synchronized String findMatchingToken(String tokenString, String path) {
        String matchingToken = "";
        if (path != null && tokenString != null) {
            path = getLastSegment(path);
            StringTokenizer st = new StringTokenizer(tokenString);
            while (st.hasMoreElements()) {
                String token = (String) st.nextElement();
                if (token.indexOf(path) != -1) {
                    matchingToken = token;
                    break;
                }
            }
            // Fall back to the last token when none contains the name.
            if (matchingToken.equals("")) {
                st = new StringTokenizer(tokenString);
                while (st.hasMoreElements()) {
                    matchingToken = (String) st.nextElement();
                }
            }
        } else if (path == null && tokenString != null) {
            StringTokenizer st = new StringTokenizer(tokenString);
            while (st.hasMoreElements()) {
                matchingToken = (String) st.nextElement();
            }
        }
        if (matchingToken.endsWith("")) {
            matchingToken = matchingToken.substring(0, matchingToken.length() - 1);
        }
        return matchingToken;
    }

    /**
     * Does nothing unless the feature list advertises compression. The reply is read but not
     * examined, so the session is marked negotiated as soon as the command has been sent.
     */
    private void negotiateCompression() throws FtpException {
        if (!isFeatureSupported(strings[8])) {
            return;
        }
        client.sendCommand(strings[8]);
        readResponse();
        compressionNegotiated = true;
    }

    /**
     * The first word of the system reply is compared, ignoring case, with three configured names
     * to choose the NT, VMS or AS400 parser. Anything else, or any error during the query, falls
     * back to the Unix parser.
     */
    private void selectFileParser() {
        if (ftpFileParser != null) {
            return;
        }
        try {
            String systemType = getSystemType();
            StringTokenizer tokens = new StringTokenizer(systemType);
            String osName = tokens.nextToken();
            if (osName.equalsIgnoreCase(strings[6])) {
                setFtpFileParser(new NTParser());
                return;
            }
            if (osName.equalsIgnoreCase(strings[5])) {
                setFtpFileParser(new VMSParser());
                return;
            }
            if (osName.equalsIgnoreCase(strings[7])) {
                setFtpFileParser(new AS400Parser());
                return;
            }
            setFtpFileParser(new UnixParser());
        } catch (Exception e) {
            setFtpFileParser(new UnixParser());
        }
    }

    /**
     * Converts one byte value from one charset to another. The code is returned unchanged when
     * either encoding is null or empty, or when the two names match ignoring case. Only the first
     * byte of the converted result is returned, and Java bytes are signed, so a result byte of
     * 0xE9 comes back as -23.
     */
    private static int encodeChar(int code, String fromEnc, String toEnc) throws IOException {
        if (fromEnc == null) {
            return code;
        }
        if (toEnc == null) {
            return code;
        }
        if (fromEnc.length() == 0 || toEnc.length() == 0) {
            return code;
        } else if (fromEnc.equalsIgnoreCase(toEnc)) {
            return code;
        }
        byte[] bc = new byte[1];
        bc[0] = (byte) code;
        String newByte = new String(bc, fromEnc);
        bc = newByte.getBytes(toEnc);
        return bc[0];
    }

    /**
     * Auto mode picks the representation from the remote name first. The data channel is set up,
     * then store-unique, append or store opens the socket. For store-unique, the server-assigned
     * name is taken from the reply. finally finishes the compressor before closing the socket, so
     * that the compressed tail reaches the server, and then reads the closing reply.
     */
    private String uploadStream(InputStream in, String remoteFilename, boolean append, long bytes, long offset, boolean unique) throws FtpException {
        Socket dataSocket = null;
        if (transferMode instanceof Ftps$AutoMode) {
            setModeForFile(remoteFilename);
        }
        try {
            configureDataConnection();
            if (unique) {
                dataSocket = client.storeUnique(remoteFilename);
            } else {
                dataSocket = append ? client.append(remoteFilename) : client.store(remoteFilename);
            }
            OutputStream out = dataSocket.getOutputStream();
            if (unique) {
                // The name is taken from the reply to the store-unique command, so the upload
                // event and the return value report the server's chosen name, not the requested
                // one.
                transferUpload(in, out, findMatchingToken(client.getLastResponse().toString(), remoteFilename), bytes, offset);
                return findMatchingToken(client.getLastResponse().toString(), remoteFilename);
            }
            transferUpload(in, out, remoteFilename, bytes, offset);
            return client.getLastResponse().toString();
        } catch (FtpException fe) {
            throw fe;
        } catch (IOException ioe) {
            throw new FtpException(ioe.getMessage(), ioe);
        } finally {
            if (isCompressionActive()) {
                if (this.deflaterStream != null) {
                    closeDeflater();
                }
                IoUtils.closeQuietly(dataSocket);
            } else {
                IoUtils.closeQuietly(dataSocket);
            }
            readPendingResponse();
        }
    }

    /**
     * With compression active, the socket stream is wrapped and the wrapper stored, so that
     * uploadStream can finish it afterwards. The measured time covers only the byte transmission,
     * and the upload event reports those bytes and milliseconds.
     */
    private void transferUpload(InputStream in, OutputStream out, String remoteFilename, long count, long offset) throws FtpException {
        long totalBytes;
        long startTime;
        if (isCompressionActive()) {
            deflaterStream = new DeflaterOutputStream(out);
            startTime = System.currentTimeMillis();
            totalBytes = transferMode.transmit(in, deflaterStream, remoteFilename, 0, count, offset);
        } else {
            startTime = System.currentTimeMillis();
            totalBytes = transferMode.transmit(in, out, remoteFilename, 0, count, offset);
        }
        long transferTime = System.currentTimeMillis() - startTime;
        String absolutePath = "";
        if (currentFile != null) {
            absolutePath = currentFile.getAbsolutePath();
        }
        fireEvent(new FtpUploadEvent(this, remoteFilename, currentDir, absolutePath, totalBytes, transferTime));
    }

    public synchronized String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * A null or empty pattern means accept everything; a pattern the factory rejects becomes
     * FtpException.
     */
    private NameFilter createFilter(String pattern) throws FtpException {
        try {
            return ByteStrings.isNotEmpty(pattern) ? filterFactory.createFilter(pattern) : NameFilter.ACCEPT_ALL;
        } catch (Exception ex) {
            throw new FtpException(ex);
        }
    }

    /**
     * Static accessors with package access that let other classes in this package read private
     * state or call private helpers of a given instance.
     */
    static String getCurrentDirOf(Ftps ftps) {
        return ftps.currentDir;
    }

    static int getBlockTransferSizeOf(Ftps ftps) {
        return ftps.blockTransferSize;
    }

    static File getCurrentFileOf(Ftps ftps) {
        return ftps.currentFile;
    }

    static boolean isInterruptRequestedOf(Ftps ftps) {
        return ftps.interruptRequested;
    }

    static int encodeCharDelegate(int code, String fromEnc, String toEnc) throws IOException {
        return encodeChar(code, fromEnc, toEnc);
    }

    static boolean hasListenersOf(Ftps ftps) {
        return ftps.hasListeners();
    }

    static void makeRemoteDirsOf(Ftps ftps, String path) throws FtpException {
        ftps.makeRemoteDirs(path);
    }

    static LinkedList getListenersOf(Ftps ftps) {
        return ftps.listeners;
    }

    static int getRepresentationOf(Ftps ftps) {
        return ftps.mode;
    }

    static void readPendingResponseOf(Ftps ftps) {
        ftps.readPendingResponse();
    }

    static {
        // Decodes the string table.
        String[] decoded = new String[48];
        // index is the slot for the next decoded entry and next picks the switch case that will
        // store it. Starting at 47, the first two results go to the proxy type and the
        // parent-directory name. The default case then fills slot 0, and cases 0 to 46 fill slots
        // 1 to 47, so all 48 slots are written.
        int index = 0;
        String encoded = "";
        int next = 47;
        String proxyType = null;
        String upDir = null;
        while (true) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            // Each character is XORed with one of five keys chosen by its position modulo 5, and
            // the result is interned so that equal entries share one instance.
            for (int i = 0; length > i; i++) {
                char ch = chars[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 86;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 117;
                        break;
                    case 3:
                        key = 100;
                        break;
                    default:
                        key = 102;
                        break;
                }
                chars[i] = (char) (ch ^ key);
            }
            String plain = new String(chars).intern();
            switch (current) {
                case 0:
                    decoded[index] = plain;
                    index = 2;
                    encoded = "";
                    next = 1;
                    continue;
                case 1:
                    decoded[index] = plain;
                    index = 3;
                    encoded = "";
                    next = 2;
                    continue;
                case 2:
                    decoded[index] = plain;
                    index = 4;
                    encoded = "";
                    next = 3;
                    continue;
                case 3:
                    decoded[index] = plain;
                    index = 5;
                    encoded = "";
                    next = 4;
                    continue;
                case 4:
                    decoded[index] = plain;
                    index = 6;
                    encoded = "";
                    next = 5;
                    continue;
                case 5:
                    decoded[index] = plain;
                    index = 7;
                    encoded = "";
                    next = 6;
                    continue;
                case 6:
                    decoded[index] = plain;
                    index = 8;
                    encoded = "";
                    next = 7;
                    continue;
                case 7:
                    decoded[index] = plain;
                    index = 9;
                    encoded = "";
                    next = 8;
                    continue;
                case 8:
                    decoded[index] = plain;
                    index = 10;
                    encoded = "";
                    next = 9;
                    continue;
                case 9:
                    decoded[index] = plain;
                    index = 11;
                    encoded = "";
                    next = 10;
                    continue;
                case 10:
                    decoded[index] = plain;
                    index = 12;
                    encoded = "";
                    next = 11;
                    continue;
                case 11:
                    decoded[index] = plain;
                    index = 13;
                    encoded = "";
                    next = 12;
                    continue;
                case 12:
                    decoded[index] = plain;
                    index = 14;
                    encoded = "";
                    next = 13;
                    continue;
                case 13:
                    decoded[index] = plain;
                    index = 15;
                    encoded = "";
                    next = 14;
                    continue;
                case 14:
                    decoded[index] = plain;
                    index = 16;
                    encoded = "";
                    next = 15;
                    continue;
                case 15:
                    decoded[index] = plain;
                    index = 17;
                    encoded = "";
                    next = 16;
                    continue;
                case 16:
                    decoded[index] = plain;
                    index = 18;
                    encoded = "";
                    next = 17;
                    continue;
                case 17:
                    decoded[index] = plain;
                    index = 19;
                    encoded = "";
                    next = 18;
                    continue;
                case 18:
                    decoded[index] = plain;
                    index = 20;
                    encoded = "";
                    next = 19;
                    continue;
                case 19:
                    decoded[index] = plain;
                    index = 21;
                    encoded = "";
                    next = 20;
                    continue;
                case 20:
                    decoded[index] = plain;
                    index = 22;
                    encoded = "";
                    next = 21;
                    continue;
                case 21:
                    decoded[index] = plain;
                    index = 23;
                    encoded = "";
                    next = 22;
                    continue;
                case 22:
                    decoded[index] = plain;
                    index = 24;
                    encoded = "";
                    next = 23;
                    continue;
                case 23:
                    decoded[index] = plain;
                    index = 25;
                    encoded = "";
                    next = 24;
                    continue;
                case 24:
                    decoded[index] = plain;
                    index = 26;
                    encoded = "";
                    next = 25;
                    continue;
                case 25:
                    decoded[index] = plain;
                    index = 27;
                    encoded = "";
                    next = 26;
                    continue;
                case 26:
                    decoded[index] = plain;
                    index = 28;
                    encoded = "";
                    next = 27;
                    continue;
                case 27:
                    decoded[index] = plain;
                    index = 29;
                    encoded = "";
                    next = 28;
                    continue;
                case 28:
                    decoded[index] = plain;
                    index = 30;
                    encoded = "";
                    next = 29;
                    continue;
                case 29:
                    decoded[index] = plain;
                    index = 31;
                    encoded = "";
                    next = 30;
                    continue;
                case 30:
                    decoded[index] = plain;
                    index = 32;
                    encoded = "";
                    next = 31;
                    continue;
                case 31:
                    decoded[index] = plain;
                    index = 33;
                    encoded = "";
                    next = 32;
                    continue;
                case 32:
                    decoded[index] = plain;
                    index = 34;
                    encoded = "";
                    next = 33;
                    continue;
                case 33:
                    decoded[index] = plain;
                    index = 35;
                    encoded = "";
                    next = 34;
                    continue;
                case 34:
                    decoded[index] = plain;
                    index = 36;
                    encoded = "";
                    next = 35;
                    continue;
                case 35:
                    decoded[index] = plain;
                    index = 37;
                    encoded = "";
                    next = 36;
                    continue;
                case 36:
                    decoded[index] = plain;
                    index = 38;
                    encoded = "";
                    next = 37;
                    continue;
                case 37:
                    decoded[index] = plain;
                    index = 39;
                    encoded = "";
                    next = 38;
                    continue;
                case 38:
                    decoded[index] = plain;
                    index = 40;
                    encoded = "";
                    next = 39;
                    continue;
                case 39:
                    decoded[index] = plain;
                    index = 41;
                    encoded = "";
                    next = 40;
                    continue;
                case 40:
                    decoded[index] = plain;
                    index = 42;
                    encoded = "";
                    next = 41;
                    continue;
                case 41:
                    decoded[index] = plain;
                    index = 43;
                    encoded = "";
                    next = 42;
                    continue;
                case 42:
                    decoded[index] = plain;
                    index = 44;
                    encoded = "";
                    next = 43;
                    continue;
                case 43:
                    decoded[index] = plain;
                    index = 45;
                    encoded = "";
                    next = 44;
                    continue;
                case 44:
                    decoded[index] = plain;
                    index = 46;
                    encoded = "";
                    next = 45;
                    continue;
                case 45:
                    decoded[index] = plain;
                    index = 47;
                    encoded = "";
                    next = 46;
                    continue;
                case 46:
                    // The last table slot is filled here; the break leaves the switch and then the
                    // enclosing loop.
                    decoded[index] = plain;
                    break;
                case 47:
                    proxyType = plain;
                    encoded = "";
                    next = 48;
                    continue;
                case 48:
                    upDir = plain;
                    encoded = "";
                    next = -1;
                    continue;
                default:
                    decoded[index] = plain;
                    index = 1;
                    encoded = "";
                    next = 0;
                    continue;
            }
            break;
        }
        // The constants are assigned only after the loop, and the strategies, shared listing
        // parser and filter factory are created after the table. Constructors read strings, so
        // class initialization has to finish before any instance exists, which the JVM guarantees.
        DEFAULT_PROXY_TYPE = proxyType;
        UP_DIR = upDir;
        strings = decoded;
        IMPLICIT_SSL = new Ftps$ImplicitSslStrategy(null);
        AUTH_TLS = new Ftps$AuthTlsStrategy(null);
        AUTH_SSL = new Ftps$AuthSslStrategy(null);
        mlsdParser = new MLSDParser();
        filterFactory = new PatternFilterFactory();
    }

}
