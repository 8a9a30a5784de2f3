/*
 * Getter and setter pair for a Codec of message type M.
 */
package com.elrorio.util.address.channel;

import com.elrorio.util.stream.Codec;

public interface CodecAware<M> {

    Codec<M> getCodec();

    void setCodec(Codec<M> codec);

}
