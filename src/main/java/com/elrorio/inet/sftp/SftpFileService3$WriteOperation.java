/*
 * Uploads an input stream to a remote handle by pipelining SSH_FXP_WRITE requests. execute() reads
 * block-sized chunks into one reused buffer and sends each one at the running offset. run()
 * consumes the status replies and records the first non-OK code or failure. pendingRequests,
 * raised per send and lowered per reply, limits the writes in flight and tells run() when to stop
 * after the close. After EOF, cancellation or an error, execute() closes the handle, waits for all
 * replies and rethrows the first error.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpWrite;
import com.elrorio.inet.sftp.protocol.v3.messages.StatusCode;
import com.elrorio.util.ProxyConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SftpFileService3$WriteOperation implements Runnable {
    private final byte[] handle;
    /**
     * Sized to one block; each chunk read from the input overwrites it.
     */
    private final byte[] buffer;
    private final InputStream input;
    private final FileService.TransferListener listener;
    private final Lock lock;
    private final Condition condition;
    private final AtomicInteger pendingRequests;
    /**
     * Shared by both threads; compareAndSet keeps only the first error, from whichever thread
     * records it.
     */
    private final AtomicReference<Exception> error;
    private volatile boolean closeSent;
    final SftpFileService3 service;
    /**
     * Remote offset for the next write; it advances by the bytes actually read.
     */
    private long offset;
    private long bytesTransferred;
    private volatile boolean eof;
    private volatile boolean finished;

    public SftpFileService3$WriteOperation(SftpFileService3 sftpv3, InputStream aInput, byte[] aHandle, long aOffset, FileService.TransferListener aListener) {
        super();
        this.service = sftpv3;
        this.input = aInput;
        this.handle = aHandle;
        this.offset = aOffset;
        this.listener = aListener;
        this.lock = new ReentrantLock();
        this.condition = this.lock.newCondition();
        this.pendingRequests = new AtomicInteger(0);
        this.error = new AtomicReference<>();
        this.buffer = new byte[SftpFileService3.getBlockSize(this.service)];
    }

    public void execute() throws Exception {
        // Each pass sends at most one chunk, then pauses while the outstanding count exceeds the
        // configured maximum.
        while (!SftpFileService3.isCancelled(this.service) && !isComplete()) {
            writeChunk();
            waitForWindow();
        }
        // Reached on cancellation, input EOF or a recorded error; a non-IO exception from
        // writeChunk propagates without a close.
        closeAndAwait();
    }

    @Override
    public void run() {
        try {
            while (shouldContinue()) {
                Message message = SftpFileService3.readMessage(this.service);
                // Every reply, including the close reply, lowers the count before it is checked.
                this.pendingRequests.decrementAndGet();
                // Only status replies are expected; any other type throws ClassCastException,
                // which the catch records.
                SshFxpStatus status = (SshFxpStatus) message;
                if (status.code != StatusCode.SSH_FX_OK.code) {
                    setError(new FileService$ServerException(status.code, status.message, status.languageTag));
                }
            }
        } catch (Exception e) {
            setError(e);
        } finally {
            // In finally so that closeAndAwait is woken even if reading replies fails.
            markFinished();
        }
    }

    // Throttles while too many requests are still unanswered.
    private void waitForWindow() {
        // Also stops once run() has finished, since nothing will lower the count after that.
        while (!this.finished && this.pendingRequests.get() > SftpFileService3.getMaxPendingRequests(this.service)) {
            ProxyConfig.ofMillis(1L).sleepQuietly();
        }
    }

    private boolean isComplete() {
        return this.eof || this.error.get() != null;
    }

    private void writeChunk() throws Exception {
        try {
            // A read may return fewer bytes than the buffer holds; only bytesRead bytes are sent.
            int bytesRead = this.input.read(this.buffer);
            if (bytesRead == -1) {
                this.eof = true;
            } else {
                // Starting at offset 100, chunks of 4096 and then 1000 bytes go out at offsets 100
                // and 4196, leaving the offset at 5196.
                SftpFileService3.sendMessage(this.service, new SshFxpWrite(SftpFileService3.nextRequestId(this.service), this.handle, this.offset, this.buffer, 0, bytesRead));
                this.pendingRequests.incrementAndGet();
                this.offset += bytesRead;
                this.bytesTransferred += bytesRead;
                // Progress counts bytes sent, not bytes acknowledged by the server.
                this.listener.onTransferProgress(this.bytesTransferred);
            }
        } catch (IOException e) {
            // IOExceptions from reading the input or from sending are recorded, which stops the
            // loop in execute().
            setError(e);
        }
    }

    private void closeAndAwait() throws Exception {
        this.lock.lock();
        try {
            // closeSent is set before the close is counted, but both happen under the lock that
            // shouldContinue needs, so run() sees them together.
            this.closeSent = true;
            SftpFileService3.sendMessage(this.service, new SshFxpClose(SftpFileService3.nextRequestId(this.service), this.handle));
            this.pendingRequests.incrementAndGet();
            // condition.await releases the lock, letting run() take it for shouldContinue and
            // markFinished.
            awaitFinished();
            throwIfError();
        } finally {
            this.lock.unlock();
        }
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

    private void setError(Exception e) {
        this.error.compareAndSet(null, e);
    }

    private void throwIfError() throws Exception {
        if (this.error.get() != null) {
            throw this.error.get();
        }
    }

    private void awaitFinished() {
        while (!this.finished) {
            try {
                // The timed wait rechecks finished every millisecond; interrupts are swallowed and
                // waiting continues.
                this.condition.await(1L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // keep waiting
            }
        }
    }

    private void markFinished() {
        this.lock.lock();
        try {
            // Set under the lock so the signal reaches a thread in awaitFinished.
            this.finished = true;
            this.condition.signalAll();
        } finally {
            this.lock.unlock();
        }
    }
}
