/*
 * Exposes SHA-1 through the Digest interface by pairing a Sha1Hasher with a Sha1Engine built over
 * that same hasher. Input goes to the engine. digest() calls finish on the engine, reads the
 * hasher's five hash words big-endian into 20 bytes and resets both objects. Both objects belong
 * to this instance.
 */
package com.elrorio.digest;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.Preconditions;
import com.elrorio.util.BigEndianCodec;

public class Sha1Digest implements Digest {

	private static final int digestLength = 20;
	/**
	 * This is assigned in the static block as a BigEndianCodec.
	 */
	private static final ByteCodec encoder;
	
	public static Sha1Digest createDefault() {
		return new Sha1Digest(new Sha1Hasher());
	}
	
	private final Sha1Hasher sha1Core;
	private final Sha1Engine sha1Buffer;
	
	public Sha1Digest(Sha1Hasher sha1Core) {
		Preconditions.checkNotNull(sha1Core);
		this.sha1Core = sha1Core;
		// The engine wraps this same hasher, so the words digest reads after finish reflect
		// everything the engine processed.
		sha1Buffer = new Sha1Engine(this.sha1Core);
	}
	
	public Sha1Digest() {
		this(new Sha1Hasher());
	}
	
	@Override
	public int getDigestLength() {
		return digestLength;
	}
	
	@Override
	public Digest reset() {
		// Both the engine and the hasher are reset. Resetting only one would mix state across
		// messages.
		sha1Buffer.reset();
		sha1Core.reset();
		return this;
	}
	
	@Override
	public Digest update(byte value) {
		sha1Buffer.update(value);
		return this;
	}
	
	@Override
	public Digest update(byte[] input) {
		return update(input, 0, input.length);
	}
	
	@Override
	public Digest update(byte[] input, int offset, int length) {
		sha1Buffer.update(input, offset, length);
		return this;
	}
	
	@Override
	public byte[] digest() {
		// finish runs before the words are read so that the pending input is included.
		sha1Buffer.finish();
		byte[] digest = new byte[digestLength];
		// Words A to E go big-endian to offsets 0, 4, 8, 12 and 16; e.g. a value of 0x01020304
		// becomes bytes 1, 2, 3, 4.
		encoder.writeInt(sha1Core.getHashA(), digest, 0);
		encoder.writeInt(sha1Core.getHashB(), digest, 4);
		encoder.writeInt(sha1Core.getHashC(), digest, 8);
		encoder.writeInt(sha1Core.getHashD(), digest, 12);
		encoder.writeInt(sha1Core.getHashE(), digest, 16);
		// Resetting after output lets the next update begin a new message with no explicit reset.
		reset();
		return digest;
	}
	
	@Override
	public byte[] digest(byte[] input) {
		return digest(input, 0, input.length);
	}
	
	@Override
	public byte[] digest(byte[] input, int offset, int length) {
		// The given range is appended to any input already fed, then the digest is finished.
		update(input, offset, length);
		return digest();
	}
	
	@Override
	public String toString() {
		return strings[1] + sha1Core + strings[0] + sha1Buffer + '}';
	}
	
	// Decodes the XOR-masked string table.
	static {
		String[] mem = new String[2];
		int m = 0;
		String s = "";
		do {
			char[] chars = s.toCharArray();
			for(int i = 0, j = chars.length; i < j; i++)
				switch(i % 5) {
				case 0: chars[i] = (char) (chars[i] ^ 'c'); break;
				case 1: chars[i] = (char) (chars[i] ^ 0x3d); break;
				case 2: chars[i] = (char) (chars[i] ^ 0x70); break;
				case 3: chars[i] = (char) (chars[i] ^ 0x16); break;
				default: chars[i] = (char) (chars[i] ^ 0x11);
				}
			mem[m++] = new String(chars).intern();
		} while(m < 2);
		strings = mem;
		encoder = new BigEndianCodec();
	}
	
	private static final String strings[];

}
