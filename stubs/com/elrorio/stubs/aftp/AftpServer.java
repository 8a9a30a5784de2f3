package com.elrorio.stubs.aftp;

import com.elrorio.digest.Digests;
import com.elrorio.digest.Md5Digest;
import com.elrorio.inet.aftp.protocol.model.ErrorCode;
import com.elrorio.inet.aftp.protocol.model.FileInfo;
import com.elrorio.inet.aftp.protocol.model.FileType;
import com.elrorio.inet.aftp.protocol.model.TransferStatus;
import com.elrorio.inet.channel.writer.TransferListener;
import com.elrorio.inet.channel.writer.Transport;
import com.elrorio.inet.codec.BaseMessageTypes;
import com.elrorio.inet.codec.ExtendedMessageTypes;
import com.elrorio.inet.codec.MessageSerializer;
import com.elrorio.inet.kex.DhKeyExchange;
import com.elrorio.inet.kex.ExchangeKeys;
import com.elrorio.inet.net.channel.Connection;
import com.elrorio.inet.net.channel.ConnectionConfig;
import com.elrorio.inet.net.channel.DefaultConnectionFactory;
import com.elrorio.inet.transfer.protocol.messages.*;
import com.elrorio.util.ProxyConfig;
import com.elrorio.util.stream.CipherStreams;
import com.elrorio.util.stream.RandomAccessFileOutputStream;
import com.elrorio.util.stream.RandomAccessInputStream;
import com.elrorio.util.stream.StreamTransform;
import com.elrorio.util.stream.StreamWrapperFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * Stand-in for an AFTP server, which cannot be had: written from the client's side of the protocol on the
 * project's own message tables, codecs, key exchange and UDP classes, so it only speaks to this client.
 * It serves one directory over TCP (control) and UDP (data) on one port, answers the v3 requests (or the v2
 * ones, when started as v2) from the real file system and checks one user and password.
 * Start: {@code AftpServer <port> <directory> <user> <password> [2|3]}.
 */
public class AftpServer implements Closeable {

    private static final int SERVER_PARAMETER = 10;

    private final Path root;
    private final String user;
    private final String password;
    private final int version;
    private final ServerSocket serverSocket;
    private final Connection udp;
    private final AtomicInteger transferIds = new AtomicInteger();
    private final Map<Integer, Transfer> transfers = new ConcurrentHashMap<>();

    public AftpServer(int port, File root, String user, String password, int version) throws IOException {
        this.root = root.toPath().toAbsolutePath().normalize();
        this.user = user;
        this.password = password;
        this.version = version;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = new ServerSocket(port, 50, loopback);
        udp = ConnectionConfig.defaultConfig().newConnection(SERVER_PARAMETER, ProxyConfig.ofSeconds(30L));
        udp.connect(new InetSocketAddress(loopback, serverSocket.getLocalPort()));
        Thread acceptor = new Thread(this::acceptLoop, "aftp-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        udp.close();
    }

    public static void main(String[] args) throws Exception {
        AftpServer server = new AftpServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3],
                args.length > 4 ? Integer.parseInt(args[4]) : 3);
        System.out.println("AFTP stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "aftp-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // one control session ------------------------------------------------------

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            Session session = new Session((InetSocketAddress) s.getRemoteSocketAddress());
            while (true) {
                AftpMessage request = session.serializer.read(in);
                if (request instanceof DisconnectRequest) {
                    return;
                }
                AftpMessage reply;
                try {
                    reply = session.answer(request);
                } catch (ErrorReply e) {
                    reply = new ErrorResponse(e.error);
                } catch (IOException | RuntimeException e) {
                    reply = new ErrorResponse(ErrorCode.FAILURE);
                }
                session.serializer.write(reply, out);
                if (session.pending != null) {
                    // v2: the transfer runs now and its outcome is the one more message the client reads
                    Transfer transfer = session.pending;
                    session.pending = null;
                    transfer.run();
                    session.serializer.write(transfer.status == TransferStatus.COMPLETED
                            ? new Opcode7Message() : new ErrorResponse(ErrorCode.FAILURE), out);
                }
            }
        } catch (IOException ignore) {
        }
    }

    private class Session {
        final InetSocketAddress client;
        MessageSerializer serializer = ExtendedMessageTypes.registerTypes(new MessageSerializer());
        boolean v3 = true;
        boolean authenticated;
        StreamTransform cipher = StreamTransform.PASSTHROUGH;
        Transfer pending;

        Session(InetSocketAddress client) {
            this.client = client;
        }

        AftpMessage answer(AftpMessage request) throws IOException, ErrorReply {
            if (request instanceof VersionRequest) {
                int agreed = Math.min(((VersionRequest) request).id, version);
                if (agreed == 2) {
                    v3 = false;
                    serializer = BaseMessageTypes.registerTypes(new MessageSerializer());
                }
                return new VersionResponse(agreed, SERVER_PARAMETER);
            }
            if (request instanceof SetOptionRequest) {
                SetOptionRequest credentials = (SetOptionRequest) request;
                authenticated = user.equals(credentials.name) && password.equals(credentials.value);
                if (!authenticated) {
                    throw new ErrorReply(ErrorCode.AUTHENTICATION_FAILED);
                }
                return new Opcode7Message();
            }
            if (request instanceof NoopRequest) {
                return new NoopRequest();
            }
            if (!authenticated) {
                throw new ErrorReply(ErrorCode.PERMISSION_DENIED);
            }
            if (request instanceof FileInfoRequest) {
                return new FileInfoResponse(infoOf(existing(((FileInfoRequest) request).name)));
            }
            if (request instanceof ListFilesRequest) {
                List<FileInfo> files = new ArrayList<>();
                try (Stream<Path> children = Files.list(existing(((ListFilesRequest) request).label))) {
                    for (Path child : (Iterable<Path>) children::iterator) {
                        files.add(infoOf(child));
                    }
                }
                return new FileListResponse(files);
            }
            if (request instanceof ReadFileRequest) {
                return new BytesResponse(Digests.digestOf(existing(((ReadFileRequest) request).text).toFile(),
                        Md5Digest.createDefault()));
            }
            if (request instanceof DeleteFileRequest) {
                Files.createDirectories(resolve(((DeleteFileRequest) request).path));
                return new Opcode7Message();
            }
            if (request instanceof SetFlagRequest) {
                delete(existing(((SetFlagRequest) request).name), ((SetFlagRequest) request).value);
                return new Opcode7Message();
            }
            if (request instanceof RenameFileRequest) {
                RenameFileRequest rename = (RenameFileRequest) request;
                Files.move(existing(rename.path), resolve(rename.newName));
                return new Opcode7Message();
            }
            if (request instanceof SetSizeRequest) {
                existing(((SetSizeRequest) request).text).toFile().setLastModified(((SetSizeRequest) request).number);
                return new Opcode7Message();
            }
            if (request instanceof ResolvePathRequest) {
                return new PathResponse(uniqueName((ResolvePathRequest) request));
            }
            if (request instanceof KeyRequest) {
                KeyRequest keyRequest = (KeyRequest) request;
                DhKeyExchange exchange = new DhKeyExchange();
                ExchangeKeys keys = exchange.generateKeyPair();
                cipher = new CipherStreams(keyRequest.name, exchange.computeSecret(keys, keyRequest.data, keyRequest.id));
                return new KeyResponse(keys.publicKey);
            }
            if (request instanceof DownloadStartRequest) {
                DownloadStartRequest start = (DownloadStartRequest) request;
                InputStream data = new RandomAccessInputStream(existing(start.path).toFile(), start.offset);
                data = cipher.encryptInput(start.compress ? new StreamWrapperFactory().wrap(data) : data);
                DefaultConnectionFactory pacers = new DefaultConnectionFactory();
                int id = transferIds.incrementAndGet();
                Transport transport = udp.openInputStream(id, data, client, start.congestionControl
                        ? pacers.newPooledConnection(start.rate) : pacers.newConnection(start.rate));
                return begin(new Transfer(id, transport, data), new DownloadStartResponse(id));
            }
            if (request instanceof UploadStartRequest) {
                UploadStartRequest start = (UploadStartRequest) request;
                OutputStream data = new RandomAccessFileOutputStream(resolve(start.text).toFile(), start.number);
                data = cipher.decryptOutput(start.flag ? new StreamWrapperFactory().wrap(data) : data);
                int id = transferIds.incrementAndGet();
                Transport transport = udp.openOutputStream(id, data, client);
                return begin(new Transfer(id, transport, data), new UploadStartResponse(id));
            }
            if (request instanceof StatusRequest) {
                Transfer transfer = transfers.get(((StatusRequest) request).value);
                if (transfer == null) {
                    throw new ErrorReply(ErrorCode.NO_SUCH_FILE);
                }
                transfer.awaitEnd();
                return new StatusReply(transfer.id, transfer.status);
            }
            if (request instanceof CancelRequest) {
                Transfer transfer = transfers.get(((CancelRequest) request).requestId);
                if (transfer != null) {
                    transfer.cancel();
                }
                return new Opcode7Message();
            }
            throw new ErrorReply(ErrorCode.FAILURE);
        }

        private AftpMessage begin(Transfer transfer, AftpMessage reply) {
            if (v3) {
                transfers.put(transfer.id, transfer);
                Thread thread = new Thread(transfer, "aftp-transfer");
                thread.setDaemon(true);
                thread.start();
            } else {
                pending = transfer;
            }
            return reply;
        }
    }

    // file system --------------------------------------------------------------

    private Path resolve(String path) throws ErrorReply {
        Path resolved = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!resolved.startsWith(root)) {
            throw new ErrorReply(ErrorCode.PERMISSION_DENIED);
        }
        return resolved;
    }

    private Path existing(String path) throws ErrorReply {
        Path resolved = resolve(path);
        if (!Files.exists(resolved)) {
            throw new ErrorReply(ErrorCode.NO_SUCH_FILE);
        }
        return resolved;
    }

    private FileInfo infoOf(Path path) throws IOException {
        boolean directory = Files.isDirectory(path);
        String name = path.equals(root) ? "" : path.getFileName().toString();
        return new FileInfo(name, directory ? FileType.DIRECTORY : FileType.FILE, Files.isSymbolicLink(path), false,
                directory ? 0L : Files.size(path), Files.getLastModifiedTime(path).toMillis());
    }

    private void delete(Path path, boolean recursive) throws IOException, ErrorReply {
        if (Files.isDirectory(path) && !recursive) {
            try (Stream<Path> children = Files.list(path)) {
                if (children.findAny().isPresent()) {
                    throw new ErrorReply(ErrorCode.FAILURE);
                }
            }
        }
        try (Stream<Path> tree = Files.walk(path)) {
            for (Path each : (Iterable<Path>) tree.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(each);
            }
        }
    }

    private String uniqueName(ResolvePathRequest request) throws ErrorReply {
        String directory = request.first.isEmpty() || request.first.endsWith("/") ? request.first : request.first + "/";
        String candidate = directory + request.second;
        for (int n = 1; Files.exists(resolve(candidate)); n++) {
            candidate = directory + n + "-" + request.second;
        }
        return candidate;
    }

    // transfers ----------------------------------------------------------------

    private static class Transfer implements Runnable {
        final int id;
        final Transport transport;
        final Closeable data;
        volatile TransferStatus status = TransferStatus.IN_PROGRESS;
        volatile boolean cancelled;

        Transfer(int id, Transport transport, Closeable data) {
            this.id = id;
            this.transport = transport;
            this.data = data;
        }

        @Override
        public void run() {
            try {
                transport.setListener(TransferListener.NONE);
                data.close();
                status = cancelled ? TransferStatus.FAILED : TransferStatus.COMPLETED;
            } catch (IOException e) {
                status = TransferStatus.FAILED;
            }
            synchronized (this) {
                notifyAll();
            }
        }

        synchronized void awaitEnd() {
            try {
                if (status == TransferStatus.IN_PROGRESS) {
                    wait(100L);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        void cancel() {
            cancelled = true;
            transport.reset();
        }
    }

    private static class ErrorReply extends Exception {
        final ErrorCode error;

        ErrorReply(ErrorCode error) {
            this.error = error;
        }
    }
}
