/*
 * Fills a BinaryCodec with the six codecs the SOCKS 5 client exchanges and returns it for
 * chaining; only the CONNECT request goes through DispatchCodec, paired with command 1 and the
 * address-port body codec.
 */
package com.elrorio.inet.codec2;

import com.elrorio.inet.value.ByteArrayPacket;
import com.elrorio.inet.value.ByteValuePacket;
import com.elrorio.inet.value.ConnectRequest;
import com.elrorio.inet.value.SingleBytePacket;
import com.elrorio.inet.value.StringPairPacket;
import com.elrorio.inet.value.TypedAddressPortPacket;

/**
 * The SOCKS 5 client's codecs: method selection, RFC 1929 user/password, CONNECT (command 1) and the reply.
 */
public class CodecRegistry {

    private static final int CONNECT = 1;

    public static BinaryCodec register(BinaryCodec codec) {
        // register overwrites an earlier codec for the same class, so calling this twice leaves
        // the same mapping.
        return codec.register(ByteArrayPacket.class, new ByteArrayCodec())
                .register(ByteValuePacket.class, new ByteValueCodec())
                .register(StringPairPacket.class, new StringPairCodec())
                .register(SingleBytePacket.class, new ByteCodec())
                .register(ConnectRequest.class, new DispatchCodec(new MessageType(CONNECT, ConnectRequest.class, new AddressPortCodec())))
                .register(TypedAddressPortPacket.class, new TypedAddressPortCodec());
    }

    private CodecRegistry() {
    }
}
