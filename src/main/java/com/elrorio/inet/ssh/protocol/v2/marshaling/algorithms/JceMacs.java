/*
 * Declares three HMAC entries whose key lengths equal their hash output sizes (20, 32 and 64
 * bytes) and registers them in two orders. initAll starts with hmac-sha1, while initAllClient
 * starts with hmac-sha2-256 and puts hmac-sha1 last.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * The MACs (RFC 4253 section 6.4, RFC 6668).
 */
public class JceMacs {

    public static final JceMacFactory.Entry HMAC_SHA2_256 = new JceMacFactory.Entry("hmac-sha2-256", "HmacSHA256", 32);
    public static final JceMacFactory.Entry HMAC_SHA2_512 = new JceMacFactory.Entry("hmac-sha2-512", "HmacSHA512", 64);
    public static final JceMacFactory.Entry HMAC_SHA1 = new JceMacFactory.Entry("hmac-sha1", "HmacSHA1", 20);

    public static JceMacFactory initAll(JceMacFactory factory) {
        return factory.set(HMAC_SHA1, HMAC_SHA2_256, HMAC_SHA2_512);
    }

    public static JceMacFactory initAllClient(JceMacFactory factory) {
        return factory.set(HMAC_SHA2_256, HMAC_SHA2_512, HMAC_SHA1);
    }

    private JceMacs() {
    }
}
