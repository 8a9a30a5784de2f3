/*
 * Checked exception, carrying no message, for a message code with no registered reading entry.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

class MessageCodec$EntryNotFoundException extends Exception{

    private MessageCodec$EntryNotFoundException() {
    } MessageCodec$EntryNotFoundException(MessageCodec$1 ignored) {
        this();
    }
}
