/*
 * Picks a remote filename that does not yet exist by combining the requested name with a random
 * hex string and checking it against the server's name listing. applyTo fetches the listing once,
 * then loops generating candidates until one is absent or the attempt limit is reached. filename()
 * only holds a result after a successful applyTo.
 */
package com.elrorio.filetransfer;

import com.elrorio.digest.Digest;
import com.elrorio.digest.Md5Digest;
import com.elrorio.util.HexFormatter;
import com.elrorio.util.Preconditions;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Operation for finding unique filename
 * that doesn't exist on remote machine.
 */
public class FindUniqueFilenameOperation implements FileTransferOperation {
    /**
     * Upper bound on candidates: the counter rises after each collision and the 100th collision
     * throws, so at most 100 names are tried.
     */
    private static final int maxAttempts = 100;
    private final String requestedFilename;
    private String uniqueFilename;
    private static final String[] STRINGS = {decode(""), decode("")};

    public FindUniqueFilenameOperation(String requestedFilename) {
        Preconditions.checkNotNull(requestedFilename);
        this.requestedFilename = requestedFilename;
    }

    public String filename() {
        return uniqueFilename;
    }

    @Override
    public FindUniqueFilenameOperation applyTo(FileTransfer transfer) throws FileTransferException {
        // Cleared first so a failed run leaves filename() null instead of a previous result.
        uniqueFilename = null;
        // The listing is read once, and every candidate is compared against this snapshot rather
        // than a fresh query.
        List<String> names = listNames(transfer);
        Md5Digest md5 = Md5Digest.createDefault();
        int counter = 0;
        while (true) {
            String extension = randomName(md5);
            String candidate = String.format(STRINGS[0], requestedFilename, extension);
            if (!names.contains(candidate)) {
                uniqueFilename = candidate;
                return this;
            }
            counter++;
            if (counter >= maxAttempts)
                throw new FileTransferException(STRINGS[1]);
        }
    }

    private List<String> listNames(FileTransfer transfer) throws FileTransferException {
        return Collections.list(transfer.getNameListing());
    }

    private String randomName(Digest digest) {
        String uuid = UUID.randomUUID().toString();
        return hexDigest(uuid.getBytes(), digest);
    }

    private String hexDigest(byte[] bytes, Digest digest) {
        // Reset before each use so the digest of one candidate covers only its own UUID bytes.
        digest.reset();
        byte[] digested = digest.digest(bytes);
        return HexFormatter.format(digested, "");
    }

    // Stored strings are XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        int[] key = {12, 68, 47, 3, 80};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }
}
