/*
 * Copies files and directory trees to and from a remote host with the SCP protocol, running one
 * scp command per transfer. Each public transfer calls exec, which opens a fresh session channel
 * on the connection made by open, runs the formatted command and wraps the channel in an Exchange.
 * The send and receive helpers share that Exchange's streams and acknowledgement calls. Uploads
 * send a control line for each file or directory and wait for a status byte after each one.
 * Downloads read control lines, mirror them into local files and directories, and answer each with
 * a zero byte. open must run before any transfer.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.protocol.marshaling.CommandLine;
import com.elrorio.inet.scp.protocol.marshaling.CommandOption;
import com.elrorio.inet.scp.protocol.marshaling.ControlLineCodec;
import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.TimeMessage;
import com.elrorio.inet.sftp.FileService;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionChannelConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnector;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.ChannelInputStream;
import com.elrorio.util.address.channel.ChannelOutputStream;
import com.elrorio.util.unixls.PosixFilePermissions;
import com.elrorio.util.unixls.PosixFilePermissionsFormat;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SCP over one SSH session: each job runs <code>scp -t</code> (upload) or <code>scp -f</code> (download) with
 * <code>-r</code>, <code>-p</code>, <code>-d</code> on its own session channel and speaks the C, D, E and T control
 * lines with their 0/1/2 acknowledgements. The command line is written here: CommandLineFormat's words are emptied.
 */
public class ScpFileService implements FileService {

    /**
     * Used when no permissions are given, and in writeDirectory for every entry below the top
     * directory, whatever its local permissions.
     */
    private static final String DEFAULT_FILE_MODE = "0644";
    private static final String DEFAULT_DIRECTORY_MODE = "0755";

    private final SessionConnector connector;
    private final int bufferSize;
    private final Logger logger;
    private final ControlLineCodec codec;

    /**
     * Set by open and cleared by close; exec reads it once and fails with "Not connected" when it
     * is null.
     */
    private volatile SessionConnection connection;
    /**
     * Written by cancelTransferOperation, possibly from another thread, and read before each data
     * chunk by sendFile and receiveData; exec clears it when a transfer starts.
     */
    private volatile boolean cancelled;

    /**
     * bufferSize sizes both the copy buffer of each transfer and the output buffer of each
     * Exchange.
     */
    public ScpFileService(SessionConnector connector, int bufferSize, Logger logger) {
        Preconditions.checkNotNull(connector);
        this.connector = connector;
        this.bufferSize = bufferSize;
        Preconditions.checkNotNull(logger);
        this.logger = logger;
        this.codec = new ControlLineCodec();
    }

    public SessionConnection sessionConnection() {
        return connection;
    }

    @Override
    public void open(Long timeout) throws Exception {
        // The timeout argument is not used here.
        connection = connector.connect();
    }

    @Override
    public void close() {
        // The field is copied and cleared before closing, so a second close or a concurrent isOpen
        // sees null rather than the connection being closed.
        SessionConnection c = connection;
        connection = null;
        if (c != null) {
            c.close();
        }
    }

    @Override
    public boolean isOpen() {
        SessionConnection c = connection;
        return c != null && !c.closed();
    }

    @Override
    public void cancelTransferOperation() {
        // Only sets the flag, so the running transfer fails with "Transfer cancelled" at its next
        // chunk; since exec clears the flag, a cancel made before a transfer starts does not
        // affect it.
        cancelled = true;
    }

    @Override
    public Long readFile(String remoteFile, OutputStream output, boolean preserveAttributes, TransferListener listener)
            throws OperationException {
        // Without -r a single file is expected: an optional T line, then one C line; a D or E
        // line, or end of stream, fails with "Not a file".
        try (Exchange x = exec(new CommandLine(remoteFile, CommandOption.READ, preserve(preserveAttributes)))) {
            // The first zero byte tells the remote source to start sending control lines.
            codec.writeAck(x.out);
            Long modificationTime = null;
            for (;;) {
                Message message = x.next();
                if (message instanceof TimeMessage) {
                    // T carries seconds, e.g. 1500 becomes 1500000 ms, which is the value
                    // returned; the ack asks for the next line.
                    modificationTime = ((TimeMessage) message).modificationTime * 1000L;
                    codec.writeAck(x.out);
                } else if (message instanceof FileMessage) {
                    receiveData(x, (FileMessage) message, output, listener);
                    // receiveData acks the C line itself; null is returned when no T line came
                    // before it.
                    return modificationTime;
                } else {
                    throw new ScpException("Not a file: " + remoteFile);
                }
            }
        } catch (Exception e) {
            throw operationException(e);
        }
    }

    @Override
    public void readFiles(String remotePattern, File localDir, boolean preserveAttributes, TransferListener listener)
            throws OperationException {
        // Same as readDirectory but without -r; sink writes each C line it receives into localDir.
        sink(new CommandLine(remotePattern, CommandOption.READ, preserve(preserveAttributes)), localDir, preserveAttributes, listener);
    }

    @Override
    public void readDirectory(String remoteDir, File localDir, boolean preserveAttributes, TransferListener listener)
            throws OperationException {
        sink(new CommandLine(remoteDir, CommandOption.READ, CommandOption.RECURSIVE, preserve(preserveAttributes)),
             localDir, preserveAttributes, listener);
    }

    @Override
    public void writeFile(InputStream input, String remoteDir, String fileName, long length, PosixFilePermissions permissions,
                          Long lastModified, TransferListener listener) throws OperationException {
        // -p is requested only when a modification time is given, which is exactly when sendFile
        // sends a T line.
        try (Exchange x = exec(new CommandLine(remoteDir, CommandOption.WRITE, preserve(lastModified != null)))) {
            // The remote sink answers with a status byte once it is ready; a nonzero one ends the
            // transfer with its message.
            x.ack();
            sendFile(x, input, fileName, length, mode(permissions, DEFAULT_FILE_MODE), lastModified, listener);
        } catch (Exception e) {
            throw operationException(e);
        }
    }

    @Override
    public void writeDirectory(File localDir, String remoteDir, String remoteName, PosixFilePermissions permissions,
                               boolean preserveAttributes, TransferListener listener) throws OperationException {
        // -d asks the remote side to require remoteDir to be a directory; the uploaded tree
        // arrives under it as remoteName.
        try (Exchange x = exec(new CommandLine(remoteDir, CommandOption.WRITE, CommandOption.RECURSIVE,
                                               CommandOption.TARGET_DIRECTORY, preserve(preserveAttributes)))) {
            x.ack();
            sendDirectory(x, localDir, remoteName, mode(permissions, DEFAULT_DIRECTORY_MODE), preserveAttributes, listener);
        } catch (Exception e) {
            throw operationException(e);
        }
    }

    /**
     * Sends T (when preserving), D, then each child in sorted order, recursing into
     * subdirectories, then E. Each line waits for its ack through send, so the first refusal stops
     * the walk with ScpException. Only the top directory gets the caller's mode; nested
     * directories and files get the defaults.
     */
    private void sendDirectory(Exchange x, File dir, String name, String mode, boolean preserveAttributes,
                               TransferListener listener) throws IOException {
        if (preserveAttributes) {
            // Both access and modification time are sent as the directory's modified time in
            // seconds, e.g. 1500999 ms becomes 1500.
            x.send(new TimeMessage(dir.lastModified() / 1000L, dir.lastModified() / 1000L));
        }
        x.send(new DirectoryMessage(name, mode));
        File[] children = dir.listFiles();
        // listFiles gives null when dir cannot be listed; that aborts the whole upload instead of
        // sending an empty directory.
        if (children == null) {
            throw new IOException("Cannot list " + dir);
        }
        // Sorting fixes the send order, since listFiles guarantees none.
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                sendDirectory(x, child, child.getName(), DEFAULT_DIRECTORY_MODE, preserveAttributes, listener);
            } else {
                try (InputStream in = new FileInputStream(child)) {
                    sendFile(x, in, child.getName(), child.length(), DEFAULT_FILE_MODE,
                             preserveAttributes ? child.lastModified() : null, listener);
                }
            }
        }
        x.send(new EndDirectoryMessage());
    }

    /**
     * The length in the C line is binding: exactly that many bytes are read from input and sent,
     * input that ends early fails with EOFException, and any extra input is left unread. With
     * length 10 and bufferSize 4 the chunks are 4, 4 and 2.
     */
    private void sendFile(Exchange x, InputStream input, String name, long length, String mode, Long lastModified,
                          TransferListener listener) throws IOException {
        if (lastModified != null) {
            x.send(new TimeMessage(lastModified / 1000L, lastModified / 1000L));
        }
        x.send(new FileMessage(name, mode, length));
        // Called only after the remote has accepted the C line; onTransferProgress receives the
        // running total, not the chunk size.
        listener.onTransferStarted(name, length);
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        while (total < length) {
            // Checked before every chunk, so a cancel stops the data with ScpException, and
            // closing the Exchange closes the channel.
            assertNotCancelled();
            int count = input.read(buffer, 0, (int) Math.min(buffer.length, length - total));
            if (count < 0) {
                throw new EOFException("Input ended after " + total + " of " + length + " bytes: " + name);
            }
            x.out.write(buffer, 0, count);
            total += count;
            listener.onTransferProgress(total);
        }
        // The trailing zero byte tells the sink that the data ended without error; x.ack then
        // waits for the sink's status byte for this file.
        codec.writeAck(x.out);
        x.ack();
        listener.onTransferCompleted(total);
    }

    /**
     * Download side shared by readFiles and readDirectory: reads control lines until end of stream
     * and mirrors them under localDir. current is the directory files go into; D pushes it and
     * descends, and E pops back. A pending T line applies only to the very next D or C line. Every
     * line is acked at the bottom of the loop, except C, whose acks receiveData sends.
     */
    private void sink(CommandLine commandLine, File localDir, boolean preserveAttributes, TransferListener listener)
            throws OperationException {
        try (Exchange x = exec(commandLine)) {
            codec.writeAck(x.out);
            Deque<File> directories = new ArrayDeque<File>();
            // Runs parallel to directories: each entry holds the T time of the directory entered,
            // or -1 when no T line came before its D line.
            Deque<Long> directoryTimes = new ArrayDeque<Long>();
            File current = localDir;
            Long time = null;
            for (Message message; (message = x.next()) != null; ) {
                if (message instanceof TimeMessage) {
                    time = ((TimeMessage) message).modificationTime * 1000L;
                } else if (message instanceof DirectoryMessage) {
                    // checkName keeps remote names from reaching outside current; "..", "." and
                    // "a/b" are refused.
                    File dir = new File(current, checkName(((DirectoryMessage) message).directoryName));
                    // An existing directory is reused; otherwise mkdirs creates it.
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("Cannot create directory " + dir);
                    }
                    directories.push(current);
                    directoryTimes.push(time != null ? time : -1L);
                    current = dir;
                } else if (message instanceof EndDirectoryMessage) {
                    if (directories.isEmpty()) {
                        throw new ScpException("Unbalanced end of directory");
                    }
                    // A directory's time is set when it is left, after its contents were written,
                    // because creating files inside a directory changes its modification time.
                    long dirTime = directoryTimes.pop();
                    if (preserveAttributes && dirTime >= 0) {
                        current.setLastModified(dirTime);
                    }
                    current = directories.pop();
                } else {
                    // Any message other than T, D or E is taken as a C line.
                    File file = new File(current, checkName(((FileMessage) message).fileName));
                    // An existing local file of that name is overwritten.
                    try (OutputStream out = new FileOutputStream(file)) {
                        receiveData(x, (FileMessage) message, out, listener);
                    }
                    if (preserveAttributes && time != null) {
                        file.setLastModified(time);
                    }
                    time = null;
                    // continue skips the ack below, which receiveData has already sent.
                    continue;
                }
                // A T line stays pending for the next line; any other line clears it.
                if (!(message instanceof TimeMessage)) {
                    time = null;
                }
                codec.writeAck(x.out);
            }
        } catch (Exception e) {
            throw operationException(e);
        }
    }

    /**
     * Reads exactly fileSize bytes after a C line. The first zero byte asks the source to start
     * the data, x.ack reads the source's status byte that follows the data, and the last zero byte
     * confirms the file so the next control line can come. An early end of stream fails with
     * EOFException.
     */
    private void receiveData(Exchange x, FileMessage file, OutputStream output, TransferListener listener) throws IOException {
        codec.writeAck(x.out);
        listener.onTransferStarted(file.fileName, file.fileSize);
        byte[] buffer = new byte[bufferSize];
        long total = 0;
        while (total < file.fileSize) {
            assertNotCancelled();
            // Never asks for more than what is left, so the status byte after the data stays in
            // the stream for x.ack.
            int count = x.in.read(buffer, 0, (int) Math.min(buffer.length, file.fileSize - total));
            if (count < 0) {
                throw new EOFException("Connection closed after " + total + " of " + file.fileSize + " bytes: " + file.fileName);
            }
            output.write(buffer, 0, count);
            total += count;
            listener.onTransferProgress(total);
        }
        x.ack();
        codec.writeAck(x.out);
        listener.onTransferCompleted(total);
    }

    /**
     * Every transfer gets its own session channel; if exec fails, the channel is closed before
     * rethrowing, and on success the Exchange owns it.
     */
    private Exchange exec(CommandLine commandLine) throws IOException {
        SessionConnection c = connection;
        if (c == null) {
            throw new ScpException("Not connected");
        }
        // Clears any cancel left over from an earlier transfer.
        cancelled = false;
        String command = format(commandLine);
        // The command, path included, is logged only at FINE.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(command);
        }
        SessionChannelConnection channel = c.openSession();
        try {
            channel.exec(command, true);
        } catch (IOException | RuntimeException e) {
            channel.close();
            throw e;
        }
        return new Exchange(channel);
    }

    private void assertNotCancelled() throws ScpException {
        if (cancelled) {
            throw new ScpException("Transfer cancelled");
        }
    }

    /**
     * The scp command line: <code>scp -opts path</code>, the path quoted for the remote shell when it holds more
     * than letters, digits and <code>_ . / ~ + -</code>.
     */
    static String format(CommandLine commandLine) {
        // An empty path becomes "."; \w covers letters, digits and underscore, so "/tmp/a.txt"
        // stays as it is, "my file" is sent as 'my file', and it's is sent as 'it'\''s' (close
        // quote, escaped quote, reopen).
        StringBuilder sb = new StringBuilder("scp");
        for (CommandOption option : commandLine.options) {
            sb.append(" -").append(option.value);
        }
        String path = commandLine.path.isEmpty() ? "." : commandLine.path;
        boolean plain = path.matches("[\\w./~+-]+");
        return sb.append(' ').append(plain ? path : '\'' + path.replace("'", "'\\''") + '\'').toString();
    }

    /**
     * Null, empty, "." and "..", and any name holding '/' or the local separator, are refused, so
     * a remote name can only name an entry directly inside the current local directory.
     */
    private static String checkName(String name) throws ScpException {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")
                || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0) {
            throw new ScpException("Invalid name: " + name);
        }
        return name;
    }

    private static CommandOption preserve(boolean preserveAttributes) {
        // Returns null when attributes are not preserved, so no -p option is asked for.
        return preserveAttributes ? CommandOption.PRESERVE_FILE_ATTRIBUTES : null;
    }

    private static String mode(PosixFilePermissions permissions, String defaultMode) {
        // Bits above 07777 are dropped and the rest printed as four octal digits, e.g. a value of
        // 0100644 gives "0644".
        return permissions == null ? defaultMode : String.format("%04o", PosixFilePermissionsFormat.format(permissions) & 07777);
    }

    private static OperationException operationException(Exception e) {
        // An OperationException passes through unchanged and any other exception, runtime ones
        // included, is wrapped, so callers see a single exception type.
        return e instanceof OperationException ? (OperationException) e : new OperationException(e);
    }

    /**
     * One scp run on its own session channel.
     */
    private class Exchange implements AutoCloseable {

        final SessionChannelConnection channel;
        final InputStream in;
        final OutputStream out;

        /**
         * Output is buffered with bufferSize: bytes reach the channel when the buffer is flushed
         * or fills, and close flushes whatever remains.
         */
        Exchange(SessionChannelConnection channel) {
            this.channel = channel;
            this.in = new ChannelInputStream(channel);
            this.out = new BufferedOutputStream(new ChannelOutputStream(channel), bufferSize);
        }

        Message next() throws IOException {
            // A fatal error line ends the transfer as ScpException; null, which sink takes as the
            // end, is passed on.
            Message message = codec.read(in);
            if (message instanceof FatalErrorMessage) {
                throw new ScpException(((FatalErrorMessage) message).message);
            }
            return message;
        }

        /**
         * Every control line this service writes waits for the remote's status before the next
         * step.
         */
        void send(Message message) throws IOException {
            codec.write(message, out);
            ack();
        }

        void ack() throws IOException {
            // A non-null result is the remote's error, and its text becomes the ScpException
            // message.
            FatalErrorMessage error = codec.readAck(in);
            if (error != null) {
                throw new ScpException(error.message);
            }
        }

        @Override
        public void close() {
            // Flush errors are ignored so that the channel is still closed, e.g. when the remote
            // side has already gone.
            try {
                out.flush();
            } catch (IOException ignored) {
            }
            channel.close();
        }
    }
}
