/*
 * Base class for command-line options: each holds a name, a required flag and an order, and reads
 * its value from a cursor over tokens shared by all options. parse either checks only the token at
 * the option's order position or, when the order is Integer.MAX_VALUE, scans from the start for
 * the first unused token whose text matches. A claimed token is marked used, so later options in
 * the same parse skip it. A miss yields null, or an IllegalArgumentException for a required
 * option. Equality and hashing use name, required and order, while sorting uses order alone.
 */
package com.elrorio.util.cli;

import com.elrorio.util.ListCursor;
import com.elrorio.util.Preconditions;

public abstract class AbstractOption implements Option {

	protected static final String leadingText = "";
	protected static final String trailingText = "";
	protected static final String joinText = "";
	protected static final String labelText = "";

	protected String name;
	protected boolean required;
	protected int order;

	private static final String[] messages;

	// Decodes the stored messages.
	static {
		String[] encoded = { "", "" };
		String[] strs = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 15;
					break;
				default:
					key = 126;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			strs[index] = new String(chars).intern();
		}
		messages = strs;
	}

	protected AbstractOption(String optionName, boolean required, int order) {
		Preconditions.checkNotNull(optionName);
		// Order must lie in 0..Integer.MAX_VALUE, and the top value is the one parse treats as
		// "search every token".
		Preconditions.checkRange(order, 0L, Integer.MAX_VALUE, messages[1]);

		this.name = optionName;
		this.required = required;
		this.order = order;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public String parse(ListCursor<Token> tokens) {
		Preconditions.checkNotNull(tokens);

		// For example, order 2 checks only the token at cursor position 2, while order
		// Integer.MAX_VALUE scans every token.
		return this.order != Integer.MAX_VALUE ? parseFirst(tokens) : findValue(tokens);
	}

	public int compareOrder(Option option) {
		// Compares by order only, so two options with equal order but different names sort as
		// equal even though equals tells them apart.
		return ((Integer) Integer.valueOf(getOrder())).compareTo(Integer.valueOf(option.getOrder()));
	}

	@Override
	public int compareTo(Object o) {
		return compareOrder((Option) o);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		AbstractOption option = (AbstractOption) o;

		if (order != option.order) {
			return false;
		}

		if (required != option.required) {
			return false;
		}

		if (!name.equals(option.name)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = name.hashCode();
		result = 29 * result + (this.required ? 1 : 0);
		result = 29 * result + order;

		return result;
	}

	@Override
	public String toString() {
		return this.required ? displayName() : String.valueOf("" + displayName()) + "";
	}

	protected String findValue(ListCursor<Token> tokens) {
		// The cursor is shared, so an earlier option may have left it anywhere; rewinding makes
		// the scan start from the first token.
		tokens.reset();

		while (tokens.hasNext()) {
			Token token;

			// The used check lets a second option with the same name take the next matching token
			// instead of the one already claimed.
			if (matches((token = (Token) tokens.next()).text) && !token.used) {
				return consume(token, tokens);
			}
		}
		return missingValue();
	}

	protected String parseFirst(ListCursor<Token> tokens) {
		try {
			tokens.setCursor(this.order);

			Token token;
			if (matches((token = (Token) tokens.current()).text) && !token.used) {
				return consume(token, tokens);
			}
			return missingValue();
		} catch (Exception e) {
			return missingValue();
		}
	}

	protected boolean matches(String tokenName) {
		return name.equals(tokenName);
	}

	protected String consume(Token token, ListCursor<Token> tokens) {
		// Marking the token keeps findValue and parseFirst in later options from claiming it
		// again.
		token.used = true;

		return token.text;
	}

	protected String missingValue() {
		// The same path serves both lookup styles, so an optional option simply comes back null.
		if (this.required) {
			throw new IllegalArgumentException(messages[0]);
		}
		return null;
	}

	protected String displayName() {
		return getName();
	}

	public static int mode;
}
