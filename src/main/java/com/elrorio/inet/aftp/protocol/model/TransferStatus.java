package com.elrorio.inet.aftp.protocol.model;

/**
 * State of a server-side transfer, as answered to a status request.
 */
public enum TransferStatus {
    IN_PROGRESS(0), COMPLETED(1), FAILED(2);

    public final int code;

    TransferStatus(int code) {
        this.code = code;
    }

    /**
     * Any code not listed maps to FAILED instead of throwing.
     */
    public static TransferStatus fromCode(int code) {
        for (TransferStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return FAILED;
    }
}
