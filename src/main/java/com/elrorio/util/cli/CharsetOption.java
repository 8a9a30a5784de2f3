/*
 * Option whose name serves as a set of allowed characters. It accepts any token text built only
 * from those characters, and it is always required.
 */
package com.elrorio.util.cli;

import com.elrorio.util.Preconditions;

public class CharsetOption extends SimpleOption {

	private static final String setMessage;

	// Decodes the stored message.
	static {
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 89;
				break;
			case 1:
				key = 31;
				break;
			case 2:
				key = 40;
				break;
			case 3:
				key = 91;
				break;
			default:
				key = 82;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		setMessage = new String(chars).intern();
	}

	public CharsetOption(String optionSet, int order) {
		super(optionSet, true, order);
	}

	@Override
	protected boolean matches(String tokenName) {
		// Every character of the token must occur somewhere in the name, or the argument check
		// fails. Text that passes, including empty text, always matches.
		for (int i = 0; i < tokenName.length(); i++) {
			Preconditions.checkArgument(this.name.indexOf(tokenName.charAt(i)) >= 0,
					setMessage);
		}

		return true;
	}
}
