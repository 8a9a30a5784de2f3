/*
 * Maps each supported key type between its SSH wire name and its Java algorithm name, and throws
 * on any other value.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * Host and user key types (RFC 4253 section 6.6).
 */
public enum KeyType {

    RSA("ssh-rsa", "RSA"),
    DSA("ssh-dss", "DSA");

    public final String name;
    public final String algorithm;

    KeyType(String name, String algorithm) {
        this.name = name;
        this.algorithm = algorithm;
    }

    /**
     * Does a linear search over values(); an unknown or null name matches nothing and throws
     * IllegalArgumentException.
     */
    public static KeyType forName(String name) {
        for (KeyType type : values())
            if (type.name.equals(name)) return type;
        throw new IllegalArgumentException("unsupported key type " + name);
    }

    /**
     * Works like forName but matches on the algorithm string.
     */
    public static KeyType forAlgorithm(String algorithm) {
        for (KeyType type : values())
            if (type.algorithm.equals(algorithm)) return type;
        throw new IllegalArgumentException("unsupported key algorithm " + algorithm);
    }

    /**
     * Translates an algorithm to its wire name, so "RSA" gives "ssh-rsa"; an unknown algorithm
     * throws from forAlgorithm.
     */
    public static String nameOf(String algorithm) {
        return forAlgorithm(algorithm).name;
    }
}
