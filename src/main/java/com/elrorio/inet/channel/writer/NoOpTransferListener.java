/*
 * Transfer listener whose progress callback does nothing at all.
 */
package com.elrorio.inet.channel.writer;

final class NoOpTransferListener implements TransferListener {

	@Override
	public void onProgress(Transport transport, long transferSize) {
	}
}
