package com.elrorio.inet.channel.writer;

import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.util.stream.ByteArrayBuffer;
import com.elrorio.util.stream.ObjectWriter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Lower-level implementation for writing {@link Packet messages} via a UDP {@link DatagramSocket socket}.
 */
public class DatagramWriter {

	private final ObjectWriter<Packet> serializer;
	private final ByteArrayBuffer buffer;
	private final DatagramPacket packet;

	/**
	 * Creates new instance
	 * 
	 * @param serializer
	 *            packet serialization strategy
	 * @param maxPacketLen
	 *            maximum packet length in bytes
	 */
	public DatagramWriter(ObjectWriter<Packet> serializer, int maxPacketLen) {
		this.serializer = serializer;
		this.buffer = new ByteArrayBuffer(maxPacketLen);
		this.packet = new DatagramPacket(new byte[0], 0);
	}

	/**
	 * Sends a packet.
	 * 
	 * @param message
	 *            message to be sent
	 * @param socket
	 *            target socket
	 * @throws IOException
	 *             on I/O failure
	 */
	public void send(Packet message, DatagramSocket socket) throws IOException {
		buffer.reset();
		serializer.write(message, buffer);
		packet.setData(buffer.getBuffer(), 0, buffer.size());
		packet.setSocketAddress(message.destinationAddress);
		socket.send(packet);
	}
}
