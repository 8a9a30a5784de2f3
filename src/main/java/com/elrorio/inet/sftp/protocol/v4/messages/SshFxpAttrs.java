/*
 * Message carrying a request id and a FileAttributes set. accept hands the message to its matching
 * Handler together with the writer, so the handler decides what, if anything, to write back.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpAttrs extends Message<SshFxpAttrs.Handler> {
	public final int id;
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
					key = 15;
					break;
				case 1:
					key = 126;
					break;
				case 2:
					key = 20;
					break;
				case 3:
					key = 69;
					break;
				default:
					key = 36;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			STRINGS[index] = new String(chars).intern();
		}
	}
	
	/**
	 * The id is not checked; only the attributes must be non-null.
	 */
	public SshFxpAttrs(int id, FileAttributes attributes) {
		this.id = id;
		Preconditions.checkNotNull(attributes);
		this.attributes = attributes;
	}
	
	/**
	 * Double dispatch: calling handle with this picks the SshFxpAttrs overload, so handlers need
	 * no type checks on the message.
	 */
	@Override public void accept(Handler handler, MessageWriter<Message> writer) {
		handler.handle(this, writer);
	}
	
	@Override public String toString() {
		// Prints the id and then the nested attribute set in full.
		final StringBuilder sb = new StringBuilder(STRINGS[1]);
		sb.append(id);
		sb.append(STRINGS[0]).append(attributes);
		sb.append('}');
		return sb.toString();
	}
	
	/**
	 * Each message type declares its own Handler sub-interface, which is the type argument given
	 * to Message.
	 */
	public interface Handler extends HandlerBase {
		void handle(SshFxpAttrs attrs, MessageWriter<Message> writer);
	}
}
