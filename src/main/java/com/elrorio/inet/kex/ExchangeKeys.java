package com.elrorio.inet.kex;

public class ExchangeKeys {

    public final byte[] publicKey;
    public final byte[] privateKey;
    public static boolean enabled = false;

    public ExchangeKeys(final byte[] publicKey, final byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

}
