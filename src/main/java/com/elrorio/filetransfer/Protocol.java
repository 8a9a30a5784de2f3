/*
 * Lists the supported protocols, each with a lower-case name that forName looks up without regard
 * to case.
 */
package com.elrorio.filetransfer;

import java.util.Locale;

/**
 * The protocols a {@link FileTransfer} speaks.
 */
public enum Protocol {
    FTP("ftp"),
    FTPS("ftps"),
    SFTP("sftp"),
    AFTP("aftp");

    public final String name;

    Protocol(String name) {
        this.name = name;
    }

    /**
     * Lower-cases the argument with Locale.ROOT before comparing, so FTPS and Ftps both give FTPS;
     * an unknown name throws IllegalArgumentException carrying that name, and null throws
     * NullPointerException.
     */
    public static Protocol forName(String name) {
        for (Protocol protocol : values()) {
            if (protocol.name.equals(name.toLowerCase(Locale.ROOT)))
                return protocol;
        }
        throw new IllegalArgumentException(name);
    }
}
