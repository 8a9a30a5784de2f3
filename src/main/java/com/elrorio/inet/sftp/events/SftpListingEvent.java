/*
 * Carries a directory listing as a non-null Enumeration, and accept hands the event to the
 * listener's dirListing callback.
 */
package com.elrorio.inet.sftp.events;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.util.Preconditions;

import java.util.Enumeration;

/**
 * SFTP directory listing event.
 */
public class SftpListingEvent extends SftpEvent {
	private final Enumeration files;

	public SftpListingEvent(Sftp sftp, Enumeration files) {
		super(sftp);
		Preconditions.checkNotNull(files);
		this.files = files;
	}

	/**
	 * Returns the stored Enumeration itself, so every caller shares one cursor and the entries can
	 * be walked only once.
	 */
	public Enumeration getFiles() {
		return files;
	}

	@Override
	public void accept(SftpListener sftpListener) {
		sftpListener.dirListing(this);
	}
}
