/*
 * Builds a CompositeCodec that reads with CredentialReader and writes with CredentialWriter.
 */
package com.elrorio.inet.auth.codec;

public class CodecFactory {

    public static CompositeCodec create() {
        return new CompositeCodec(new CredentialReader(), new CredentialWriter());
    }

    private CodecFactory() {
    }

}
