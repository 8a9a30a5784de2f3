/*
 * Records a transfer's progress: file name, remote path, local path, direction and byte counts,
 * delivered through the listener's progress callback. Only the file name is checked for null, so
 * either path may be null. The constructor also increments the shared Message.state counter
 * whenever SftpEvent.state is nonzero.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;

/**
 * SFTP transfer progress event.
 */
public class SftpProgressEvent extends SftpEvent {
	/**
	 * Values meant for mode; the constructor does not check that mode is one of them.
	 */
	public static final int UPLOAD = 0;
	public static final int DOWNLOAD = 1;

	private final int mode;
	private final String filename;
	private final String path;
	private final String localFilePath;
	/**
	 * Neither count is range-checked, so bytes is not guaranteed to be at most totalBytes.
	 */
	private final long totalBytes;
	private final long bytes;

	public SftpProgressEvent(Sftp source, String filename, String path, String localFilePath, int mode, long totalBytes, long bytes) {
		super(source);
		Preconditions.checkNotNull(filename);
		this.filename = filename;
		this.path = path;
        this.localFilePath = localFilePath;
		this.mode = mode;
		this.totalBytes = totalBytes;
		this.bytes = bytes;
		if (SftpEvent.state != 0) {
			Message.state++;
		}
	}

	public String getFilename() {
		return filename;
	}

	public String getPath() {
		return path;
	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public int getMode() {
		return mode;
	}

	public long getBytes() {
		return bytes;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	@Override
	public void accept(SftpListener sftpListener) {
		sftpListener.progress(this);
	}
}
