/*
 * Wraps java.util.zip.CRC32 as a Digest that yields a four-byte checksum, with the byte order set
 * by the ByteCodec it is given. Input goes straight into the CRC32 accumulator. digest() reads the
 * value, clears the accumulator and only then encodes the value, so each digest call begins a new
 * checksum.
 */
package com.elrorio.digest;

import com.elrorio.util.LittleEndianCodec;
import com.elrorio.util.ByteCodec;
import com.elrorio.util.Preconditions;
import com.elrorio.util.BigEndianCodec;

import java.util.zip.CRC32;

public class Crc32Digest implements Digest {

	private static final int digestLength = 4;
	
	/**
	 * createDefault writes the checksum big-endian and createAlternate little-endian, so the same
	 * input gives the same four bytes in opposite order.
	 */
	public static Crc32Digest createDefault() {
		return new Crc32Digest(new BigEndianCodec());
	}
	
	public static Crc32Digest createAlternate() {
		return new Crc32Digest(new LittleEndianCodec());
	}
	
	private final CRC32 crc = new CRC32();
	private final ByteCodec encoder;
	
	public Crc32Digest(ByteCodec encoder) {
		Preconditions.checkNotNull(encoder);
		this.encoder = encoder;
	}
	
	@Override
	public int getDigestLength() {
		return digestLength;
	}
	
	@Override
	public Digest reset() {
		crc.reset();
		return this;
	}
	
	@Override
	public Digest update(byte value) {
		crc.update(value);
		return this;
	}
	
	@Override
	public Digest update(byte[] input) {
		return update(input, 0, input.length);
	}
	
	@Override
	public Digest update(byte[] input, int offset, int length) {
		crc.update(input, offset, length);
		return this;
	}
	
	@Override
	public byte[] digest() {
		// getValue keeps the 32-bit checksum in the low bits of a long, and the cast keeps exactly
		// those bits; e.g. 0xCBF43926L becomes the negative int 0xCBF43926.
		int value = (int) crc.getValue();
		reset();
		// The returned array is whatever the codec's writeInt hands back after writing into the
		// fresh four-byte array.
		return encoder.writeInt(value, new byte[digestLength], 0);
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

}
