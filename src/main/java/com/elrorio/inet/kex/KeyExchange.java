package com.elrorio.inet.kex;

public interface KeyExchange {

    public ExchangeKeys generateKeyPair() throws KexException;

    public byte[] computeSecret(
            ExchangeKeys keys, byte[] remotePublicKey, int length) throws KexException;

}
