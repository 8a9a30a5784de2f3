package com.elrorio.inet.scp.protocol.messages;

/**
 * An error reply (1 = warning, 2 = fatal) and its text.
 */
public class FatalErrorMessage extends Message {

    public final String message;

    /**
     * Also returned for warnings; only the text is kept, not the level byte.
     */
    public FatalErrorMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "FatalErrorMessage{message='" + message + "'}";
    }
}
