/*
 * Speaks SFTP version 3 on one channel, which is wrapped in a pair of streams and a codec built by
 * Messages3. Simple calls go through request, which sends one message, reads exactly one reply and
 * turns an error status into an exception. File reads and writes first open a handle, then hand it
 * to an SftpFileService3$ReadOperation or SftpFileService3$WriteOperation. That object drains
 * replies on its own thread while the caller's thread sends requests, and both reach the private
 * state through the static accessors here. The cancel flag and the request counter are shared
 * across those threads.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.marshaling.MessageCodec;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.marshaling.Messages3;
import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v3.messages.FileOpenFlags;
import com.elrorio.inet.sftp.protocol.v3.messages.NameEntry;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpHandle;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpInit;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpMkdir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpName;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpOpen;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpOpendir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpReaddir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRealPath;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRemove;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRename;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRmdir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpSetStat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpVersion;
import com.elrorio.inet.sftp.protocol.v3.messages.StatusCode;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelInputStream;
import com.elrorio.util.address.channel.ChannelOutputStream;
import com.elrorio.util.unixls.UnixFileType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SFTP version 3 over one session channel: one request at a time, and the pipelined read and write operations.
 */
public class SftpFileService3 implements SftpFileService {
    public static final int VERSION = 3;

    private final ByteChannel channel;
    private final MessageCodec codec;
    private final InputStream input;
    private final OutputStream output;
    private final int blockSize;
    private final int maxPendingRequests;
    /**
     * Request ids count up from 1 over the life of the service.
     */
    private final AtomicInteger requestId;
    /**
     * Volatile because cancel is called from another thread while a transfer is running.
     */
    private volatile boolean cancelled;

    public SftpFileService3(ByteChannel channel, int blockSize, int maxPendingRequests) {
        Preconditions.checkNotNull(channel);
        this.channel = channel;
        this.codec = Messages3.init(new MessageCodec());
        this.input = new ChannelInputStream(channel);
        this.output = new ChannelOutputStream(channel);
        this.blockSize = blockSize;
        this.maxPendingRequests = maxPendingRequests;
        this.requestId = new AtomicInteger();
    }

    /**
     * These static accessors expose the private state to the operation classes at package level.
     */
    static boolean isCancelled(SftpFileService3 service) {
        return service.cancelled;
    }

    static int getMaxPendingRequests(SftpFileService3 service) {
        return service.maxPendingRequests;
    }

    /**
     * Reads take no lock, so only one thread may read replies at a time.
     */
    static Message readMessage(SftpFileService3 service) throws IOException {
        return service.codec.read(service.input);
    }

    static void sendMessage(SftpFileService3 service, Message message) throws IOException {
        // Writes are serialized on the output stream, so messages sent from different threads
        // never interleave.
        synchronized (service.output) {
            service.codec.write(message, service.output);
        }
    }

    static int nextRequestId(SftpFileService3 service) {
        return service.requestId.incrementAndGet();
    }

    static int getBlockSize(SftpFileService3 service) {
        return service.blockSize;
    }

    /** Sends INIT and returns the version the server answers with. */
    public int init(int version) throws IOException {
        // The INIT carries an empty extension map.
        sendMessage(this, new SshFxpInit(version, new LinkedHashMap<String, String>()));
        // Any reply other than VERSION fails with a ClassCastException.
        return ((SshFxpVersion) readMessage(this)).version;
    }

    @Override
    public int version() {
        return VERSION;
    }

    @Override
    public String realPath(String path) throws IOException {
        // An SFTP realpath is answered with a single name, and only the first entry is read.
        return ((SshFxpName) request(new SshFxpRealPath(nextRequestId(this), path), path)).entries[0].filename;
    }

    @Override
    public SftpFile stat(String path) throws IOException {
        FileAttributes attributes = ((SshFxpAttrs) request(new SshFxpStat(nextRequestId(this), path), path)).attributes;
        // The name is the last component of the requested path, not a name the server returns.
        return fileFor(PathTools.nameOf(path), attributes);
    }

    @Override
    public List<SftpFile> list(String directory) throws IOException {
        byte[] handle = ((SshFxpHandle) request(new SshFxpOpendir(nextRequestId(this), directory), directory)).handle;
        List<SftpFile> files = new ArrayList<SftpFile>();
        try {
            while (true) {
                // Each READDIR returns a batch of names. The loop ends on the first reply that is
                // not a NAME, which can only be an OK or EOF status because request throws on
                // every other status.
                Message reply = request(new SshFxpReaddir(nextRequestId(this), handle), directory);
                if (!(reply instanceof SshFxpName)) {
                    break;
                }
                for (NameEntry entry : ((SshFxpName) reply).entries) {
                    files.add(fileFor(entry.filename, entry.attributes));
                }
            }
        } finally {
            // The handle is closed whether the listing finished or failed.
            request(new SshFxpClose(nextRequestId(this), handle), directory);
        }
        return files;
    }

    @Override
    public void mkdir(String path) throws IOException {
        // The new directory is sent with an attribute block whose fields are all null.
        request(new SshFxpMkdir(nextRequestId(this), path, noAttributes()), path);
    }

    @Override
    public void rmdir(String path) throws IOException {
        request(new SshFxpRmdir(nextRequestId(this), path), path);
    }

    @Override
    public void remove(String path) throws IOException {
        request(new SshFxpRemove(nextRequestId(this), path), path);
    }

    @Override
    public void rename(String oldPath, String newPath) throws IOException {
        // Errors are reported against the old path.
        request(new SshFxpRename(nextRequestId(this), oldPath, newPath), oldPath);
    }

    @Override
    public void setModificationTime(String path, long time) throws IOException {
        // version 3 sets access and modification time together
        FileAttributes current = ((SshFxpAttrs) request(new SshFxpStat(nextRequestId(this), path), path)).attributes;
        // Milliseconds become whole seconds by truncation, so 1500999 ms gives 1500 s. The access
        // time just read is sent back unchanged, and the other fields are left null.
        FileAttributes attributes = new FileAttributes(null, null, null, null, null, current.accessTime, (int) (time / 1000),
                                                       new HashMap<String, String>());
        request(new SshFxpSetStat(nextRequestId(this), path, attributes), path);
    }

    @Override
    public void read(String path, long offset, OutputStream output, FileService.TransferListener listener) throws IOException {
        byte[] handle = open(path, new FileOpenFlags(true, false, false, false, false, false));
        SftpFileService3$ReadOperation operation = new SftpFileService3$ReadOperation(this, handle, offset, output, listener);
        // The operation is both reply reader and request sender: run starts its Runnable side on a
        // new thread and calls execute on this one.
        run(operation, operation::execute, path);
    }

    @Override
    public void write(String path, long offset, InputStream input, FileService.TransferListener listener) throws IOException {
        // The fifth open flag is set only when writing starts at offset 0.
        byte[] handle = open(path, new FileOpenFlags(false, true, false, true, offset == 0, false));
        SftpFileService3$WriteOperation operation = new SftpFileService3$WriteOperation(this, input, handle, offset, listener);
        run(operation, operation::execute, path);
    }

    @Override
    public void cancel() {
        // Nothing is sent to the server; the flag is only read back through isCancelled.
        cancelled = true;
    }

    @Override
    public void close() {
        // Only the channel is closed; no CLOSE requests are sent for handles that are still open.
        channel.close();
    }

    private byte[] open(String path, FileOpenFlags flags) throws IOException {
        // The flag is cleared on every open, so a cancel left over from an earlier transfer never
        // stops the next one.
        cancelled = false;
        return ((SshFxpHandle) request(new SshFxpOpen(nextRequestId(this), path, flags, noAttributes()), path)).handle;
    }

    /** Drains the replies on a thread of their own while this thread sends the requests. */
    private void run(Runnable replies, SftpFileService.Execution requests, String path) throws IOException {
        Thread reader = new Thread(replies, "sftp-replies");
        // As a daemon, the reader thread does not keep the JVM running if it is still waiting for
        // a reply.
        reader.setDaemon(true);
        reader.start();
        try {
            // The sender runs on the caller's thread; run returns when execute does and does not
            // join the reader thread.
            requests.execute();
        } catch (FileService$ServerException e) {
            throw SftpFileService.requestException(e.code, e.getMessage(), path);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new SftpException(e);
        }
    }

    private Message request(Message message, String path) throws IOException {
        // Exactly one reply is read per request and its id is not checked, so replies must arrive
        // in request order.
        sendMessage(this, message);
        Message reply = readMessage(this);
        if (reply instanceof SshFxpStatus) {
            SshFxpStatus status = (SshFxpStatus) reply;
            // OK and EOF come back as the reply itself, which is how list sees the end of a
            // directory.
            if (status.code != StatusCode.SSH_FX_OK.code && status.code != StatusCode.SSH_FX_EOF.code) {
                throw SftpFileService.requestException(status.code, status.message, path);
            }
        }
        return reply;
    }

    private static FileAttributes noAttributes() {
        // Used wherever a request needs an attribute block but sets nothing in it.
        return new FileAttributes(null, null, null, null, null, null, null, new HashMap<String, String>());
    }

    /**
     * Missing attributes default to a regular file, size 0 and time 0, and ids become decimal
     * strings. Version 3 times are unsigned 32-bit seconds, so each int is masked before being
     * scaled to milliseconds: -1 becomes 4294967295 s, or 4294967295000 ms.
     */
    private static SftpFile fileFor(String name, FileAttributes attributes) {
        return new SftpFile(name, attributes.fileType != null ? attributes.fileType : UnixFileType.REGULAR,
                            attributes.size != null ? attributes.size : 0,
                            attributes.userId != null ? String.valueOf(attributes.userId) : null,
                            attributes.groupId != null ? String.valueOf(attributes.groupId) : null,
                            attributes.permissions,
                            attributes.accessTime != null ? (attributes.accessTime & 0xFFFFFFFFL) * 1000 : 0,
                            attributes.modificationTime != null ? (attributes.modificationTime & 0xFFFFFFFFL) * 1000 : 0);
    }
}
