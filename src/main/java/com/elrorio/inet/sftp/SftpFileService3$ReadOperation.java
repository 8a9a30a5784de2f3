/*
 * Downloads a remote file by pipelining SSH_FXP_READ requests. execute() runs on the calling
 * thread and sends block-sized reads at rising offsets. run() consumes the replies: it writes data
 * to the output stream and records EOF or the first error. The two sides share pendingRequests
 * (raised per request, lowered per reply) and the volatile eof, error and finished flags. run()
 * must already be running when execute() is called, because without replies the window wait and
 * the final close wait never end.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpData;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRead;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v3.messages.StatusCode;
import com.elrorio.util.ProxyConfig;

import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SftpFileService3$ReadOperation implements Runnable {
    private final byte[] handle;
    private final OutputStream output;
    private final FileService.TransferListener listener;
    private final Lock lock;
    private final Condition condition;
    /**
     * Requests sent but not yet answered, the close included; run() lowers it once for every
     * message it reads, whatever the type.
     */
    private final AtomicInteger pendingRequests;
    private volatile boolean closeSent;
    final SftpFileService3 service;
    /**
     * Next remote offset to request; it steps by the full block size per request, not by the bytes
     * actually returned.
     */
    private long offset;
    /**
     * Running byte total for the listener; only the reply thread touches it.
     */
    private long bytesTransferred;
    private volatile boolean eof;
    private volatile boolean finished;
    private volatile Exception error;

    public SftpFileService3$ReadOperation(SftpFileService3 sftpv3, byte[] aHandle, long aStartOffset, OutputStream aOutput, FileService.TransferListener aListener) {
        super();
        this.service = sftpv3;
        this.handle = aHandle;
        this.offset = aStartOffset;
        this.output = aOutput;
        this.listener = aListener;
        this.lock = new ReentrantLock();
        this.condition = this.lock.newCondition();
        this.pendingRequests = new AtomicInteger(0);
    }

    public void execute() throws Exception {
        // Each pass sends one read, then pauses while the count exceeds the maximum. With a
        // maximum of 4, the fifth read lifts the count to 5 and the loop waits until a reply
        // brings it back to 4. EOF is learned only from a reply, so several reads past the end may
        // already be in flight.
        while (!SftpFileService3.isCancelled(this.service) && !isComplete()) {
            sendRequest();
            waitForWindow();
        }
        // Reached on cancellation, EOF or a recorded error; an exception thrown by sendRequest
        // skips the close.
        closeAndAwait();
    }

    // Throttles while too many requests are still unanswered.
    private void waitForWindow() {
        // Stops waiting once run() has finished, since no further replies will lower the count.
        while (!this.finished && this.pendingRequests.get() > SftpFileService3.getMaxPendingRequests(this.service)) {
            ProxyConfig.ofMillis(1L).sleepQuietly();
        }
    }

    @Override
    public void run() {
        try {
            while (shouldContinue()) {
                Message m = SftpFileService3.readMessage(this.service);
                // The count is lowered before the message is inspected, so a failing reply still
                // counts as answered.
                this.pendingRequests.decrementAndGet();
                if (m instanceof SshFxpData) {
                    writeData(((SshFxpData) m).data);
                } else {
                    // Any non-data reply is cast to a status; a different type throws
                    // ClassCastException, which the catch below records.
                    SshFxpStatus status = (SshFxpStatus) m;
                    // EOF ends the sending loop in execute(); OK, as the close reply gives, is
                    // ignored.
                    if (status.code == StatusCode.SSH_FX_EOF.code) {
                        this.eof = true;
                    } else if (status.code != StatusCode.SSH_FX_OK.code) {
                        setError(new FileService$ServerException(status.code, status.message, status.languageTag));
                    }
                }
            }
        } catch (Exception e) {
            setError(e);
        } finally {
            // Runs in finally so closeAndAwait wakes even when reading fails.
            markFinished();
        }
    }

    public void sendRequest() throws Exception {
        SftpFileService3.sendMessage(this.service, new SshFxpRead(SftpFileService3.nextRequestId(this.service), this.handle, this.offset, SftpFileService3.getBlockSize(this.service)));
        this.pendingRequests.incrementAndGet();
        this.offset += (long) SftpFileService3.getBlockSize(this.service);
    }

    private void closeAndAwait() throws Exception {
        this.lock.lock();
        try {
            // The close is sent and counted before closeSent is set, all under the lock that
            // shouldContinue takes, so run() never sees closeSent with a count missing the close.
            SftpFileService3.sendMessage(this.service, new SshFxpClose(SftpFileService3.nextRequestId(this.service), this.handle));
            this.pendingRequests.incrementAndGet();
            this.closeSent = true;
            // condition.await releases the lock while waiting, letting run() take it in
            // shouldContinue and markFinished.
            awaitFinished();
            throwIfError();
        } finally {
            this.lock.unlock();
        }
    }

    private boolean isComplete() {
        return this.eof || this.error != null;
    }

    // Keeps reading replies until the close was sent and every reply has arrived.
    private boolean shouldContinue() {
        this.lock.lock();
        try {
            return !this.closeSent || this.pendingRequests.get() != 0;
        } finally {
            this.lock.unlock();
        }
    }

    private void writeData(byte[] data) {
        try {
            // A write failure is recorded rather than thrown, so run() keeps draining the
            // outstanding replies.
            this.output.write(data);
            this.bytesTransferred += data.length;
            this.listener.onTransferProgress(this.bytesTransferred);
        } catch (Exception e) {
            setError(e);
        }
    }

    private void setError(Exception e) {
        // Only the first error is kept; it is what closeAndAwait rethrows.
        if (this.error == null) {
            this.error = e;
        }
    }

    private void throwIfError() throws Exception {
        if (this.error != null) {
            throw this.error;
        }
    }

    private void awaitFinished() {
        while (!this.finished) {
            try {
                // The 1 ms timed wait rechecks finished even if a signal is missed; interrupts are
                // swallowed and waiting goes on.
                this.condition.await(1L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // keep waiting
            }
        }
    }

    private void markFinished() {
        this.lock.lock();
        try {
            // Set under the lock so the signal reaches a thread blocked in awaitFinished.
            this.finished = true;
            this.condition.signalAll();
        } finally {
            this.lock.unlock();
        }
    }
}
