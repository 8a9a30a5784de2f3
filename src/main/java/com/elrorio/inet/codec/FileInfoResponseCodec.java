package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.FileInfoResponse;
import com.elrorio.inet.transfer.protocol.messages.Message2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileInfoResponseCodec extends AbstractCodec {

    private final EntryCodec entryCodec = new EntryCodec();

    @Override
    public Message2 read(InputStream inStream) throws IOException {
        return new FileInfoResponse(entryCodec.read(inStream));
    }

    @Override
    public void write(Message2 message, OutputStream outStream0) throws IOException {
        entryCodec.write(((FileInfoResponse) message).fileInfo, outStream0);
    }

}
