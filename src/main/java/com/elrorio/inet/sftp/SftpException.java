/*
 * The base IOException of the SFTP layer, so callers can catch all of its failures with one type.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Exposed;

import java.io.IOException;

@Exposed
public class SftpException extends IOException {

	private static final long serialVersionUID = -2096199834119721214L;

	/**
	 * An existing SftpException is returned as is, with no new wrapper; any other throwable
	 * becomes the cause of a new one.
	 */
	public static SftpException wrap(Throwable throwable) {
		if (!(throwable instanceof SftpException)) {
			return new SftpException(throwable);
		} else {
			return (SftpException) throwable;
		}
	}
	
	public SftpException() {
        super();
    }

    public SftpException(String message) {
        super(message);
    }

    public SftpException(String message, Throwable cause) {
        super(message, cause);
    }

    public SftpException(Throwable cause) {
        // A null message from the cause is replaced by its toString(), so the exception still
        // carries readable text.
        super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
    }

}
