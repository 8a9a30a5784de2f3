/*
 * Checks the digest classes against fixed hex values for one ASCII sentence and for empty input.
 * Shows that feeding data in pieces matches feeding it whole and that digest() resets the state.
 * Compares digests of a random file with the JDK's MessageDigest and CRC32.
 */
package com.elrorio.digest;

import com.elrorio.util.HexFormatter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class DigestsTest {

    /**
     * US-ASCII bytes of a widely used test sentence whose digests are well known.
     */
    private static final byte[] FOX = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);

    private static String hex(byte[] data) {
        // No separator gives continuous hex, the form of the expected strings.
        return HexFormatter.format(data, "");
    }

    @Test
    void knownValuesOfBytes() throws Exception {
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", hex(Md5Digest.createDefault().digest(FOX)));
        // digest() with no data gives the MD5 of empty input.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", hex(new Md5Digest().digest()));
        assertEquals("2fd4e1c67a2d28fced849ee1bb76e7391b93eb12", hex(Sha1Digest.createDefault().digest(FOX)));
        assertEquals("414fa339", hex(Crc32Digest.createDefault().digest(FOX)));
        // The alternate CRC gives the same four bytes as the default, in reverse order.
        assertEquals("39a34f41", hex(Crc32Digest.createAlternate().digest(FOX)));
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", hex(MessageDigestAdapter.create("MD5", null).digest(FOX)));
    }

    @Test
    void digestIsFedInStepsAndResetAfterwards() {
        Digest md5 = new Md5Digest();
        // Ten bytes, then byte 10, then the rest cover the sentence exactly once, so the result
        // must equal the one-shot digest.
        md5.update(FOX, 0, 10).update(FOX[10]).update(FOX, 11, FOX.length - 11);
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", hex(md5.digest()));
        // Matching again proves digest() reset the state; otherwise the sentence would be hashed
        // after the earlier input.
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", hex(md5.digest(FOX)));
    }

    @Test
    void knownValuesOfAFile(@TempDir File dir) throws Exception {
        byte[] data = new byte[100_003];
        // A fixed seed makes the data the same on every run.
        new Random(7).nextBytes(data);
        File file = new File(dir, "data.bin");
        Files.write(file.toPath(), data);
        assertArrayEquals(MessageDigestAdapter.create("MD5", null).digest(data), Digests.digestOf(file, Md5Digest.createDefault()));
        assertArrayEquals(MessageDigestAdapter.create("SHA-1", null).digest(data), Digests.digestOf(file, Sha1Digest.createDefault()));
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data);
        // %08x pads to eight digits with the most significant first, so the default CRC digest
        // must put its high byte first.
        assertEquals(String.format("%08x", crc.getValue()), hex(Digests.digestOf(file, Crc32Digest.createDefault())));
    }
}
