package com.elrorio.inet.channel.writer;

/**
 * Data transmission listener.
 */
public interface TransferListener {

	/**
	 * No op instance.
	 */
	TransferListener NONE = new NoOpTransferListener();

	/**
	 * Fired on transmission progress.
	 *
	 * @param transport
	 *            network transport handler
	 * @param transferSize
	 *            amount transferred
	 */
	void onProgress(Transport transport, long transferSize);
}
