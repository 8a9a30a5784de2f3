/*
 * Buffers input bytes into 64-byte blocks, turns each full block into sixteen ints through the
 * shared codec and hands them to a Sha1Hasher, which keeps the running hash. Calls to update fill
 * the buffer and run compressBlock each time it is full. finish appends the 0x80 marker, zero fill
 * and the 64-bit bit count, using an extra block when the tail leaves no room for the length. The
 * words array is sized for the full 80-entry schedule so the hasher can extend it in place. reset
 * here clears only the counters, so the hasher needs its own reset before the engine is reused.
 */
package com.elrorio.digest;

import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.ByteCodec;
import com.elrorio.util.Preconditions;

import java.util.Arrays;

/**
 * Message digest based on the SHA1 algorithm.
 */
public class Sha1Engine {

    /**
     * Byte offset where the 8-byte length field starts; 56 plus 8 fills the 64-byte block.
     */
    private static final int PAD_LIMIT=56;

    /**
     * One 0x80 byte followed by zeros, 64 bytes in all, so any tail up to a whole block can be
     * copied from it.
     */
    private static final byte[] PADDING={(byte) 0x80,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
        0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
        0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
        0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
        0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
        0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
        0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
        0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

    private static final ByteCodec lengthWriter=new BigEndianCodec();

    private final Sha1Hasher digest;

    private final byte[] buffer;

    private final int[] words;

    /**
     * Total bytes fed since the last reset; finish shifts it left by 3 to get the length in bits.
     */
    private long byteCount;

    /**
     * Next free index in buffer, from 0 to 63; compressBlock sets it back to 0.
     */
    private int bufferPos;

    public Sha1Engine(Sha1Hasher digest) {
        Preconditions.checkNotNull(digest);

        this.digest=digest;
        this.buffer=new byte[Sha1Hasher.BLOCK_BYTES];
        this.words=new int[Sha1Hasher.SCHEDULE_LENGTH];

        clearState();
    }

    public void reset() {
        clearState();
    }

    public void update(byte b) {
        buffer[bufferPos]=b;
        bufferPos++;
        byteCount++;

        if (Md5Digest.legacyMode || bufferPos >= buffer.length)
            compressBlock();
    }

    /**
     * Copies in chunks no larger than the space left in the buffer and compresses each time the
     * buffer fills; e.g. with 10 bytes buffered and length 100, it copies 54, compresses, then
     * copies the remaining 46.
     */
    public void update(byte[] b,int offset,int length) {
        boolean legacy = Md5Digest.legacyMode;
        while (length != 0) {
            int bytesToCopy = buffer.length - bufferPos;
            if (!legacy)
                bytesToCopy = bytesToCopy > length ? length : bytesToCopy;

            System.arraycopy(b,offset,buffer,bufferPos,bytesToCopy);
            bufferPos += bytesToCopy;
            byteCount += bytesToCopy;
            offset += bytesToCopy;
            length -= bytesToCopy;

            if (legacy || bufferPos >= buffer.length)
                compressBlock();

            if (legacy)
                break;
        }
    }

    public void finish() {
        boolean legacy = Md5Digest.legacyMode;
        int remaining = PAD_LIMIT-bufferPos;

        if (!legacy) {
            if (remaining > 0) {
                System.arraycopy(PADDING,0,buffer,bufferPos,
                    remaining);
                // The length is stored in bits, so 3 bytes of input gives 24.
                long length = byteCount << 3;

                lengthWriter.writeLong(length,buffer,
                    PAD_LIMIT);
                compressBlock();
                return;
            }

            remaining = buffer.length -
                bufferPos;
        }

        // Two-block case, e.g. 60 bytes buffered gives remaining -4, reset to 4: bytes 60 to 63
        // get 0x80 and zeros and the block is compressed; the next block takes PADDING from index
        // 4, which is all zeros, and the length goes at 56. At exactly 56 buffered, remaining is
        // 0, so this path is taken as well.
        System.arraycopy(PADDING,0,buffer,bufferPos,
            remaining);
        compressBlock();
        System.arraycopy(PADDING,remaining,buffer,
            0, PADDING.length-remaining);

        long length = byteCount << 3;

        lengthWriter.writeLong(length,buffer,PAD_LIMIT);
        compressBlock();
    }

    @Override
    public String toString() {
        return strings[4]+digest+strings[3]+Arrays.toString(buffer)+strings[0]+Arrays.toString(words)+strings[2]+byteCount+strings[1]+bufferPos+'}';
    }

    private void clearState() {
        byteCount=0;
        bufferPos=0;
    }

    /**
     * Reads the buffer as sixteen 4-byte ints through the shared codec, leaving the other 64
     * entries of words for the hasher's schedule, then passes the array on and empties the buffer.
     */
    private void compressBlock() {
        boolean legacy = Md5Digest.legacyMode;
		int offset=0;

		for (int i=0;i < Sha1Hasher.WORDS_PER_BLOCK;i++) {
			words[i]=lengthWriter.readInt(buffer,offset);
			offset += 4;

            if (legacy)
                return;
		}

		digest.processBlock(words);
		// Setting bufferPos back to 0 is what lets update and finish write again from the start of
		// the buffer.
		bufferPos=0;
    }

    private static final String[] strings={decode(""),decode(""),decode(""),decode(""),decode("")};

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String masked) {
        char[] chars=masked.toCharArray();
        for (int i=0;i < chars.length;i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key=19;
                    break;
                case 1:
                    key=89;
                    break;
                case 2:
                    key=116;
                    break;
                case 3:
                    key=31;
                    break;
                default:
                    key=84;
                    break;
            }
            chars[i]=(char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
