/*
 * Message carrying a block of bytes with its request id, dispatched through accept to a Handler
 * along with the writer.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshFxpData extends Message<SshFxpData.Handler> {
	public final int id;
	public final byte[] data;
	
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
					key = 12;
					break;
				case 1:
					key = 100;
					break;
				case 2:
					key = 91;
					break;
				case 3:
					key = 102;
					break;
				default:
					key = 37;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			STRINGS[index] = new String(chars).intern();
		}
	}
	
	/**
	 * data must be non-null but may be empty; the array is stored without a copy, so later changes
	 * by the caller show here.
	 */
	public SshFxpData(int id, byte[] data) {
		this.id = id;
		Preconditions.checkNotNull(data);
		this.data = data;
	}
	
	/**
	 * Calls the SshFxpData overload on the handler.
	 */
	@Override public void accept(Handler handler, MessageWriter<Message> writer) {
		handler.handle(this, writer);
	}
	
	@Override public String toString() {
		final StringBuilder sb = new StringBuilder(STRINGS[1]);
		sb.append(id);
		// Only the byte count is printed, so a large block keeps the output short and its content
		// stays out of it.
		sb.append(STRINGS[0]).append(data.length);
		sb.append('}');
		return sb.toString();
	}
	
	public interface Handler extends HandlerBase {
		void handle(SshFxpData data, MessageWriter<Message> writer);
	}
}
