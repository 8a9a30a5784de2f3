/*
 * Records which of seven open options a request asks for as immutable booleans, with toString
 * printing each flag after a label from STRINGS.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

public class FileOpenFlags {
	public final boolean read;
	public final boolean write;
	public final boolean append;
	public final boolean create;
	public final boolean truncate;
	public final boolean exclusively;
	public final boolean text;
	
	private static final String[] STRINGS;
	
	// Unmasks the XOR-encoded labels used by toString()
	static {
		String[] encoded = { "", "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				// Position modulo five selects one of five key values, so the key repeats every
				// five characters.
				switch (i % 5) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 122;
					break;
				case 2:
					key = 114;
					break;
				case 3:
					key = 110;
					break;
				default:
					key = 68;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			STRINGS[index] = new String(chars).intern();
		}
	}

	/**
	 * Seven positional booleans with no checks; callers must pass them in the order read, write,
	 * append, create, truncate, exclusively, text.
	 */
	public FileOpenFlags(boolean read, boolean write, boolean append, boolean create, boolean truncate, boolean exclusively, boolean text) {
		this.read = read;
		this.write = write;
		this.append = append;
		this.create = create;
		this.truncate = truncate;
		this.exclusively = exclusively;
        this.text = text;
	}
	
	@Override public String toString() {
		// Labels are read by index in the order 2, 5, 0, 4, 1, 3, 6, so moving an entry in STRINGS
		// changes which label precedes which flag.
		final StringBuilder sb = new StringBuilder(STRINGS[2]);
		sb.append(read);
		sb.append(STRINGS[5]).append(write);
		sb.append(STRINGS[0]).append(append);
		sb.append(STRINGS[4]).append(create);
		sb.append(STRINGS[1]).append(truncate);
		sb.append(STRINGS[3]).append(exclusively);
		sb.append(STRINGS[6]).append(text);
		sb.append('}');
		return sb.toString();
	}
}
