/*
 * Option that takes the argument following its name as its value. The stored value string only
 * feeds displayName, while the parsed value is what consume returns. Like any AbstractOption, it
 * finds its name by position or by scanning.
 */
package com.elrorio.util.cli;

import com.elrorio.util.ListCursor;
import com.elrorio.util.Preconditions;

public class ValuedOption extends AbstractOption {

	private String value;

	private static final String usedMessage;

	// Decodes the stored message.
	static {
		char[] chars = "".toCharArray();
		for (int pos = 0; pos < chars.length; pos++) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 19;
				break;
			case 1:
				key = 81;
				break;
			case 2:
				key = 51;
				break;
			case 3:
				key = 57;
				break;
			default:
				key = 81;
			}
			chars[pos] = (char) (chars[pos] ^ key);
		}
		usedMessage = new String(chars).intern();
	}

	public ValuedOption(String optionName, boolean required, int order) {
		this(optionName, "", required, order);
	}

	public ValuedOption(String optionName, String value, boolean required, int order) {
		super(optionName, required, order);

		Preconditions.checkNotNull(value);
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Returns the option name followed by its value text.
	 */
	@Override
	protected String displayName() {
		return this.name + " " + joinText + this.value + trailingText;
	}

	/**
	 * Consumes the option token and takes the token that follows it as the value.
	 */
	@Override
	protected String consume(Token currentToken, ListCursor<Token> tokens) {
		super.consume(currentToken, tokens);

		// The cursor is moved one step past the name token. For arguments "-o out.txt", consuming
		// "-o" returns "out.txt" and marks both tokens used. A value token that is already used
		// fails the check.
		Token value = (Token) tokens.next();
		Preconditions.checkArgumentFalse(value.used, usedMessage);

		return (value.used = true) ? value.text : value.text;
	}
}
