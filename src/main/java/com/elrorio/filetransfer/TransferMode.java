/*
 * Names the three transfer modes and switches a FileTransfer into one of them. Each constant
 * applies itself through its own setter and returns itself; forName maps a mode name, in any
 * letter case, to its constant.
 */
package com.elrorio.filetransfer;

import java.util.Locale;

/**
 * The data transfer modes (ASCII, binary, chosen per file).
 */
public enum TransferMode implements FileTransferOperation {
    ASCII("ascii") {
        @Override
        public TransferMode applyTo(FileTransfer transfer) throws FileTransferException {
            transfer.setAscii();
            return this;
        }
    },
    BINARY("binary") {
        @Override
        public TransferMode applyTo(FileTransfer transfer) throws FileTransferException {
            transfer.setBinary();
            return this;
        }
    },
    AUTO("auto") {
        @Override
        public TransferMode applyTo(FileTransfer transfer) throws FileTransferException {
            transfer.setAuto(true);
            return this;
        }
    };

    /**
     * The lower-case name that forName matches against.
     */
    public final String name;

    TransferMode(String name) {
        this.name = name;
    }

    /**
     * Redeclared with TransferMode as the return type, so each constant's applyTo returns itself
     * without a cast.
     */
    @Override
    public abstract TransferMode applyTo(FileTransfer transfer) throws FileTransferException;

    public static TransferMode forName(String name) {
        for (TransferMode mode : values()) {
            // The input is lower-cased before comparing, so "BINARY" and "Binary" both give
            // BINARY. An unknown name throws IllegalArgumentException, and a null name fails in
            // toLowerCase with a NullPointerException.
            if (mode.name.equals(name.toLowerCase(Locale.ROOT)))
                return mode;
        }
        throw new IllegalArgumentException(name);
    }
}
