/*
 * Names each AFTP protection mode with a lower-case key and lets each constant configure an
 * FtpClient itself through apply. forName maps a key, in any letter case, back to its constant.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.client.FtpClient;

import java.util.Locale;

/**
 * How an AFTP session is protected; the one type behind {@code AftpFileTransfer.SecurityMode}.
 */
public enum AftpSecurityMode {
    NO_PROTECTION("none") {
        @Override
        public void apply(FtpClient client, String username, String password) throws Exception {
            client.setOption(username, password);
        }
    };

    public final String name;

    AftpSecurityMode(String name) {
        this.name = name;
    }

    public abstract void apply(FtpClient client, String username, String password) throws Exception;

    /**
     * The input is lower-cased with Locale.ROOT before comparison. An unknown key throws
     * IllegalArgumentException, and a null one fails with NullPointerException from toLowerCase.
     */
    public static AftpSecurityMode forName(String name) {
        for (AftpSecurityMode mode : values()) {
            if (mode.name.equals(name.toLowerCase(Locale.ROOT)))
                return mode;
        }
        throw new IllegalArgumentException(name);
    }
}
