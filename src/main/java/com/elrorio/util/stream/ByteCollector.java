/*
 * Buffers everything written in memory and, on close, passes a copy of the collected bytes to
 * ByteArrayResource.setBytes together with the owning resource.
 */
package com.elrorio.util.stream;

import java.io.ByteArrayOutputStream;

class ByteCollector
    extends ByteArrayOutputStream {

    final ByteArrayResource owner;

    ByteCollector(ByteArrayResource owner) {
        this.owner = owner;
    }

    @Override
    public void close() {
        ByteArrayResource.setBytes(owner, toByteArray());
    }
}
