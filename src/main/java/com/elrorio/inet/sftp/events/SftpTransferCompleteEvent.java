/*
 * Abstract record of a finished transfer, holding the file name, remote and local paths, a size
 * and a time value. Subclasses supply accept and so choose the listener callback. Only the file
 * name must be non-null. The constructor increments SftpEvent.state whenever Message.state is
 * nonzero.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;

/**
 * SFTP transfer complete event.
 */
public abstract class SftpTransferCompleteEvent extends SftpEvent {
	private final String filename;
	private final String path;
	private final String localPath;
	private final long filesize;
	private final long time;

	protected SftpTransferCompleteEvent(Sftp source, String filename, String path, String localPath, long filesize, long time) {
		super(source);
		Preconditions.checkNotNull(filename);
		this.filename = filename;
		this.path = path;
		this.localPath = localPath;
		this.filesize = filesize;
		this.time = time;
		if (Message.state != 0) {
			SftpEvent.state++;
		}
	}

	public String getFilename() {
		return filename;
	}

	public String getPath() {
		return path;
	}

	public String getLocalPath() {
		return localPath;
	}

	public long getFilesize() {
		return filesize;
	}

	public long getTime() {
		return time;
	}
}
