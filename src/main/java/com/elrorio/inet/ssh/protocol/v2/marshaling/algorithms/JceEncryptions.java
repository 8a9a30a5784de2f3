/*
 * Declares the supported ciphers as factory entries and registers them in one of two orders.
 * initAll passes 3des-cbc, then the AES CBC entries, then the AES CTR entries. initAllClient
 * passes the CTR entries first, then CBC, then 3des-cbc last. Within each AES group the entries go
 * from the 128-bit key to the 256-bit key.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * The ciphers (RFC 4253 section 6.3, RFC 4344 section 4): name, transformation, provider, IV length, key length.
 */
public class JceEncryptions {

    /**
     * The three AES CTR entries share the transformation and the 16-byte IV, which is the AES
     * block size. They differ only in key length: 16, 24 or 32 bytes for 128, 192 or 256 bits.
     */
    public static final JceEncryptionFactory$Entry AES128_CTR = new JceEncryptionFactory$Entry("aes128-ctr", "AES/CTR/NoPadding", null, 16, 16);
    public static final JceEncryptionFactory$Entry AES192_CTR = new JceEncryptionFactory$Entry("aes192-ctr", "AES/CTR/NoPadding", null, 16, 24);
    public static final JceEncryptionFactory$Entry AES256_CTR = new JceEncryptionFactory$Entry("aes256-ctr", "AES/CTR/NoPadding", null, 16, 32);
    public static final JceEncryptionFactory$Entry AES128_CBC = new JceEncryptionFactory$Entry("aes128-cbc", "AES/CBC/NoPadding", null, 16, 16);
    public static final JceEncryptionFactory$Entry AES192_CBC = new JceEncryptionFactory$Entry("aes192-cbc", "AES/CBC/NoPadding", null, 16, 24);
    public static final JceEncryptionFactory$Entry AES256_CBC = new JceEncryptionFactory$Entry("aes256-cbc", "AES/CBC/NoPadding", null, 16, 32);
    /**
     * DESede takes a 24-byte key, which is three 8-byte DES keys, and its block, and so its IV, is
     * 8 bytes instead of AES's 16.
     */
    public static final JceEncryptionFactory$Entry TRIPLE_DES_CBC = new JceEncryptionFactory$Entry("3des-cbc", "DESede/CBC/NoPadding", null, 8, 24);

    public static JceEncryptionFactory initAll(JceEncryptionFactory factory) {
        return factory.set(TRIPLE_DES_CBC, AES128_CBC, AES192_CBC, AES256_CBC, AES128_CTR, AES192_CTR, AES256_CTR);
    }

    public static JceEncryptionFactory initAllClient(JceEncryptionFactory factory) {
        return factory.set(AES128_CTR, AES192_CTR, AES256_CTR, AES128_CBC, AES192_CBC, AES256_CBC, TRIPLE_DES_CBC);
    }

    private JceEncryptions() {
    }
}
