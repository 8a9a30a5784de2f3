/*
 * Delegates the whole body to an EntryCodec: a FileInfoResponse is written as its fileInfo entry
 * and read by wrapping the decoded entry, so the format changes only with EntryCodec.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.FileInfoResponse;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileInfoResponseCodec extends AbstractCodec {

    private final EntryCodec entryCodec = new EntryCodec();

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        return new FileInfoResponse(entryCodec.read(inStream));
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        entryCodec.write(((FileInfoResponse) message).fileInfo, outStream);
    }

}
