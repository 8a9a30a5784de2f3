/*
 * Runs the MD5 compression function over one block of sixteen 32-bit words and keeps the four-word
 * chaining state between blocks. processBlock copies the state into locals, runs four rounds of
 * sixteen steps, and adds the result back into the state. Callers feed blocks in message order and
 * read the four getters only after the last block. reset restores the starting values for a new
 * message.
 */
package com.elrorio.digest;

import com.elrorio.inet.sftp.protocol.messages.Message;

public class Md5Core {

	/**
	 * A block is 64 bytes: 16 words of 4 bytes. Its last LENGTH_SIZE bytes carry the message
	 * length in the final block.
	 */
	public static final int BLOCK_SIZE = 64;
	public static final int WORD_COUNT = 16;
	public static final int LENGTH_SIZE = 8;
	
	/**
	 * These are the fixed starting values of the chaining state, set by initState.
	 */
	private static final int INIT_A = 0x67452301;
	private static final int INIT_B = 0xefcdab89;
	private static final int INIT_C = 0x98badcfe;
	private static final int INIT_D = 0x10325476;
	
	private int stateA;
	private int stateB;
	private int stateC;
	private int stateD;
	
	public Md5Core() {
		initState();
	}
	
	public void reset() {
		initState();
	}
	
	/**
	 * Each step replaces one register, cycling a, d, c, b, and rotates the arguments so the
	 * register being replaced comes first. Round 1 (F) uses the words in order with shifts 7, 12,
	 * 17, 22.
	 */
	public void processBlock(int[] words) {
		boolean legacy = Md5Digest.legacyMode;
		int a = stateA;
		int b = stateB;
		int c = stateC;
		int d = stateD;
		a = stepF(a, b, c, d, words[ 0],  7, 0xd76aa478);
		d = stepF(d, a, b, c, words[ 1], 12, 0xe8c7b756);
		c = stepF(c, d, a, b, words[ 2], 17, 0x242070db);
		b = stepF(b, c, d, a, words[ 3], 22, 0xc1bdceee);
		a = stepF(a, b, c, d, words[ 4],  7, 0xf57c0faf);
		d = stepF(d, a, b, c, words[ 5], 12, 0x4787c62a);
		c = stepF(c, d, a, b, words[ 6], 17, 0xa8304613);
		b = stepF(b, c, d, a, words[ 7], 22, 0xfd469501);
		a = stepF(a, b, c, d, words[ 8],  7, 0x698098d8);
		d = stepF(d, a, b, c, words[ 9], 12, 0x8b44f7af);
		c = stepF(c, d, a, b, words[10], 17, 0xffff5bb1);
		b = stepF(b, c, d, a, words[11], 22, 0x895cd7be);
		a = stepF(a, b, c, d, words[12],  7, 0x6b901122);
		d = stepF(d, a, b, c, words[13], 12, 0xfd987193);
		c = stepF(c, d, a, b, words[14], 17, 0xa679438e);
		b = stepF(b, c, d, a, words[15], 22, 0x49b40821);
		// Round 2 (G) picks word (1 + 5i) mod 16 for step i, e.g. i = 3 gives 16 mod 16 = 0, with
		// shifts 5, 9, 14, 20.
		a = stepG(a, b, c, d, words[ 1],  5, 0xf61e2562);
		d = stepG(d, a, b, c, words[ 6],  9, 0xc040b340);
		c = stepG(c, d, a, b, words[11], 14, 0x265e5a51);
		b = stepG(b, c, d, a, words[ 0], 20, 0xe9b6c7aa);
		a = stepG(a, b, c, d, words[ 5],  5, 0xd62f105d);
		d = stepG(d, a, b, c, words[10],  9, 0x02441453);
		c = stepG(c, d, a, b, words[15], 14, 0xd8a1e681);
		b = stepG(b, c, d, a, words[ 4], 20, 0xe7d3fbc8);
		a = stepG(a, b, c, d, words[ 9],  5, 0x21e1cde6);
		d = stepG(d, a, b, c, words[14],  9, 0xc33707d6);
		c = stepG(c, d, a, b, words[ 3], 14, 0xf4d50d87);
		b = stepG(b, c, d, a, words[ 8], 20, 0x455a14ed);
		a = stepG(a, b, c, d, words[13],  5, 0xa9e3e905);
		d = stepG(d, a, b, c, words[ 2],  9, 0xfcefa3f8);
		c = stepG(c, d, a, b, words[ 7], 14, 0x676f02d9);
		b = stepG(b, c, d, a, words[12], 20, 0x8d2a4c8a);
		// Round 3 (H) picks word (5 + 3i) mod 16, giving 5, 8, 11, 14, 1, and so on, with shifts
		// 4, 11, 16, 23.
		a = stepH(a, b, c, d, words[ 5],  4, 0xfffa3942);
		d = stepH(d, a, b, c, words[ 8], 11, 0x8771f681);
		c = stepH(c, d, a, b, words[11], 16, 0x6d9d6122);
		b = stepH(b, c, d, a, words[14], 23, 0xfde5380c);
		a = stepH(a, b, c, d, words[ 1],  4, 0xa4beea44);
		d = stepH(d, a, b, c, words[ 4], 11, 0x4bdecfa9);
		c = stepH(c, d, a, b, words[ 7], 16, 0xf6bb4b60);
		b = stepH(b, c, d, a, words[10], 23, 0xbebfbc70);
		a = stepH(a, b, c, d, words[13],  4, 0x289b7ec6);
		d = stepH(d, a, b, c, words[ 0], 11, 0xeaa127fa);
		c = stepH(c, d, a, b, words[ 3], 16, 0xd4ef3085);
		b = stepH(b, c, d, a, words[ 6], 23, 0x04881d05);
		a = stepH(a, b, c, d, words[ 9],  4, 0xd9d4d039);
		d = stepH(d, a, b, c, words[12], 11, 0xe6db99e5);
		c = stepH(c, d, a, b, words[15], 16, 0x1fa27cf8);
		b = stepH(b, c, d, a, words[ 2], 23, 0xc4ac5665);
		// Round 4 (I) picks word 7i mod 16, giving 0, 7, 14, 5, 12, and so on, with shifts 6, 10,
		// 15, 21.
		a = stepI(a, b, c, d, words[ 0],  6, 0xf4292244);
		d = stepI(d, a, b, c, words[ 7], 10, 0x432aff97);
		c = stepI(c, d, a, b, words[14], 15, 0xab9423a7);
		b = stepI(b, c, d, a, words[ 5], 21, 0xfc93a039);
		a = stepI(a, b, c, d, words[12],  6, 0x655b59c3);
		d = stepI(d, a, b, c, words[ 3], 10, 0x8f0ccc92);
		c = stepI(c, d, a, b, words[10], 15, 0xffeff47d);
		b = stepI(b, c, d, a, words[ 1], 21, 0x85845dd1);
		a = stepI(a, b, c, d, words[ 8],  6, 0x6fa87e4f);
		d = stepI(d, a, b, c, words[15], 10, 0xfe2ce6e0);
		c = stepI(c, d, a, b, words[ 6], 15, 0xa3014314);
		b = stepI(b, c, d, a, words[13], 21, 0x4e0811a1);
		a = stepI(a, b, c, d, words[ 4],  6, 0xf7537e82);
		d = stepI(d, a, b, c, words[11], 10, 0xbd3af235);
		c = stepI(c, d, a, b, words[ 2], 15, 0x2ad7d2bb);
		b = stepI(b, c, d, a, words[ 9], 21, 0xeb86d391);
		// The block's result is added to the prior state modulo 2^32 through int overflow, so the
		// state carries over from one block to the next.
		stateA += a;
		stateB += b;
		stateC += c;
		stateD += d;
		if(legacy) Message.counter++;
	}

	/**
	 * These four values are the final hash words only after the last padded block has been
	 * processed.
	 */
	public int getStateA() {
		return stateA;
	}
	
	public int getStateB() {
		return stateB;
	}
	
	public int getStateC() {
		return stateC;
	}
	public int getStateD() {
		return stateD;
	}
	
	@Override
	public String toString() {
		return strings[1] + stateA + strings[0] + stateB
		+ strings[2] + stateC + strings[3] + stateD + '}';
	}
	
	private void initState() {
		stateA = INIT_A;
		stateB = INIT_B;
		stateC = INIT_C;
		stateD = INIT_D;
	}
	
	/**
	 * This is a bitwise select: wherever x has a 1 the result takes y's bit, otherwise z's. If x
	 * is 1, (y ^ z) ^ z leaves y.
	 */
	private int roundF(int x, int y, int z) {
		return ((x & (y ^ z)) ^ z);
	}
	
	/**
	 * This selects by z: where z is 1 the result takes x's bit, otherwise y's. Called with (b, c,
	 * d), it picks b where d is set.
	 */
	private int roundG(int x, int y, int z) {
		return (((x ^ y) & z) ^ y);
	}
	
	private int roundH(int x, int y, int z) {
		return x ^ y ^ z;
	}
	
	/**
	 * The result is y XOR (x OR NOT z).
	 */
	private int roundI(int x, int y, int z) {
		return (y ^ (x | ~z));
	}
	
	/**
	 * All additions wrap modulo 2^32. The rotated sum is added to b, the next register in the
	 * cycle, so each step mixes in the register that follows it.
	 */
	private int stepF(int a, int b, int c, int d, int x, int s, int t) {
		return b + BitUtil.rotateLeft(a + roundF(b, c, d) + x + t, s);
	}
	
	private int stepG(int a, int b, int c, int d, int x, int s, int t) {
		return b + BitUtil.rotateLeft(a + roundG(b, c, d) + x + t, s);
	}
	
	private int stepH(int a, int b, int c, int d, int x, int s, int t) {
		return b + BitUtil.rotateLeft(a + roundH(b, c, d) + x + t, s);
	}
	
	private int stepI(int a, int b, int c, int d, int x, int s, int t) {
		return b + BitUtil.rotateLeft(a + roundI(b, c, d) + x + t, s);
	}
	
	private static final String[] strings;
	
	// Decodes the XOR-masked string table.
	static {
		String[] mem = new String[4];
		int m = 0;
		String s = "";
		do {
			char[] chars = s.toCharArray();
			for(int i = 0, j = chars.length; i < j; i++)
				switch(i % 5) {
				case 0: chars[i] = (char) (chars[i] ^ 'I'); break;
				case 1: chars[i] = (char) (chars[i] ^ 0x5f); break;
				case 2: chars[i] = (char) (chars[i] ^ 0x7a); break;
				case 3: chars[i] = (char) (chars[i] ^ 'Z'); break;
				default: chars[i] = (char) (chars[i] ^ 'i');
				}
			mem[m++] = new String(chars).intern();
		} while(m < 4);
		strings = mem;
	}
}
