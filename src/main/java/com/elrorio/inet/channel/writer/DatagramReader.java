package com.elrorio.inet.channel.writer;

import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.ObjectReader;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Lower-level implementation for reading {@link Packet packets} from a UDP {@link DatagramSocket socket}.
 */
public class DatagramReader {

	private final ObjectReader<Packet> deserializer;
	private final DatagramPacket packet;
	private final ArrayInputStream buffer;

	/**
	 * Creates new instance
	 * 
	 * @param deserializer
	 *            packet deserialization strategy
	 * @param maxPacketLen
	 *            maximum packet length in bytes
	 */
	public DatagramReader(ObjectReader<Packet> deserializer, int maxPacketLen) {
		this.deserializer = deserializer;
		this.packet = new DatagramPacket(new byte[maxPacketLen], maxPacketLen);
		this.buffer = new ArrayInputStream(new byte[0]);
	}

	/**
	 * Receives a packet.
	 * 
	 * @param socket
	 *            socket to read
	 * @return read packet
	 * @throws IOException
	 *             on I/O failure
	 */
	public Packet receive(DatagramSocket socket) throws IOException {
		socket.receive(packet);
		buffer.reset(packet.getData(), 0, packet.getLength());
		Packet message = deserializer.read(buffer);
		message.sourceAddress = (InetSocketAddress) packet.getSocketAddress();
		return message;
	}
}
