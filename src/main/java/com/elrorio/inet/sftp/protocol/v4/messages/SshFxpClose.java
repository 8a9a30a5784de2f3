/*
 * Message asking for a handle to be closed, carrying the request id and the raw handle bytes.
 * accept passes it to its Handler with the writer, and toString prints both fields.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.util.Arrays;

public class SshFxpClose extends Message<SshFxpClose.Handler> {
	public final int id;
	public final byte[] handle;
	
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
					key = 60;
					break;
				case 1:
					key = 119;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 107;
					break;
				default:
					key = 74;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			STRINGS[index] = new String(chars).intern();
		}
	}
	
	public SshFxpClose(int id, byte[] handle) {
		this.id = id;
		Preconditions.checkNotNull(handle);
		// The array is stored as given, so changes the caller makes to it later show in this
		// message.
		this.handle = handle;
	}
	
	/**
	 * Dispatches to the Handler overload for SshFxpClose, passing the writer through for any
	 * reply.
	 */
	@Override public void accept(Handler handler, MessageWriter<Message> writer) {
		handler.handle(this, writer);
	}
	
	@Override public String toString() {
		final StringBuilder sb = new StringBuilder(STRINGS[0]);
		sb.append(id);
		// Arrays.toString prints each byte value instead of the array identity, which lets two
		// handles be compared in logs.
		sb.append(STRINGS[1]).append(Arrays.toString(handle));
		sb.append('}');
		return sb.toString();
	}
	
	/**
	 * Implemented by whatever processes close requests.
	 */
	public interface Handler extends HandlerBase {
		void handle(SshFxpClose close, MessageWriter<Message> writer);
	}
}
