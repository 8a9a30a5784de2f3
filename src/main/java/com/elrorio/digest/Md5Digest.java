/*
 * Exposes MD5 through the Digest interface by pairing an Md5Core with an Md5Buffer built over that
 * same core. Input goes to the buffer, which passes full blocks to the core. digest() finishes the
 * padding, reads the core's four state words and resets both objects, so the instance is ready for
 * a new message. Both objects are owned by the instance and are not safe to share between threads.
 */
package com.elrorio.digest;

import com.elrorio.util.LittleEndianCodec;
import com.elrorio.util.ByteCodec;
import com.elrorio.util.Preconditions;

public class Md5Digest implements Digest {

	private static final int digestLength = 16;
	/**
	 * This is set in the static block below, which also builds the string table.
	 */
	private static final ByteCodec encoder;
	
	public static Md5Digest createDefault() {
		return new Md5Digest(new Md5Core());
	}
	
	private final Md5Core md5Core;
	private final Md5Buffer md5Buffer;
	
	public Md5Digest(Md5Core md5Core) {
		Preconditions.checkNotNull(md5Core);
		this.md5Core = md5Core;
		// The buffer must wrap this same core, because digest reads the state from md5Core after
		// the buffer has fed it.
		md5Buffer = new Md5Buffer(this.md5Core);
	}
	
	public Md5Digest() {
		this(new Md5Core());
	}
	
	@Override
	public int getDigestLength() {
		return digestLength;
	}
	
	@Override
	public Digest reset() {
		md5Buffer.reset();
		md5Core.reset();
		return this;
	}
	
	@Override
	public Digest update(byte value) {
		md5Buffer.update(value);
		return this;
	}
	
	@Override
	public Digest update(byte[] input) {
		return update(input, 0, input.length);
	}
	
	@Override
	public Digest update(byte[] input, int offset, int length) {
		md5Buffer.update(input, offset, length);
		return this;
	}
	
	@Override
	public byte[] digest() {
		// finish must run before the state is read, or the last partial block and the length would
		// be missing.
		md5Buffer.finish();
		byte[] digest = new byte[digestLength];
		// The words are written A, B, C, D, each little-endian at offsets 0, 4, 8 and 12, giving
		// 16 bytes.
		encoder.writeInt(md5Core.getStateA(), digest, 0);
		encoder.writeInt(md5Core.getStateB(), digest, 4);
		encoder.writeInt(md5Core.getStateC(), digest, 8);
		encoder.writeInt(md5Core.getStateD(), digest, 12);
		reset();
		return digest;
	}
	
	@Override
	public byte[] digest(byte[] input) {
		return digest(input, 0, input.length);
	}
	
	@Override
	public byte[] digest(byte[] input, int offset, int length) {
		update(input, offset, length);
		return digest();
	}
	
	@Override
	public String toString() {
		return strings[0] + md5Core + strings[1] + md5Buffer + '}';
	}
	
	/**
	 * This mutable static flag is read at call time by Md5Buffer, Md5Core and
	 * MessageDigestAdapter, so changing it affects every instance at once.
	 */
	public static boolean legacyMode = false;
	
	// Decodes the XOR-masked string table.
	static {
		String[] mem = new String[2];
		int m = 0;
		String s = "";
		do {
			char[] chars = s.toCharArray();
			for(int i = 0, j = chars.length; i < j; i++)
				switch(i % 5) {
				case 0: chars[i] = (char) (chars[i] ^ 'D'); break;
				case 1: chars[i] = (char) (chars[i] ^ 0x70); break;
				case 2: chars[i] = (char) (chars[i] ^ 0x07); break;
				case 3: chars[i] = (char) (chars[i] ^ 0x0d); break;
				default: chars[i] = (char) (chars[i] ^ 'L');
				}
			mem[m++] = new String(chars).intern();
		} while(m < 2);
		strings = mem;
		encoder = new LittleEndianCodec();
	}
	
	private static final String strings[];

}
