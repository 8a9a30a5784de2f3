/*
 * Checks that an Sftp download or upload fails, rather than waits forever, when the server goes
 * away mid-transfer. The helper starts its own SftpTestServer whose sftp listener blocks every
 * read and write on a semaphore with no permits, so the server holds its replies. A dropper thread
 * stops the server after a second and then releases permits so the blocked server threads can
 * finish. The transfer must throw, and the dropper is joined so the test ends only after it is
 * done.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.util.SshParameters;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.server.FileHandle;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;

import static org.junit.jupiter.api.Assertions.assertThrows;

/** A connection lost while the client waits for replies fails the transfer instead of hanging it. */
@Timeout(60)
class SftpConnectionLossTest {

    private static void dropWhileTheServerHoldsItsReplies(int version, boolean download) throws Exception {
        Semaphore hold = new Semaphore(0);
        SftpTestServer server = new SftpTestServer();
        server.sftp.addSftpEventListener(new SftpEventListener() {
            @Override
            public void reading(ServerSession session, String remoteHandle, FileHandle localHandle, long offset,
                                byte[] data, int dataOffset, int dataLen) {
                // An uninterruptible acquire keeps the handler blocked even if shutdown interrupts
                // it, so only the dropper's release frees it.
                hold.acquireUninterruptibly();
            }

            @Override
            public void writing(ServerSession session, String remoteHandle, FileHandle localHandle, long offset,
                                byte[] data, int dataOffset, int dataLen) {
                hold.acquireUninterruptibly();
            }
        });
        // A 4 MiB file is large enough that the download is still waiting on held replies when the
        // server stops.
        Files.write(server.root.resolve("big.bin"), new byte[4 * 1024 * 1024]);
        Sftp sftp = new Sftp(new SshParameters("127.0.0.1", server.port(), SftpTestServer.USER, SftpTestServer.PASSWORD));
        sftp.setProtocolVersion(version);
        sftp.connect();
        Thread dropper = new Thread(() -> {
            try {
                Thread.sleep(1000L);
                server.close();
            } catch (Exception ignored) {
            }
            // Releasing runs after the catch, so even if close throws, 1000 permits unblock every
            // handler still held.
            hold.release(1000);
        });
        dropper.start();
        if (download) {
            assertThrows(Exception.class, () -> sftp.download("big.bin", new ByteArrayOutputStream(), 0, null));
        } else {
            // An endless stream of zeros with a declared size of Long.MAX_VALUE means the upload
            // can end only through failure.
            InputStream endless = new InputStream() {
                @Override
                public int read() {
                    return 0;
                }
            };
            assertThrows(Exception.class, () -> sftp.upload(endless, Long.MAX_VALUE, "up.bin", 0, null));
        }
        dropper.join();
    }

    @Test
    void droppedConnectionFailsAVersion3Download() throws Exception {
        dropWhileTheServerHoldsItsReplies(3, true);
    }

    @Test
    void droppedConnectionFailsAVersion4Upload() throws Exception {
        dropWhileTheServerHoldsItsReplies(4, false);
    }
}
