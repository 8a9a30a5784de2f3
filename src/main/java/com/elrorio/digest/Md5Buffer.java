/*
 * Gathers input bytes into 64-byte blocks for an Md5Core. Each full block is read as sixteen
 * little-endian words and passed to the core. finish() then appends the padding and the message
 * length in bits so the last block or two can go through. The core is shared with the owner, which
 * reads its state after finish(). byteCount carries the total length across blocks, and blockPos
 * tracks how much of the current block is filled.
 */
package com.elrorio.digest;

import com.elrorio.util.LittleEndianCodec;
import com.elrorio.util.ByteCodec;
import com.elrorio.util.Preconditions;

import java.util.Arrays;

public class Md5Buffer {

	/**
	 * 64 − 8 = 56 is where the padding must end, leaving the last eight bytes of the block for the
	 * bit length.
	 */
	private static final int PAD_LIMIT = Md5Core.BLOCK_SIZE - Md5Core.LENGTH_SIZE;
	/**
	 * The table holds 64 entries, 0x80 and then zeros. Because it is this long, finish can take
	 * any prefix or suffix of it when the padding spans two blocks.
	 */
	private static final byte[] PADDING = { 
		(byte) 0x80, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
		0x00, 0x00, 0x00, 0x00, 0x00, 
	};
	
	private static final ByteCodec encoder = new LittleEndianCodec();
	
	private final Md5Core core;
	private final byte[] block;
	private final int[] words;
	/**
	 * This counts every byte fed since the last reset. finish shifts it left by three to get the
	 * bit count, so only the low 64 bits of that length are kept.
	 */
	private long byteCount;
	/**
	 * This is the next free index in block. processBlock sets it back to zero.
	 */
	private int blockPos;
	
	public Md5Buffer(Md5Core core) {
		Preconditions.checkNotNull(core);
		this.core = core;
		block = new byte[Md5Core.BLOCK_SIZE];
		words = new int[Md5Core.WORD_COUNT];
		resetState();
	}
	
	public void reset() {
		resetState();
	}
	
	public void update(byte value) {
		block[blockPos++] = value;
		byteCount++;
		// A block is processed as soon as it is full, so no complete block sits unprocessed
		// between calls.
		if(Md5Digest.legacyMode || blockPos >= block.length) processBlock();
	}
	
	public void update(byte[] input, int offset, int length) {
		boolean legacy = Md5Digest.legacyMode;
		while(length != 0) {
			// Each pass copies only what fits in the current block. E.g. with blockPos 60 and
			// length 10, four bytes fill the block, it is processed, and the next pass copies the
			// remaining six bytes into a fresh block.
			int min = Math.min(block.length - blockPos, length);
			System.arraycopy(input, offset, block, blockPos, min);
			blockPos += min;
			byteCount += min;
			offset += min;
			length -= min;
			if(legacy || blockPos >= block.length) processBlock();
			if(legacy) break;
		}
	}
	
	public void finish() {
		boolean legacy = Md5Digest.legacyMode;
		// This is the room left before the length field. E.g. blockPos 20 gives 36 padding bytes
		// and the length fits in this block. blockPos 56 to 63 gives zero or less, so a second
		// block is needed.
		int space = PAD_LIMIT - blockPos;
		int pad = space;
		if(!legacy) {
			if(pad > 0) {
				System.arraycopy(PADDING, 0, block, blockPos, space);
				if(!legacy) {
					// The bit length goes little-endian into bytes 56 to 63, which completes the
					// final block.
					long bits = byteCount << 3;
					encoder.writeLong(bits, block, PAD_LIMIT);
					processBlock();
					return;
				}
			}
			// No room left for the length: pad out this block and continue in the next one
			pad = block.length - blockPos;
		}
		System.arraycopy(PADDING, 0, block, blockPos, pad);
		processBlock();
		// The next block picks up the padding at PADDING offset pad, so 0x80 appears only once.
		// E.g. blockPos 60 puts 0x80 and three zeros in the first block and 60 zeros in the next
		// one, whose last eight bytes then receive the length.
		System.arraycopy(PADDING, pad, block, 0, PADDING.length - pad);
		long bits = byteCount << 3;
		encoder.writeLong(bits, block, PAD_LIMIT);
		processBlock();
	}
	
	@Override
	public String toString() {
		return strings[0] + core + strings[1] + Arrays.toString(block) +
		strings[3] + Arrays.toString(words) + strings[4] + byteCount +
		strings[2] + blockPos + '}';
	}

	/**
	 * Only the counters are cleared. Stale block bytes are overwritten before that block is read
	 * again, and the core is reset separately by its owner.
	 */
	private void resetState() {
		byteCount = 0;
		blockPos = 0;
	}
	
	private void processBlock() {
		boolean legacy = Md5Digest.legacyMode;
		// words[i] is read little-endian from bytes 4i to 4i+3, so block[0] becomes the lowest
		// byte of words[0].
		for(int i = 0, j = 0; i < words.length; i++, j += 4) {
			words[i] = encoder.readInt(block, j);
			if(legacy) return;
		}
		core.processBlock(words);
		// Clearing blockPos here lets both update and finish start the next block at offset zero.
		blockPos = 0;
	}
	
	private static final String[] strings;
	
	// Decodes the XOR-masked string table.
	static {
		String[] mem = new String[5];
		int m = 0;
		String s = "";
		do {
			char[] chars = s.toCharArray();
			for(int i = 0, j = chars.length; i < j; i++)
				switch(i % 5) {
				case 0: chars[i] = (char) (chars[i] ^ 'R'); break;
				case 1: chars[i] = (char) (chars[i] ^ 0x01); break;
				case 2: chars[i] = (char) (chars[i] ^ 0x6f); break;
				case 3: chars[i] = (char) (chars[i] ^ 0x75); break;
				default: chars[i] = (char) (chars[i] ^ '\\');
				}
			mem[m++] = new String(chars).intern();
		} while(m < 5);
		strings = mem;
	}
}
