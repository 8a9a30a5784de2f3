package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.PublicApi;

@PublicApi
public interface MessageCodec$EntryProvider {
    MessageCodec setup(MessageCodec messageCodec);
}
