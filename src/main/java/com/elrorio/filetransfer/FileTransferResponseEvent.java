/*
 * Carries a text response from a FileTransfer to its listeners: accept routes the event to the
 * listener's responseReceived callback, and the response string is kept as given for getResponse
 * and toString.
 */
package com.elrorio.filetransfer;

public class FileTransferResponseEvent extends FileTransferEvent {
    /**
     * Not checked for null; toString would then print the word null in its place.
     */
    private final String response;
    private static final String TEXT = decode("");

    public FileTransferResponseEvent(FileTransfer source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // Double dispatch: the event chooses the listener method, so a caller only needs accept.
        listener.responseReceived(this);
    }

    @Override
    public String toString() {
        return TEXT + response + '\'' + '}';
    }

    // Stored strings are XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        int[] key = {38, 71, 72, 108, 95};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }
}
