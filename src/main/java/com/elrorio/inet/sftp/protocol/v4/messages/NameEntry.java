/*
 * Pairs a file name with its attributes as one entry of a name listing, rejecting null for either
 * at construction.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.util.Preconditions;

public class NameEntry {
	public final String filename;
	public final FileAttributes attributes;
	
	private static final String[] STRINGS;
	
	// Unmasks the XOR-encoded labels used by toString()
	static {
		String[] encoded = { "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 79;
					break;
				case 1:
					key = 96;
					break;
				case 2:
					key = 51;
					break;
				case 3:
					key = 64;
					break;
				default:
					key = 65;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			STRINGS[index] = new String(chars).intern();
		}
	}
	
	/**
	 * Both checks run before assignment, so a failing argument leaves no partly built entry.
	 */
	public NameEntry(String filename, FileAttributes attributes) {
		Preconditions.checkNotNull(filename);
		this.filename = filename;
		Preconditions.checkNotNull(attributes);
		this.attributes = attributes;
	}
	
	@Override public String toString() {
		// The name is closed with a quote, and the attributes print through
		// FileAttributes.toString, so one entry shows the whole attribute set.
		final StringBuilder sb = new StringBuilder(STRINGS[1]);
		sb.append(filename).append('\'');
		sb.append(STRINGS[0]).append(attributes);
		sb.append('}');
		return sb.toString();
	}
}
