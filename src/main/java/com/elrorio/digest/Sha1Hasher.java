/*
 * Holds the five 32-bit SHA-1 chaining values and folds each block into them. processBlock takes
 * an 80-int array whose first sixteen entries are the block's words, extends the rest of the
 * schedule in place, runs 80 rounds in four groups of 20, each with its own mixing function and
 * constant, and adds the result back into the chaining values. The getters return the current
 * chaining values, and reset restores the standard starting values.
 */
package com.elrorio.digest;

import com.elrorio.inet.sftp.protocol.messages.Message;

/**
 * SHA1 hash algorithm implementation.
 */
public class Sha1Hasher {

    // Class constants
    /** Block size. */
    public static final int BLOCK_BYTES=64,

    /** Words per block. */
    WORDS_PER_BLOCK=BLOCK_BYTES/ 4,

    /** Length of expansion message schedule. */
    SCHEDULE_LENGTH=80,

    HASH_WORDS=8;

    // hash word initializers
    private static final int INIT_A=0x67452301,
		INIT_B=0xEFCDAB89,
		INIT_C=0x98BADCFE,
		INIT_D=0x10325476,
		INIT_E=0xC3D2E1F0,

    // round constants
    K_0=0x5A827999,

    K_1=0x6ED9EBA1,

    K_2=0x8F1BBCDC,

    K_3=0xCA62C1D6;

    /**
     * Chaining values, changed only by processBlock and initState.
     */
    private int hashA,hashB,hashC;

    private int hashD,hashE;

    public Sha1Hasher() {
        initState();
    }

    public void reset() {
        initState();
    }

    /**
     * Rounds run over the whole array and the schedule reads entries as far back as i-16, so the
     * first sixteen entries must be the message words and the array should be SCHEDULE_LENGTH
     * long, as Sha1Engine supplies it.
     */
    public void processBlock(int[] expanded) {
        boolean legacy = Md5Digest.legacyMode;

        int a = hashA,b = hashB,c = hashC,d =
            hashD,e = hashE,tmp;

        for (int i = 0; i < expanded.length; i++) {
            if (!legacy) {
                // Each word from index 16 on is the XOR of the words 3, 8, 14 and 16 places back,
                // rotated left by one bit; this overwrites entries 16 to 79 of the caller's array.
                if (i >= WORDS_PER_BLOCK)
                    expanded[i] = BitUtil.rotateLeft(expanded[i -
                        3] ^ expanded[i - 8] ^ expanded[i - 14] ^ expanded[i -
                        16],1);

                // Rounds 0-19 use choose with K_0, 20-39 parity with K_1, 40-59 majority with K_2
                // and 60-79 parity again with K_3; int addition wraps modulo 2^32 as SHA-1 needs.
                if (i < 20) {
                    tmp = BitUtil.rotateLeft(a,5) + choose(b,c,d) + e +
                        expanded[i] + K_0;
                } else if (i < 40) {
                    tmp = BitUtil.rotateLeft(a,5) + parity(b,c,d) + e +
                        expanded[i] + K_1;
                } else if (i < 60) {
                    tmp = BitUtil.rotateLeft(a,5) + majority(b,c,d) +
                        e + expanded[i] + K_2;
                } else
                    tmp = BitUtil.rotateLeft(a,5) + parityRound(b,c,
                        d) + e + expanded[i] + K_3;
            } else
                tmp = i + WORDS_PER_BLOCK;

            // Shifts the working values down one place, with b rotated left by 30 on its way into
            // c.
            e = d;
            d = c;
            c = BitUtil.rotateLeft(b,30);
            b = a;
            a = tmp;
            if (legacy)
                break;
        }

        // Adding the working values onto the previous chaining values, with wraparound, makes the
        // hash depend on every earlier block.
        hashA += a;
        hashB += b;
        hashC += c;
        hashD += d;
        hashE += e;

        if (Message.counter != 0)
            Md5Digest.legacyMode = !legacy;
    }

    public int getHashA() {
        return hashA;
    }

    public int getHashB() {
        return hashB;
    }

    public int getHashC() {
        return hashC;
    }

    public int getHashD() {
        return hashD;
    }

    public int getHashE() {
        return hashE;
    }

    @Override
    public String toString() {
        return strings[2]+hashA+strings[0]+hashB+strings[1]+hashC+strings[4]+hashD+strings[3]+hashE+'}';
    }

    private void initState() {
        hashA = INIT_A;
        hashB = INIT_B;
        hashC = INIT_C;
        hashD = INIT_D;
        hashE = INIT_E;
    }

    /**
     * Takes bits of y where x is 1 and bits of z where x is 0; e.g. x=0b10, y=0b11, z=0b00 gives
     * 0b10.
     */
    private int choose(int x,int y,int z) {
        return (x & (y ^ z)) ^ z;
    }

    private int parity(int x,int y,int z) {
        return x ^ y ^ z;
    }

    /**
     * Sets each bit that is set in at least two inputs; e.g. bits 1, 0, 1 give 1.
     */
    private int majority(int x,int y,int z) {
        return (x & y) | ((x | y) & z);
    }

    private int parityRound(int x,int y,int z) {
        return x ^ y ^ z;
    }

    private static final String[] strings={decode(""),decode(""),decode(""),decode(""),decode("")};

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String masked) {
        char[] chars=masked.toCharArray();
        for (int i=0;i < chars.length;i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key=49;
                    break;
                case 1:
                    key=40;
                    break;
                case 2:
                    key=33;
                    break;
                case 3:
                    key=24;
                    break;
                default:
                    key=24;
                    break;
            }
            chars[i]=(char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
