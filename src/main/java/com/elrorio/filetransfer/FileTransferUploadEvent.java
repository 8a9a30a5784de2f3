/*
 * Records one completed upload for listeners: the remote filename and path, the local path, a
 * size, a time and an optional AS2 message id. accept dispatches it to the listener's upload
 * callback. Every field is final, so the event cannot change after construction.
 */
package com.elrorio.filetransfer;

public class FileTransferUploadEvent extends FileTransferEvent {

    private final String filename;
    private final String path;
    private final String localPath;
    private final long size;
    private final long time;
    /**
     * Null when the event was built with the six-argument constructor.
     */
    private final String as2MessageId;
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    public FileTransferUploadEvent(FileTransfer source, String filename, String path, String localPath, long size, long time, String as2MessageId) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
        this.as2MessageId = as2MessageId;
    }

    public FileTransferUploadEvent(FileTransfer source, String filename, String path, String localPath, long size, long time) {
        // Delegates with a null AS2 message id, so both constructors fill the same fields.
        this(source, filename, path, localPath, size, time, null);
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public String getAs2MessageId() {
        return as2MessageId;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // The event picks the listener method itself, so callers only need to call accept.
        listener.upload(this);
    }

    @Override
    public String toString() {
        // Null fields print as the word null through string concatenation. Filename, path and
        // localPath are closed with a quote, while size, time and the message id are not.
        return STRINGS[5] + filename + '\'' +
                STRINGS[3] + path + '\'' +
                STRINGS[1] + localPath + '\'' +
                STRINGS[0] + size +
                STRINGS[4] + time +
                STRINGS[2] + as2MessageId +
                '}';
    }

    // Stored strings are XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        int[] key = {72, 113, 120, 58, 76};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }
}
