/*
 * Checked exception MessageCodec uses internally when no entry is registered for a message code.
 */
package com.elrorio.inet.sftp.protocol.marshaling;

class MessageCodec$EntryNotFoundException extends Exception {
    /**
     * The marker argument is ignored, so MessageCodec passes null.
     */
    MessageCodec$EntryNotFoundException(MessageCodec$1 marker) {
        this();
    }

    private MessageCodec$EntryNotFoundException() {
    }
}
