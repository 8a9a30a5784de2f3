/*
 * Computes the CRC32 of at most length bytes from the stream in 8 KiB reads, stopping early at end
 * of stream; the stream is left open.
 */
package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class CRCComputer {

    public long compute(InputStream in, long length) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buf = new byte[8192];
        long left = length;
        int n;
        while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
            crc.update(buf, 0, n);
            left -= n;
        }
        return crc.getValue();
    }
}
