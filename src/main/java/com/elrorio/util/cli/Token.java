/*
 * A single command-line argument with a used flag. Options set the flag when they claim the
 * argument, so the same argument is not assigned twice within one parse.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Preconditions;

public class Token {

	public final String text;
	public boolean used;

	private static final String[] labels;

	// Decodes the stored labels.
	static {
		String[] encoded = { "", "" };
		String[] strs = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 31;
					break;
				case 1:
					key = 106;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 31;
					break;
				default:
					key = 16;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			strs[index] = new String(chars).intern();
		}
		labels = strs;
	}

	/**
	 * Creates a Token.
	 */
	public Token(String text) {
		Preconditions.checkNotNull(text);

		this.text = text;
		// Tokens start unclaimed; only consume in the options sets the flag.
		this.used = false;
	}

	@Override
	public String toString() {
		// Builds a readable form from the two stored labels placed around the quoted text and the
		// used flag.
		return labels[1] + this.text + '\'' + labels[0]
				+ this.used + '}';
	}
}
