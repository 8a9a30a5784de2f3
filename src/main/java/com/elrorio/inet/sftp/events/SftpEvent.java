/*
 * Base for SFTP events. It holds the non-null Sftp that raised the event, and each subclass's
 * accept routes the event to the matching listener callback.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.Preconditions;

public abstract class SftpEvent {
	protected final Sftp source;
	/**
	 * Static counter shared across instances; the constructors of SftpProgressEvent and
	 * SftpTransferCompleteEvent read and change it.
	 */
	public static int state;

	protected SftpEvent(Sftp source) {
		Preconditions.checkNotNull(source);
		this.source = source;
	}

	public Sftp getSource() {
		return source;
	}

	public abstract void accept(SftpListener sftpListener);
}
