package com.elrorio.digest;

/**
 * A message digest fed in steps; {@link #digest()} finishes and resets it.
 */
public interface Digest {

    int getDigestLength();

    Digest reset();

    /**
     * The update methods return a Digest, so calls can be chained.
     */
    Digest update(byte value);

    Digest update(byte[] input);

    Digest update(byte[] input, int offset, int length);

    byte[] digest();

    byte[] digest(byte[] input);

    byte[] digest(byte[] input, int offset, int length);
}
