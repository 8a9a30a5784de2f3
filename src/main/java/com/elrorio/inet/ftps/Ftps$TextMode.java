/*
 * Copies a stream in text mode, replacing one byte sequence with another and converting every
 * other byte between disk and wire encodings, with the direction set by mode. transmit reads one
 * byte at a time into an in-memory buffer and writes it to out once the written count reaches a
 * threshold based on the owner's block transfer size. Progress events go out through the owner at
 * the start when size is 0, at flushes while listeners exist, and at the end. It returns the bytes
 * written after replacement, not the bytes read.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;


/**
 * Provides transfer in text mode, replacing a byte sequence and converting character encodings.
 */
class Ftps$TextMode extends Ftps$TransferMode {
    final Ftps owner;

    /**
     * Index 1 names a system property whose value, empty by default, is one side of the
     * replacement; index 0 is the other side.
     */
    private static final String[] STRINGS = { decode(""), decode("") };

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    Ftps$TextMode(Ftps owner) {
        super(owner, 1);
        this.owner = owner;
    }

    /**
     * The marker only selects this overload and is unused.
     */
    Ftps$TextMode(Ftps owner, Ftps$1 marker) {
        this(owner);
    }

    @Override
    public long transmit(InputStream in, OutputStream out, String localPath, int mode, long bytesSkipped, long size) throws FtpException {
        try {
            long totalBytesWritten = 0;
            long lastWriteableBytes;

            String propertyValue = System.getProperties().getProperty(STRINGS[1], "");
            byte[] searchBytes = null;
            byte[] replacementBytes = null;
            // Mode 0 searches for the property value and writes STRINGS[0] in its place; any other
            // mode swaps the two.
            if (mode == 0) {
                searchBytes = propertyValue.getBytes();
                replacementBytes = STRINGS[0].getBytes();
            } else {
                replacementBytes = propertyValue.getBytes();
                searchBytes = STRINGS[0].getBytes();
            }

            int nextByte = 0;
            int commandByte = 0;

            lastWriteableBytes = -1;
            if (size == 0) {
                owner.fireEvent(new FtpProgressEvent(owner, localPath, Ftps.getCurrentDirOf(owner), Ftps.getCurrentDirOf(owner), mode, totalBytesWritten + bytesSkipped, 0, size));
            }

            // First flush point, one block after the bytes written so far.
            long lastUpdatedBytes = totalBytesWritten + Ftps.getBlockTransferSizeOf(owner);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            String dir = "";
            File file;
            if ((file = Ftps.getCurrentFileOf(owner)) != null) {
                dir = file.getAbsolutePath();
            }

            while ((nextByte = in.read()) != -1) {
                // An interrupt stops reading, but the buffered bytes are still written, the final
                // event fires and the partial count is returned.
                if (Ftps.isInterruptRequestedOf(owner)) {
                    break;
                }

                // With an empty search sequence nothing matches, so every byte is converted. With
                // a 2-byte search and 1-byte replacement, a full match adds 1 to the total, not 2.
                if (searchBytes.length > 0 && nextByte == searchBytes[commandByte]) {
                    // matching bytes are held back until the whole sequence is seen
                    commandByte++;
                    if (commandByte == searchBytes.length) {
                        buffer.write(replacementBytes);
                        totalBytesWritten += replacementBytes.length;
                        commandByte = 0;
                    }
                } else {
                    // For search "ab" and input "aab", the second 'a' ends the partial match, so
                    // "a" and "a" are written unconverted and 'b' is converted: nothing is
                    // replaced.
                    if (commandByte > 0) {
                        // a partial match is written back unchanged, and so is the current byte
                        buffer.write(searchBytes, 0, commandByte);
                        totalBytesWritten += commandByte;
                        commandByte = 0;
                    } else if (mode == 0) {
                        // Encoding conversion applies only to bytes that neither end nor follow a
                        // partial match.
                        nextByte = Ftps.encodeCharDelegate(nextByte, owner.getDiskEncoding(), owner.getWireEncoding());
                    } else {
                        nextByte = Ftps.encodeCharDelegate(nextByte, owner.getWireEncoding(), owner.getDiskEncoding());
                    }

                    buffer.write(nextByte);
                    totalBytesWritten++;
                }
                // With no listeners the limit stays put, so after the first flush every further
                // byte triggers a write and flush; with a block size of 4096, bytes 4097, 4098 and
                // so on are each sent at once.
                if (totalBytesWritten >= lastUpdatedBytes) {
                    // Kept so the event can report the size of this chunk.
                    byte[] buf = buffer.toByteArray();
                    out.write(buffer.toByteArray());
                    out.flush();
                    buffer.reset();
                    // the next flush limit only moves on while listeners are registered
                    if (Ftps.hasListenersOf(owner)) {
                        owner.fireEvent(new FtpProgressEvent(this, localPath, dir, mode, totalBytesWritten + bytesSkipped, buf.length, size));
                        lastUpdatedBytes = totalBytesWritten + Ftps.getBlockTransferSizeOf(owner);
                    }
                }
            }
            if (commandByte > 0) {
                // a partial match left at the end is written unchanged
                buffer.write(searchBytes, 0, commandByte);
                totalBytesWritten += commandByte;
            }
            byte[] buf = buffer.toByteArray();
            // Writes whatever remains after the last threshold flush.
            if (buf != null && buf.length > 0) {
                out.write(buf);
                buffer.reset();
            }
            out.flush();

            // Always fired, even after an interrupt; buf.length is the size of the final chunk
            // only.
            owner.fireEvent(new FtpProgressEvent(this, localPath, localPath, dir, mode, totalBytesWritten + bytesSkipped, buf.length, size));


            // bytesSkipped is added only to the reported progress, not to the returned count.
            return (totalBytesWritten);

        } catch (IOException e) {
            // Read and write errors reach the caller as FtpException with the original cause kept.
            throw new FtpException(e.getMessage(), e);
        }
    }
}
