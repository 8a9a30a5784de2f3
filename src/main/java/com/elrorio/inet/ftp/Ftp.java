/*
 * Drives an FTP session over one FtpsClient control connection: connect opens it with or without a
 * proxy, logs in, reads FEAT and PWD and may turn on MODE Z. Each transfer sets up a data
 * connection, sends its command, copies through transmit, then closes the socket and reads the
 * closing reply. currentDir is refreshed from PWD after every directory change, and tree walks
 * restore the directories they started from. Settings live in fields and reach the client at
 * connect, or at once when already connected; listeners get an event after each step.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ftps.FtpsClient;
import com.elrorio.inet.ftps.Response;
import com.elrorio.inet.util.Config;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.logging.StreamLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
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

import javax.activation.MimetypesFileTypeMap;

/**
 * The plain FTP client (RFC 959, with SIZE/MDTM/MFMT of RFC 3659): Ftps without TLS. The control
 * connection is {@link FtpsClient} in its plain form. Transfers run in ASCII, binary or auto mode
 * (auto picks ASCII for text MIME types); whole trees can be moved with worker threads
 * ({@code Ftp$FtpUploadItem}, {@code Ftp$FtpDownloadItem}), one connection each.
 */
public class Ftp {

    public static final int AUTO = 0;
    public static final int ASCII = 1;
    public static final int BINARY = 2;
    /**
     * The standard FTP control port.
     */
    private static final int DEFAULT_PORT = 21;
    private static final int DEFAULT_BLOCK_SIZE = 8192;
    /**
     * Proxy port used when setProxyHost has not been called; 1080 is the usual SOCKS port.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Layout of MDTM and MFMT times, read and written in the configured time zone.
     */
    private static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";
    /**
     * Serves both as the FEAT name checked and as the command checksum sends.
     */
    private static final String CHECKSUM_FEATURE = "XCRC";

    private String hostname;
    private String username;
    private String password;
    private int port = DEFAULT_PORT;
    private File localDir;
    private FtpsClient client;
    /**
     * Replaced by a copy on each addFtpListener, so fireEvent can go on iterating the old list
     * while another thread adds.
     */
    private LinkedList listeners = new LinkedList();
    /**
     * Console logger that starts at OFF; setDebug switches it between OFF and FINEST.
     */
    private final StreamLogger debugLogger = StreamLogger.forConsole(Level.OFF);
    /**
     * Cached from PWD after every directory change; tree walks and events use it instead of asking
     * the server again.
     */
    private String currentDir;
    /**
     * Last TYPE chosen; it is stored even when not connected and sent again at connect.
     */
    private int mode = BINARY;
    /**
     * When set, each transfer picks ASCII or binary from the file name before starting.
     */
    private boolean autoMode;
    /**
     * Charset name for ASCII transfers and listings; null or empty means the platform default.
     */
    private String wireEncoding;
    /**
     * Set by interrupt from any thread and read by the copy loop and tree walks; it stays set
     * until reset.
     */
    private volatile boolean interruptRequested;
    private boolean passive = true;
    private int blockTransferSize = DEFAULT_BLOCK_SIZE;
    /**
     * Port range for active mode; (0, 0) until setDataPortRange is called.
     */
    private Config dataPortRange = new Config(0, 0);
    private int linger;
    private int timeout = 30000;
    private boolean errorOnSizeCommand;
    private boolean compression;
    /**
     * True only after MODE Z was sent at the last connect; it decides whether data streams are
     * wrapped in deflate streams.
     */
    private boolean compressionNegotiated;
    private String proxyUsername;
    private String proxyPassword;
    private String proxyHostname;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyType;
    /**
     * FEAT lines of the current connection, refilled on each connect.
     */
    private Vector features = new Vector();
    private boolean useEPSV;
    private boolean useEPRT;
    private boolean autoDetectIpv6;
    private boolean connectBeforeCommand = true;
    private String natAddress;
    private String portAddress;
    private boolean preserveUploadTimestamp;
    private boolean preserveDownloadTimestamp;
    private TimeZone timeZone = TimeZone.getTimeZone("UTC");
    /**
     * Local file of the running transfer, used for the local path in events; null for stream
     * transfers.
     */
    private File currentFile;
    /**
     * Null until set by the caller or chosen from SYST at connect.
     */
    private FtpFileParser ftpFileParser;
    /**
     * Workers of the last parallel download, and the same workers indexed by full remote path for
     * single-file aborts.
     */
    private final Vector downloadItems = new Vector();
    private final HashMap<String, Ftp$FtpDownloadItem> downloadItemsByName = new HashMap<>();
    /**
     * Workers of the last parallel upload, indexed by local file path.
     */
    private final Vector uploadItems = new Vector();
    private final HashMap<String, Ftp$FtpUploadItem> uploadItemsByName = new HashMap<>();

    public Ftp(String hostname, String username, String password) {
        Preconditions.checkNotNull(hostname);
        this.hostname = hostname;
        this.username = username;
        this.password = password;
        // Relative local names resolve against the process working directory until setLocalDir is
        // called.
        this.localDir = new File(System.getProperty("user.dir"));
    }

    // package accessors used by the worker items -------------------------------------------

    /** The object that keeps the proxy settings and the listeners of an Ftp: the Ftp itself. */
    static Ftp getImplementation(Ftp ftp) {
        return ftp;
    }

    static void enterRelativeDir(Ftp ftp, String relativePath) throws FtpException {
        // Creates and enters each missing part of the path, leaving the session in the deepest
        // directory.
        ftp.makeRemoteDirs(relativePath);
    }

    // settings ------------------------------------------------------------------------------

    public synchronized String getHostname() {
        return hostname;
    }

    public synchronized String getUsername() {
        return username;
    }

    public synchronized String getPassword() {
        return password;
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

    public synchronized void setPreserveUploadTimestamp(boolean preserveUploadTimestamp) {
        this.preserveUploadTimestamp = preserveUploadTimestamp;
    }

    public synchronized boolean getPreserveUploadTimestamp() {
        return preserveUploadTimestamp;
    }

    public synchronized void setPassive(boolean passive) {
        this.passive = passive;
    }

    public synchronized boolean getPassive() {
        return passive;
    }

    public synchronized void setPort(int port) {
        this.port = port;
    }

    public synchronized int getPort() {
        return port;
    }

    public synchronized void setConnectBeforeCommand(boolean connectBeforeCommand) {
        this.connectBeforeCommand = connectBeforeCommand;
        // An open client takes the change now; the field is copied to each new client at connect.
        if (client != null) {
            client.setConnectBeforeCommand(connectBeforeCommand);
        }
    }

    public synchronized boolean getConnectBeforeCommand() {
        return connectBeforeCommand;
    }

    public synchronized void setBlockTransferSize(int blockTransferSize) {
        // Sizes the buffer of every transmit read, so zero or negative values are refused.
        Preconditions.checkGreaterThan(blockTransferSize, 0L, "block transfer size must be positive: " + blockTransferSize);
        this.blockTransferSize = blockTransferSize;
    }

    public synchronized int getBlockTransferSize() {
        return blockTransferSize;
    }

    public synchronized void setCompression(boolean compression) {
        this.compression = compression;
    }

    public synchronized boolean getCompression() {
        return compression;
    }

    public synchronized void setDataPortRange(int rangeStart, int rangeEnd) {
        // Only the order is checked; a range of (0, 0) is allowed.
        Preconditions.checkArgument(rangeStart <= rangeEnd, "data port range start above its end");
        dataPortRange = new Config(rangeStart, rangeEnd);
    }

    /**
     * Start and end of the active-mode range, both 0 until set.
     */
    public synchronized int getDataPortStart() {
        return dataPortRange.start;
    }

    public synchronized int getDataPortEnd() {
        return dataPortRange.end;
    }

    public synchronized void setErrorOnSizeCommand(boolean errorOnSizeCommand) {
        this.errorOnSizeCommand = errorOnSizeCommand;
    }

    public synchronized boolean getErrorOnSizeCommand() {
        return errorOnSizeCommand;
    }

    public synchronized void setFtpFileParser(FtpFileParser ftpFileParser) {
        this.ftpFileParser = ftpFileParser;
    }

    public synchronized FtpFileParser getFtpFileParser() {
        return ftpFileParser;
    }

    public synchronized void setLocalDir(File localDir) {
        Preconditions.checkNotNull(localDir);
        // The directory must already exist; downloads resolve relative names against it.
        Preconditions.checkArgument(localDir.isDirectory(), "not a directory: " + localDir);
        this.localDir = localDir;
    }

    public synchronized File getLocalDir() {
        return localDir;
    }

    public synchronized void setLinger(int linger) {
        this.linger = linger;
    }

    public synchronized int getLinger() {
        return linger;
    }

    public synchronized void setDebug(boolean enabled) {
        debugLogger.setLevel(enabled ? Level.FINEST : Level.OFF);
    }

    public synchronized boolean getDebug() {
        // True only at FINEST, the level setDebug(true) sets.
        return debugLogger.getLevel() == Level.FINEST;
    }

    public synchronized void setDebugStream(PrintStream debugStream) {
        debugLogger.setOutputStream(debugStream);
    }

    public synchronized PrintStream getDebugStream() {
        return (PrintStream) debugLogger.getOutputStream();
    }

    public synchronized void setNATAddress(String natAddress) throws FtpException {
        this.natAddress = natAddress;
        if (client != null) {
            // An open client takes the new NAT address at once.
            client.setNATAddress(natAddress);
        }
    }

    public synchronized String getNATAddress() throws FtpException {
        return natAddress;
    }

    public synchronized void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
        if (client != null) {
            client.setPortAddress(portAddress);
        }
    }

    public synchronized String getPortAddress() {
        return portAddress;
    }

    public synchronized void setTimeout(int timeout) {
        // Zero is allowed; the value reaches the client only at the next connect.
        Preconditions.checkArgument(timeout >= 0, "timeout must not be negative: " + timeout);
        this.timeout = timeout;
    }

    public synchronized int getTimeout() {
        return timeout;
    }

    public synchronized void setUseEPRT(boolean useEPRT) {
        this.useEPRT = useEPRT;
        if (client != null) {
            client.setUseEPRT(useEPRT);
        }
    }

    public synchronized boolean getUseEPRT() {
        return useEPRT;
    }

    public synchronized void setUseEPSV(boolean useEPSV) {
        this.useEPSV = useEPSV;
        if (client != null) {
            client.setUseEPSV(useEPSV);
        }
    }

    public synchronized boolean getUseEPSV() {
        return useEPSV;
    }

    public synchronized void setAutoDetectIpv6(boolean autoDetectIpv6) {
        this.autoDetectIpv6 = autoDetectIpv6;
        if (client != null) {
            client.setAutoDetectIpv6(autoDetectIpv6);
        }
    }

    public void setWireEncoding(String wireEncoding) {
        // Read by transmit and readListingLines each time they build a charset.
        this.wireEncoding = wireEncoding;
    }

    public synchronized void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        // Sent to the proxy only when a proxy host is set at connect time.
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public synchronized void setProxyHost(String proxyHostname, int proxyPort) {
        // A non-null host makes connect go through the proxy and makes passive setup tell the
        // client a proxy is in use.
        this.proxyHostname = proxyHostname;
        this.proxyPort = proxyPort;
    }

    public synchronized void setProxyType(String proxyType) {
        this.proxyType = proxyType;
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

    public synchronized String getProxyType() {
        return proxyType;
    }

    public synchronized LinkedList getListeners() {
        return listeners;
    }

    public synchronized void setListeners(LinkedList listeners) {
        this.listeners = listeners;
    }

    public void addFtpListener(FtpListener listener) {
        Preconditions.checkNotNull(listener);
        // Copies the list and swaps the copy in, so an iteration in fireEvent keeps the list it
        // started with.
        LinkedList clone = (LinkedList) listeners.clone();
        clone.add(listener);
        synchronized (this) {
            listeners = clone;
        }
    }

    // transfer modes -------------------------------------------------------------------------

    public synchronized void setAscii() throws FtpException {
        setRepresentationType(ASCII);
        // Choosing ASCII or binary explicitly turns auto mode off.
        autoMode = false;
    }

    public synchronized void setBinary() throws FtpException {
        setRepresentationType(BINARY);
        autoMode = false;
    }

    /** With {@code true} each file is sent in ASCII or binary by its MIME type; else binary. */
    public synchronized void setAuto(boolean auto) throws FtpException {
        if (auto) {
            // Keeps the current TYPE; each later transfer sets its own from the file name.
            autoMode = true;
            return;
        }
        setBinary();
    }

    public synchronized int getMode() {
        // In auto mode the per-file TYPE last sent is hidden behind AUTO.
        return autoMode ? AUTO : mode;
    }

    private void setRepresentationType(int type) throws FtpException {
        // Without an open connection only the field changes; connect sends it later.
        if (client != null && !client.isClosed()) {
            client.representationType(type == ASCII ? "A" : "I");
        }
        mode = type;
    }

    private void setModeForFile(String filename) throws FtpException {
        // A MIME type beginning with text gives ASCII and anything else binary; the map judges by
        // the name's extension only.
        String contentType = new MimetypesFileTypeMap().getContentType(filename);
        setRepresentationType(contentType.startsWith("text") ? ASCII : BINARY);
    }

    // connection -----------------------------------------------------------------------------

    public synchronized void connect() throws FtpException {
        if (client != null && !client.isClosed()) {
            // An open session is closed with QUIT first, so reconnecting starts from a fresh
            // client.
            disconnect();
        }
        ConnectionParameters params;
        // Without a proxy host the proxy user, password and type are not passed at all.
        if (proxyHostname == null) {
            params = new ConnectionParameters(hostname, port, timeout);
        } else {
            params = new ConnectionParameters(hostname, port, timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
        }
        debugLogger.fine("connecting to " + hostname + ":" + port);
        client = FtpsClient.open(params, debugLogger);
        // Settings made before connecting are pushed to the new client here.
        client.setUseEPSV(useEPSV);
        client.setUseEPRT(useEPRT);
        client.setAutoDetectIpv6(autoDetectIpv6);
        client.setConnectBeforeCommand(connectBeforeCommand);
        client.setPortAddress(portAddress);
        client.setNATAddress(natAddress);
        // Listeners hear of the connection before login, so a failed login still follows a
        // connected event.
        fireEvent(new FtpConnectedEvent(this, hostname));
        try {
            // Login, parser choice and TYPE run inside the try; if any fails the control
            // connection is closed and the error rethrown.
            client.login(username, password, null);
            selectFileParser();
            // Resends the stored TYPE so a mode chosen while disconnected takes effect.
            setRepresentationType(mode);
        } catch (FtpException e) {
            client.close();
            throw e;
        }
        // FEAT must be read before the MODE Z check below, which looks in its lines.
        loadFeatures();
        currentDir = getDir();
        // Reset so a new connection never assumes compression negotiated on an earlier one.
        compressionNegotiated = false;
        // MODE Z is sent only when requested and listed in FEAT; the flag is set only after
        // sendRequest returns.
        if (compression && isFeatureSupported("MODE Z")) {
            client.sendRequest("MODE Z");
            compressionNegotiated = true;
        }
    }

    public synchronized void disconnect() {
        FtpsClient client = this.client;
        // Nothing is fired when there is no open connection to close.
        if (client == null || client.isClosed()) {
            return;
        }
        // QUIT failures are swallowed so the socket is still closed and the event still fired.
        try {
            client.quit();
        } catch (Exception e) {
        }
        client.close();
        fireEvent(new FtpDisconnectedEvent(this, hostname));
    }

    /** True while the control connection is open and the server answers NOOP. */
    public synchronized boolean isConnected() {
        FtpsClient client = this.client;
        if (client == null || client.isClosed()) {
            return false;
        }
        try {
            // A NOOP round trip shows the server still answers; a failure fires a connection-lost
            // event and returns false.
            client.noop();
            return true;
        } catch (FtpException e) {
            fireEvent(new FtpConnectionLostEvent(this, hostname));
            return false;
        }
    }

    private void loadFeatures() {
        // Starts empty so a server without FEAT keeps no features from a former connection.
        features = new Vector();
        try {
            String reply = client.sendRequest("FEAT").toString();
            BufferedReader reader = new BufferedReader(new StringReader(reply));
            // Skips the opening line of the reply, e.g. 211-Features:.
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                // Stops at the closing line, three digits then a space such as 211 End; the
                // feature lines before it are trimmed and kept.
                if (line.length() > 3 && Character.isDigit(line.charAt(0)) && line.charAt(3) == ' ') {
                    break;
                }
                features.add(line.trim());
            }
        } catch (Exception e) {
            // no FEAT: no optional feature is used
        }
    }

    /** True when a FEAT line starts with the name; no feature has an empty name. */
    public boolean isFeatureSupported(String feature) {
        String wanted = feature.trim();
        if (wanted.length() == 0) {
            return false;
        }
        for (int i = 0; i < features.size(); i++) {
            // Case-insensitive prefix match, so MODE Z also matches a FEAT line that lists
            // parameters after it.
            if (features.get(i).toString().trim().toUpperCase().startsWith(wanted.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    private void selectFileParser() {
        // A parser set by the caller is never replaced.
        if (ftpFileParser != null) {
            return;
        }
        try {
            // The second word of the SYST reply names the system, e.g. 215 UNIX Type: L8 gives
            // UNIX and so a UnixParser.
            StringTokenizer st = new StringTokenizer(client.system());
            st.nextToken();
            String osName = st.nextToken();
            if (osName.equalsIgnoreCase("Windows_NT")) {
                ftpFileParser = new NTParser();
            } else if (osName.equalsIgnoreCase("VMS")) {
                ftpFileParser = new VMSParser();
            } else if (osName.equalsIgnoreCase("OS/400")) {
                ftpFileParser = new AS400Parser();
            } else if (osName.equalsIgnoreCase("MVS")) {
                ftpFileParser = new MvsParser();
            } else {
                ftpFileParser = new UnixParser();
            }
        } catch (Exception e) {
            // A failed SYST or a reply with fewer than two words also ends in a UnixParser.
            ftpFileParser = new UnixParser();
        }
    }

    public synchronized String issueCommand(String command) throws FtpException {
        Preconditions.checkNotNull(command);
        ensureConnected();
        // The event is fired before the command is sent; the whole reply comes back as text.
        fireEvent(new FtpCommandEvent(this, command));
        return client.sendRequest(command).toString();
    }

    /** Reads the next reply, e.g. the closing reply of a transfer started with {@link #issueCommand}. */
    public synchronized String readResponse() throws FtpException {
        ensureConnected();
        return client.readResponse().toString();
    }

    public void interrupt() {
        // Only sets the flag: running copies stop at their next block, tree walks and retries at
        // their next check, until reset clears it.
        interruptRequested = true;
    }

    public boolean interrupted() {
        return interruptRequested;
    }

    public void reset() {
        interruptRequested = false;
    }

    // directories ----------------------------------------------------------------------------

    public synchronized void setDir(String dir) throws FtpException {
        Preconditions.checkNotNull(dir);
        ensureConnected();
        client.changeWorkingDirectory(dir);
        // The path is asked back with PWD, so relative names and .. are resolved by the server.
        currentDir = getDir();
        fireEvent(new FtpChangeDirEvent(this, currentDir));
    }

    public synchronized void setDirUp() throws FtpException {
        ensureConnected();
        client.changeToParentDirectory();
        currentDir = getDir();
        fireEvent(new FtpChangeDirEvent(this, currentDir));
    }

    /** The working directory: the quoted path of the PWD reply. */
    public synchronized String getDir() throws FtpException {
        ensureConnected();
        String reply = client.printWorkingDirectory();
        // Takes the text between the first and last double quote and undoes doubled quotes, e.g.
        // 257 "/a""b" is current gives /a"b.
        int start = reply.indexOf('"');
        int end = reply.lastIndexOf('"');
        if (start < 0 || end <= start) {
            throw new FtpException("no directory in reply: " + reply);
        }
        return reply.substring(start + 1, end).replace("\"\"", "\"");
    }

    public synchronized void makeDir(String dir) throws FtpException {
        Preconditions.checkNotNull(dir);
        ensureConnected();
        client.makeDirectory(dir);
        // The event carries the working directory the name was relative to.
        fireEvent(new FtpCreateDirEvent(this, dir, currentDir));
    }

    /** Creates each missing directory of the path (absolute, or relative to the working directory). */
    public synchronized void makeDirRecursive(String dir) throws FtpException {
        String originalDir = currentDir;
        try {
            // An absolute path starts from the root; the leading slash itself yields no token.
            if (dir.startsWith("/")) {
                setDir("/");
            }
            makeRemoteDirs(dir);
        } finally {
            // The start directory is restored even when a step fails.
            setDir(originalDir);
        }
    }

    /** Enters each directory of the relative path, creating those that are missing. */
    private void makeRemoteDirs(String path) throws FtpException {
        // Slash and backslash both split the path and empty parts are skipped, so a//b\c gives a,
        // b and c.
        StringTokenizer st = new StringTokenizer(path, "/\\");
        while (st.hasMoreTokens()) {
            String folder = st.nextToken();
            try {
                // CWD is tried first; only when it fails is the folder made and then entered.
                setDir(folder);
            } catch (FtpException e) {
                makeDir(folder);
                setDir(folder);
            }
        }
    }

    public synchronized void deleteDir(String dir, boolean recursive) throws FtpException {
        Preconditions.checkNotNull(dir);
        ensureConnected();
        if (recursive) {
            String originalDir = currentDir;
            // Each entry is removed from inside the directory, recursing into subdirectories, so
            // the directory is empty before RMD.
            setDir(dir);
            try {
                Enumeration entries = getEntries();
                while (entries.hasMoreElements()) {
                    FtpFile file = (FtpFile) entries.nextElement();
                    if (file.isDirectory()) {
                        deleteDir(file.getFilename(), true);
                    } else {
                        deleteFile(file.getFilename());
                    }
                }
            } finally {
                // Returns to the start before RMD, so dir is resolved from where the caller was.
                setDir(originalDir);
            }
        }
        client.removeDirectory(dir);
        fireEvent(new FtpDeleteDirEvent(this, dir, currentDir));
    }

    public synchronized void deleteFile(String filename) throws FtpException {
        Preconditions.checkNotNull(filename);
        ensureConnected();
        client.delete(filename);
        fireEvent(new FtpDeleteFileEvent(this, filename, currentDir));
    }

    public synchronized void renameFile(String filename, String newName) throws FtpException {
        Preconditions.checkNotNull(filename);
        Preconditions.checkNotNull(newName);
        ensureConnected();
        client.rename(filename, newName);
        fireEvent(new FtpRenameFileEvent(this, filename, newName, currentDir));
    }

    /** True when the server lets the working directory be changed to the path. */
    public synchronized boolean isDirectory(String path) throws FtpException {
        ensureConnected();
        String originalDir = currentDir;
        try {
            // Probes with a bare CWD instead of setDir, so no event fires and currentDir stays as
            // it was.
            client.changeWorkingDirectory(path);
        } catch (FtpException e) {
            return false;
        }
        // Goes back to the cached directory only after a successful probe; a failed CWD never
        // moved the session.
        client.changeWorkingDirectory(originalDir);
        return true;
    }

    public synchronized long getFilesize(String path) throws FtpException {
        Preconditions.checkNotNull(path);
        ensureConnected();
        String reply = client.sendRequest("SIZE " + path).toString();
        StringTokenizer st = new StringTokenizer(reply);
        try {
            // The second word of the reply is the size, e.g. 213 4096 gives 4096; anything
            // unparsable throws the reply text.
            st.nextToken();
            return Long.parseLong(st.nextToken());
        } catch (Exception e) {
            throw new FtpException(reply);
        }
    }

    public synchronized Date getFileTimestamp(String path) throws FtpException {
        Preconditions.checkNotNull(path);
        ensureConnected();
        String reply = client.sendRequest("MDTM " + path).toString();
        StringTokenizer st = new StringTokenizer(reply);
        try {
            st.nextToken();
            String value = st.nextToken();
            // A fractional part after a dot is cut off before parsing with the 14-digit format in
            // the configured zone.
            int fraction = value.indexOf('.');
            return timestampFormat().parse(fraction > 0 ? value.substring(0, fraction) : value);
        } catch (Exception e) {
            throw new FtpException(reply);
        }
    }

    /** Sets the modification time with MFMT, or with the MDTM form some servers take instead. */
    public synchronized void setFileTimestamp(String path, Date date) throws FtpException {
        ensureConnected();
        String time = timestampFormat().format(date);
        try {
            // Any failure of MFMT makes it try the two-argument MDTM form; an error there goes to
            // the caller.
            client.sendRequest("MFMT " + time + " " + path);
        } catch (FtpException e) {
            client.sendRequest("MDTM " + time + " " + path);
        }
    }

    private SimpleDateFormat timestampFormat() {
        // A new instance per call, since SimpleDateFormat instances are not safe to share; its
        // zone follows setTimezone.
        SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT);
        sdf.setTimeZone(timeZone);
        return sdf;
    }

    // listings -------------------------------------------------------------------------------

    public synchronized String getDirListingAsString(String path) throws FtpException {
        Preconditions.checkNotNull(path);
        ensureConnected();
        // PASV or PORT has to be settled before each transfer command, LIST included.
        configureDataConnection();
        Vector lines = readListingLines(client.list(path));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            // Every line, the last included, ends with the platform line separator.
            sb.append(lines.elementAt(i)).append(System.lineSeparator());
        }
        return sb.toString();
    }

    /** The LIST entries as {@link FtpFile}s, read by the file parser (chosen from SYST unless set). */
    public synchronized Enumeration getDirListing(String path) throws FtpException {
        BufferedReader reader = new BufferedReader(new StringReader(getDirListingAsString(path)));
        Vector listing = new Vector();
        try {
            // Parsing needs a parser; connect picks one when none was set.
            Enumeration files = ftpFileParser.parse(reader);
            while (files.hasMoreElements()) {
                listing.addElement(files.nextElement());
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        // Listeners get their own enumeration, so the one returned is still unread.
        fireEvent(new FtpListingEvent(this, listing.elements()));
        return listing.elements();
    }

    public synchronized Enumeration getDirListing() throws FtpException {
        return getDirListing("");
    }

    public synchronized Enumeration getNameListing(String path) throws FtpException {
        Preconditions.checkNotNull(path);
        ensureConnected();
        configureDataConnection();
        Vector names = new Vector();
        Vector lines = readListingLines(client.nameList(path));
        for (int i = 0; i < lines.size(); i++) {
            String name = lines.elementAt(i).toString();
            int slash = name.lastIndexOf('/');
            // Keeps only the part after the last slash, e.g. pub/data/a.txt gives a.txt; empty
            // names, . and .. are dropped.
            name = slash >= 0 ? name.substring(slash + 1) : name;
            if (name.length() > 0 && !name.equals(".") && !name.equals("..")) {
                names.add(name);
            }
        }
        return names.elements();
    }

    public synchronized Enumeration getNameListing() throws FtpException {
        return getNameListing("");
    }

    /**
     * The entries of the working directory for tree walks: the NLST names, each marked a directory
     * when CWD into it succeeds. Unlike {@link #getDirListing()} it needs no listing parser.
     */
    private Enumeration getEntries() throws FtpException {
        Vector entries = new Vector();
        Enumeration names = getNameListing();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            FtpFile file = new FtpFile(name, name, ftpFileParser);
            // Each name costs two CWD round trips when it is a directory and one when it is not.
            file.setDirectory(isDirectory(name));
            entries.add(file);
        }
        return entries.elements();
    }

    private Vector readListingLines(Socket dataSocket) throws FtpException {
        BufferedReader in = null;
        try {
            // Lines are decoded with the wire encoding when set, else the platform default, after
            // inflation when MODE Z is on.
            Charset charset = wireEncoding != null && wireEncoding.length() > 0 ? Charset.forName(wireEncoding) : Charset.defaultCharset();
            in = new BufferedReader(new InputStreamReader(getDataInputStream(dataSocket), charset));
            Vector lines = new Vector();
            for (String line; (line = in.readLine()) != null; ) {
                lines.addElement(line);
            }
            return lines;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            // Runs also on failure: reader and socket are closed before the closing reply is read,
            // keeping replies in step with commands.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(dataSocket);
            readPendingResponse();
        }
    }

    // downloads ------------------------------------------------------------------------------

    public synchronized File download(String remoteFilename) throws FtpException {
        return download(remoteFilename, remoteFilename);
    }

    public synchronized File download(String localFilename, String remoteFilename) throws FtpException {
        File file = new File(localFilename);
        // Relative local names resolve against the local directory, not the process directory.
        if (!file.isAbsolute()) {
            file = new File(getLocalDir(), localFilename);
        }
        // Opened without append, so an existing local file is overwritten.
        OutputStream out = openFile(file, false);
        try {
            currentFile = file;
            transferDownload(out, remoteFilename, 0L);
        } catch (FtpException e) {
            IoUtils.closeQuietly(out);
            // A failed download that wrote nothing leaves no empty file behind; partial files
            // stay.
            if (file.length() == 0L) {
                file.delete();
            }
            throw e;
        } finally {
            IoUtils.closeQuietly(out);
            currentFile = null;
        }
        // The remote time is copied only after success, with one MDTM.
        if (preserveDownloadTimestamp) {
            file.setLastModified(getFileTimestamp(remoteFilename).getTime());
        }
        return file;
    }

    /** Downloads the remote file from the offset on (REST), writing to the stream. */
    public synchronized void resumeDownload(OutputStream out, String remoteFilename, long offset) throws FtpException {
        // The caller's stream is used as is; currentFile stays null, so events carry an empty or
        // null local path.
        transferDownload(out, remoteFilename, offset);
    }

    public synchronized File makeLocalDir(String dir) {
        Preconditions.checkNotNull(dir);
        File newDir = new File(getLocalDir(), dir);
        if (!newDir.exists()) {
            // An existing directory is reused; the File is returned whether or not mkdirs
            // succeeded.
            newDir.mkdirs();
        }
        return newDir;
    }

    /** Downloads the remote directory into a local directory of the same name, recursively. */
    public synchronized void downloadDir(String remotePath) throws FtpException {
        Preconditions.checkNotNull(remotePath);
        ensureConnected();
        String originalDir = currentDir;
        File originalLocalDir = getLocalDir();
        setDir(remotePath);
        try {
            // The local directory takes the last name of the remote path, e.g. pub/data gives data
            // under the current local directory.
            setLocalDir(makeLocalDir(new File(remotePath).getName()));
            Enumeration entries = getEntries();
            // An interrupt ends the walk between files without an error.
            while (entries.hasMoreElements() && !interrupted()) {
                FtpFile file = (FtpFile) entries.nextElement();
                if (file.isDirectory()) {
                    // Subdirectories recurse by relative name, each getting its own local folder
                    // under this one.
                    downloadDir(file.getFilename());
                } else {
                    download(file.getFilename());
                }
            }
        } finally {
            // Both working directories are restored even after a failure.
            setDir(originalDir);
            setLocalDir(originalLocalDir);
        }
    }

    /**
     * Downloads a directory tree, trying again up to {@code tries} times; with more than one
     * thread the files are shared out to that many worker connections.
     */
    public synchronized void downloadDir(String remotePath, int tries, boolean compare, int threads) throws FtpException {
        if (threads < 0) {
            throw new FtpException("invalid number of threads: " + threads);
        }
        String startDir = currentDir;
        // Attempts repeat until success: with tries 2 there are up to three, numbered 0, 1 and 2.
        for (int i = 0; ; i++) {
            try {
                if (threads <= 1) {
                    downloadDir(remotePath);
                } else {
                    downloadDirParallel(remotePath, compare, threads);
                }
                return;
            } catch (FtpException e) {
                // Workers of a failed parallel attempt are cancelled before any retry.
                abortDownloadThreads();
                if (i >= tries || interrupted()) {
                    throw e;
                }
                // A retry reconnects from scratch and returns to the directory the call started
                // in.
                connect();
                setDir(startDir);
            }
        }
    }

    private void downloadDirParallel(String remotePath, boolean compare, int threads) throws FtpException {
        String originalDir = currentDir;
        File originalLocalDir = getLocalDir();
        setDir(remotePath);
        // The absolute root from PWD; collected paths and workers build on it.
        String remoteRoot = currentDir;
        File localRoot = makeLocalDir(new File(remotePath).getName());
        Vector files = new Vector();
        try {
            // The tree is walked on this connection first, and both directories are restored
            // before any worker starts.
            collectRemoteFiles(remoteRoot, localRoot, files);
        } finally {
            setDir(originalDir);
            setLocalDir(originalLocalDir);
        }
        // Files are dealt round robin, so with five files and two threads the workers get three
        // and two.
        Vector[] assignments = deal(files, threads);
        downloadItems.clear();
        downloadItemsByName.clear();
        for (int i = 0; i < assignments.length; i++) {
            // Empty shares start no worker, e.g. one file and three threads start one.
            if (assignments[i].size() > 0) {
                Ftp$FtpDownloadItem item = new Ftp$FtpDownloadItem(this, this, assignments[i], compare, remoteRoot, localRoot, null);
                downloadItems.add(item);
                for (int y = 0; y < assignments[i].size(); y++) {
                    // Indexed by full remote path, the key abortDownloadThread expects.
                    downloadItemsByName.put(assignments[i].get(y).toString(), item);
                }
            }
        }
        for (int i = 0; i < downloadItems.size(); i++) {
            ((Thread) downloadItems.get(i)).start();
        }
        String error = null;
        // All workers are joined before any error is raised; when several fail, the message of the
        // last in list order is thrown.
        for (int i = 0; i < downloadItems.size(); i++) {
            Ftp$FtpDownloadItem item = (Ftp$FtpDownloadItem) downloadItems.get(i);
            join(item);
            if (item.error()) {
                error = item.getErrorMessage();
            }
        }
        if (error != null) {
            throw new FtpException(error);
        }
    }

    /** Lists the remote files under the working directory as full paths, making the local directories on the way. */
    private void collectRemoteFiles(String remoteDir, File localDir, Vector files) throws FtpException {
        // The local tree is made during the walk, so empty remote directories appear locally too.
        localDir.mkdirs();
        Enumeration entries = getEntries();
        while (entries.hasMoreElements()) {
            FtpFile file = (FtpFile) entries.nextElement();
            // Joins without doubling the slash: / and a give /a, /pub and a give /pub/a.
            String path = remoteDir.endsWith("/") ? remoteDir + file.getFilename() : remoteDir + "/" + file.getFilename();
            if (file.isDirectory()) {
                setDir(file.getFilename());
                collectRemoteFiles(path, new File(localDir, file.getFilename()), files);
                // Returns by absolute path, so the walk is back in remoteDir for the next entry.
                setDir(remoteDir);
            } else {
                files.add(path);
            }
        }
    }

    public void abortDownloadThreads() {
        // Cancels every worker of the last parallel download; the list stays until the next one
        // begins.
        for (int i = 0; i < downloadItems.size(); i++) {
            ((Ftp$FtpDownloadItem) downloadItems.get(i)).cancelTransfer();
        }
    }

    public void abortDownloadThread(String filename) {
        // Paths that no worker holds are ignored.
        Ftp$FtpDownloadItem item = downloadItemsByName.get(filename);
        if (item != null) {
            item.interruptTransfer();
        }
    }

    private void transferDownload(OutputStream out, String remoteFilename, long offset) throws FtpException {
        ensureConnected();
        if (autoMode) {
            // Auto mode sends TYPE for this file before anything else.
            setModeForFile(remoteFilename);
        }
        long fileSize = 0L;
        try {
            // SIZE only feeds the progress total; by default its failure leaves the total at 0 and
            // the download goes on.
            fileSize = getFilesize(remoteFilename);
        } catch (FtpException e) {
            if (errorOnSizeCommand) {
                throw e;
            }
        }
        configureDataConnection();
        // REST is sent only for a positive offset and must come right before RETR.
        if (offset > 0L) {
            client.restart(Long.toString(offset));
        }
        Socket socket = client.retrieve(remoteFilename);
        try {
            long start = System.currentTimeMillis();
            // Progress positions start at the offset, so a resume from 1000 reports 1000 plus the
            // bytes copied.
            long total = transmit(getDataInputStream(socket), out, remoteFilename, FtpProgressEvent.DOWNLOAD, fileSize, offset);
            String localPath = currentFile != null ? currentFile.getAbsolutePath() : "";
            fireEvent(new FtpDownloadEvent(this, remoteFilename, currentDir, localPath, total, System.currentTimeMillis() - start));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            // Closing the data socket before reading the closing reply, also on failure, keeps the
            // control replies in order.
            IoUtils.closeQuietly(socket);
            readPendingResponse();
        }
    }

    // uploads --------------------------------------------------------------------------------

    public synchronized void upload(File localFile, boolean append) throws FtpException {
        upload(localFile, localFile.getName(), append);
    }

    public synchronized void upload(File localFile, String remoteFilename, boolean append) throws FtpException {
        InputStream in = openInputStream(localFile);
        try {
            currentFile = localFile;
            // The local file length is the progress total; stream uploads pass -1 for unknown.
            uploadStream(in, remoteFilename, append, localFile.length(), 0L, false);
        } finally {
            IoUtils.closeQuietly(in);
            currentFile = null;
        }
        if (preserveUploadTimestamp) {
            try {
                // A failure to set the remote time is only logged, so the upload still counts as
                // done.
                setFileTimestamp(remoteFilename, new Date(localFile.lastModified()));
            } catch (FtpException e) {
                debugLogger.fine("timestamp of " + remoteFilename + " not set: " + e.getMessage());
            }
        }
    }

    /** Uploads under the name plus the suffix, then replaces the remote file by it; no suffix uploads directly. */
    public synchronized void upload(String suffix, File localFile) throws FtpException {
        if (suffix == null || suffix.length() == 0) {
            upload(localFile, false);
            return;
        }
        // E.g. a.txt with suffix .part is stored as a.txt.part, then the old a.txt is deleted and
        // the temp file renamed over it.
        String tempFilename = localFile.getName() + suffix;
        upload(localFile, tempFilename, false);
        // An interrupted upload keeps its temp name, so a partial file never replaces the target.
        if (!interruptRequested) {
            try {
                // Delete fails when no old file exists; that failure is ignored.
                deleteFile(localFile.getName());
            } catch (FtpException e) {
            }
            renameFile(tempFilename, localFile.getName());
        }
    }

    public synchronized void upload(InputStream in, String remoteFilename, boolean append) throws FtpException {
        uploadStream(in, remoteFilename, append, -1L, 0L, false);
    }

    /** Writes the stream into the remote file from the offset on (REST + STOR). */
    public synchronized void resumeUpload(InputStream in, String remoteFilename, long offset) throws FtpException {
        uploadStream(in, remoteFilename, false, -1L, offset, false);
    }

    /** Stores the stream under a name the server chooses (STOU) and returns that name. */
    public synchronized String uploadUnique(InputStream in, String remoteFilename) throws FtpException {
        return uploadStream(in, remoteFilename, false, -1L, 0L, true);
    }

    public synchronized void uploadDir(File localDirectory, String suffix) throws FtpException {
        Preconditions.checkNotNull(localDirectory);
        Preconditions.checkArgument(localDirectory.isDirectory(), "not a directory: " + localDirectory);
        String originalDir = currentDir;
        File originalLocalDir = getLocalDir();
        // Enters the remote folder named after the local one, creating missing parts on the way.
        makeRemoteDirs(localDirectory.getName());
        setLocalDir(localDirectory);
        try {
            File[] files = localDirectory.listFiles();
            // listFiles returns null on an I/O error, which uploads nothing; an interrupt stops
            // between entries.
            for (int i = 0; files != null && i < files.length && !interrupted(); i++) {
                if (files[i].isFile()) {
                    upload(suffix, files[i]);
                } else if (files[i].isDirectory()) {
                    uploadDir(files[i], suffix);
                }
            }
        } finally {
            // Going back to the start undoes the entry made by makeRemoteDirs, also after a
            // failure.
            setDir(originalDir);
            setLocalDir(originalLocalDir);
        }
    }

    /**
     * Uploads a directory tree, trying again up to {@code tries} times; with more than one thread
     * the files are shared out to that many worker connections.
     */
    public synchronized void uploadDir(File localDirectory, int tries, boolean compare, String suffix, int threads) throws FtpException {
        if (threads < 0) {
            throw new FtpException("invalid number of threads: " + threads);
        }
        String startDir = currentDir;
        // Same retry rule as downloadDir: at most tries plus one attempts, reconnecting between
        // them.
        for (int i = 0; ; i++) {
            try {
                if (threads <= 1) {
                    uploadDir(localDirectory, suffix);
                } else {
                    uploadDirParallel(localDirectory, compare, suffix, threads);
                }
                return;
            } catch (FtpException e) {
                abortUploadThreads();
                if (i >= tries || interrupted()) {
                    throw e;
                }
                connect();
                setDir(startDir);
            }
        }
    }

    private void uploadDirParallel(File localDirectory, boolean compare, String suffix, int threads) throws FtpException {
        String originalDir = currentDir;
        // Only the remote root is made here; remoteRoot is its absolute path from PWD.
        makeRemoteDirs(localDirectory.getName());
        String remoteRoot = currentDir;
        Vector files = new Vector();
        // Local paths of all files, with subdirectories flattened into one list.
        collectLocalFiles(localDirectory, files);
        setDir(originalDir);
        Vector[] assignments = deal(files, threads);
        uploadItems.clear();
        uploadItemsByName.clear();
        for (int i = 0; i < assignments.length; i++) {
            if (assignments[i].size() > 0) {
                Ftp$FtpUploadItem item = new Ftp$FtpUploadItem(this, this, suffix, assignments[i], remoteRoot, localDirectory, compare, null);
                uploadItems.add(item);
                for (int y = 0; y < assignments[i].size(); y++) {
                    // Indexed by local path string, the key abortUploadThread expects.
                    uploadItemsByName.put(assignments[i].get(y).toString(), item);
                }
            }
        }
        for (int i = 0; i < uploadItems.size(); i++) {
            ((Thread) uploadItems.get(i)).start();
        }
        String error = null;
        // Joined like downloads; the last failing worker's message is thrown.
        for (int i = 0; i < uploadItems.size(); i++) {
            Ftp$FtpUploadItem item = (Ftp$FtpUploadItem) uploadItems.get(i);
            join(item);
            if (item.error()) {
                error = item.getErrorMessage();
            }
        }
        if (error != null) {
            throw new FtpException(error);
        }
    }

    private static void collectLocalFiles(File dir, Vector files) {
        File[] entries = dir.listFiles();
        for (int i = 0; entries != null && i < entries.length; i++) {
            // Only files are collected; directories are recursed, and one that cannot be listed
            // adds nothing.
            if (entries[i].isDirectory()) {
                collectLocalFiles(entries[i], files);
            } else {
                files.add(entries[i].getPath());
            }
        }
    }

    public void abortUploadThreads() {
        for (int i = 0; i < uploadItems.size(); i++) {
            ((Ftp$FtpUploadItem) uploadItems.get(i)).cancelTransfer();
        }
    }

    public void abortUploadThread(String filename) {
        Ftp$FtpUploadItem item = uploadItemsByName.get(filename);
        if (item != null) {
            item.interruptTransfer();
        }
    }

    private String uploadStream(InputStream in, String remoteFilename, boolean append, long size, long offset, boolean unique) throws FtpException {
        ensureConnected();
        if (autoMode) {
            setModeForFile(remoteFilename);
        }
        Socket socket = null;
        try {
            // The data connection is set up first; STOU ignores the offset and the append flag.
            configureDataConnection();
            if (unique) {
                socket = client.storeUnique(remoteFilename);
            } else {
                // REST precedes STOR or APPE only for a positive offset.
                if (offset > 0L) {
                    client.restart(Long.toString(offset));
                }
                socket = append ? client.append(remoteFilename) : client.store(remoteFilename);
            }
            // For STOU the stored name is taken from the reply that opened the transfer.
            String name = unique ? uniqueName(client.getLastResponse().toString(), remoteFilename) : remoteFilename;
            OutputStream out = getDataOutputStream(socket);
            long start = System.currentTimeMillis();
            long total = transmit(in, out, name, FtpProgressEvent.UPLOAD, size, offset);
            out.flush();
            // finish writes the deflate trailer, which flush alone does not, before the socket is
            // closed.
            if (out instanceof DeflaterOutputStream) {
                ((DeflaterOutputStream) out).finish();
            }
            String localPath = currentFile != null ? currentFile.getAbsolutePath() : "";
            fireEvent(new FtpUploadEvent(this, name, currentDir, localPath, total, System.currentTimeMillis() - start));
            return name;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            IoUtils.closeQuietly(socket);
            // The closing reply is read only when a transfer was opened; a failure before that
            // leaves no reply owed.
            if (socket != null) {
                readPendingResponse();
            }
        }
    }

    /** The stored name in a STOU reply: the token holding the requested name, else the last token. */
    private static String uniqueName(String reply, String requested) {
        String last = "";
        StringTokenizer st = new StringTokenizer(reply);
        while (st.hasMoreTokens()) {
            last = st.nextToken();
            // E.g. reply 150 FILE: rep.7 for rep gives rep.7; with no match, or an empty request,
            // the last word is used.
            if (requested != null && requested.length() > 0 && last.indexOf(requested) >= 0) {
                break;
            }
        }
        // A trailing period is dropped, so stored as data.3. gives data.3.
        return last.endsWith(".") ? last.substring(0, last.length() - 1) : last;
    }

    /** Checks a file against the server's XCRC checksum of the remote file. */
    public synchronized boolean checksum(File file, String remoteName) throws FtpException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            // The whole local file is read and its CRC32 kept as hex before the server is asked.
            String local = Long.toHexString(new CRCComputer().compute(in, file.length()));
            if (!isFeatureSupported(CHECKSUM_FEATURE)) {
                throw new FtpException("the server has no " + CHECKSUM_FEATURE);
            }
            StringTokenizer st = new StringTokenizer(client.sendRequest(CHECKSUM_FEATURE + " " + remoteName).toString());
            st.nextToken();
            // Both sides are compared as numbers, so 0000ABCD equals abcd.
            return Long.parseLong(st.nextToken(), 16) == Long.parseLong(local, 16);
        } catch (IOException | NumberFormatException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    // data connection and streams ------------------------------------------------------------

    private void configureDataConnection() throws FtpException {
        if (passive) {
            // Passive setup tells the client whether a proxy host is set; active mode offers the
            // configured port range.
            client.passive(proxyHostname != null);
        } else {
            client.dataPort(dataPortRange);
        }
    }

    private void readPendingResponse() {
        Response response = client.getLastResponse();
        // Only a preliminary 1xx reply means the closing reply is still owed; read errors are
        // logged, not thrown.
        if (response != null && response.isPreliminary()) {
            try {
                client.readResponse();
            } catch (FtpException e) {
                debugLogger.fine(e.getMessage());
            }
        }
    }

    private InputStream getDataInputStream(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        // Inflation applies only when MODE Z was accepted at connect.
        return compressionNegotiated ? new InflaterInputStream(in) : in;
    }

    private OutputStream getDataOutputStream(Socket socket) throws IOException {
        OutputStream out = socket.getOutputStream();
        return compressionNegotiated ? new DeflaterOutputStream(out) : out;
    }

    /**
     * Copies the data in blocks, firing progress events. In ASCII mode, lines end in CRLF on the wire
     * and in the platform's separator on disk, and text is re-encoded when a wire encoding is set.
     */
    private long transmit(InputStream in, OutputStream out, String name, int direction, long size, long offset) throws IOException {
        if (mode == ASCII) {
            // ASCII mode reads the whole input into memory before any byte is sent.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            in.transferTo(buffer);
            Charset wire = wireEncoding != null && wireEncoding.length() > 0 ? Charset.forName(wireEncoding) : Charset.defaultCharset();
            String text;
            if (direction == FtpProgressEvent.DOWNLOAD) {
                // Download: decode with the wire charset, turn CRLF into LF and LF into the
                // platform separator, then encode in the default charset; a\r\nb becomes a\nb
                // where the separator is LF.
                text = new String(buffer.toByteArray(), wire).replace("\r\n", "\n").replace("\n", System.lineSeparator());
                in = new java.io.ByteArrayInputStream(text.getBytes(Charset.defaultCharset()));
            } else {
                // Upload: decode in the default charset and make every line end CRLF, bare LF and
                // CRLF alike, then encode in the wire charset.
                text = new String(buffer.toByteArray(), Charset.defaultCharset()).replace("\r\n", "\n").replace("\n", "\r\n");
                in = new java.io.ByteArrayInputStream(text.getBytes(wire));
            }
        }
        byte[] block = new byte[blockTransferSize];
        long total = 0L;
        int n;
        // An interrupt ends the copy early and returns the bytes so far without an error.
        while (!interruptRequested && (n = in.read(block)) != -1) {
            out.write(block, 0, n);
            // The total counts bytes written, which in ASCII mode are the converted bytes rather
            // than the source length.
            total += n;
            // Events are built only when someone listens; positions add the resume offset to the
            // bytes copied.
            if (!listeners.isEmpty()) {
                fireEvent(new FtpProgressEvent(this, name, currentDir, currentFile != null ? currentFile.getAbsolutePath() : null,
                        direction, offset + total, n, size));
            }
        }
        out.flush();
        return total;
    }

    // helpers --------------------------------------------------------------------------------

    protected void fireEvent(FtpEvent event) {
        // Iterates the list as it was when read; listeners added meanwhile go into a new copy.
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            event.accept((FtpListener) it.next());
        }
    }

    private void ensureConnected() {
        if (client == null || client.isClosed()) {
            // Unchecked, unlike the FtpException of failed commands.
            throw new IllegalStateException("not connected to " + hostname);
        }
    }

    private static Vector[] deal(Vector files, int threads) {
        Vector[] assignments = new Vector[threads];
        for (int i = 0; i < threads; i++) {
            assignments[i] = new Vector();
        }
        for (int i = 0; i < files.size(); i++) {
            // File i goes to worker i mod threads; threads is at least 2 here, since one or fewer
            // takes the sequential path.
            assignments[i % threads].add(files.get(i));
        }
        return assignments;
    }

    private static void join(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the caller moves on without waiting further
            // for this thread.
            Thread.currentThread().interrupt();
        }
    }

    private static InputStream openInputStream(File file) throws FtpException {
        try {
            return Files.newInputStream(file.toPath());
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private static OutputStream openFile(File file, boolean append) throws FtpException {
        try {
            return new FileOutputStream(file, append);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }
}
