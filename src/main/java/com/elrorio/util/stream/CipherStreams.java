/*
 * Wraps input and output streams in javax.crypto cipher streams, so data is encrypted or decrypted
 * as it passes through. Each call gets a fresh Cipher from createCipher, built from the algorithm
 * name and the raw key given to the constructor. Any failure while building that cipher is
 * rethrown as a WrappedIoException, so callers only ever see IOException.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherStreams implements StreamTransform {

    private final String algorithm;
    private final byte[] key;

    private static final String transformFormat = "".intern();

    public CipherStreams(String algorithm, byte[] key) {
        Preconditions.checkNotNull(algorithm);
        this.algorithm = algorithm;
        Preconditions.checkNotNull(key);
        this.key = key;
    }

    @Override
    public InputStream encryptInput(InputStream in) throws IOException {
        try {
            return new CipherInputStream(in, createCipher(Cipher.ENCRYPT_MODE));
        } catch (Exception e) {
            // Catching every Exception covers lookup, key and parameter errors from
            // Cipher.getInstance and init, and lets the method keep its IOException signature.
            throw new WrappedIoException(e);
        }
    }

    @Override
    public InputStream decryptInput(InputStream in) throws IOException {
        try {
            return new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE));
        } catch (Exception e) {
            throw new WrappedIoException(e);
        }
    }

    @Override
    public OutputStream encryptOutput(OutputStream target) throws IOException {
        try {
            return new CipherOutputStream(target, createCipher(Cipher.ENCRYPT_MODE));
        } catch (Exception e) {
            throw new WrappedIoException(e);
        }
    }

    @Override
    public OutputStream decryptOutput(OutputStream target) throws IOException {
        try {
            return new CipherOutputStream(target, createCipher(Cipher.DECRYPT_MODE));
        } catch (Exception e) {
            throw new WrappedIoException(e);
        }
    }

    /**
     * The transformation is the algorithm name, or transformFormat filled with that name when the
     * format is non-empty, while the key spec always uses the bare algorithm name. The IV length
     * follows the cipher's block size, so the encrypt and decrypt sides build the same parameters
     * from the same algorithm and key.
     */
    private Cipher createCipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(transformFormat.isEmpty() ? algorithm : String.format(transformFormat, algorithm));
        byte[] iv = new byte[cipher.getBlockSize()];
        cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        return cipher;
    }
}
