/*
 * Reads and writes a RenameFileRequest as two short-length strings, path then new name, both with
 * EntryCodec's string option.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.RenameFileRequest;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Opcode17MessageCodec extends AbstractCodec {

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        // The order is fixed on the wire: the first string read becomes the path and the second
        // the new name, exactly as write emits them; changing one side alone misreads every
        // rename.
        String first = ShortLengthStringCodec.readString(EntryCodec.STRING_OPTION, inStream);
        String second = ShortLengthStringCodec.readString(EntryCodec.STRING_OPTION, inStream);
        return new RenameFileRequest(first, second);
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        RenameFileRequest request = (RenameFileRequest) message;
        ShortLengthStringCodec.writeString(request.path, EntryCodec.STRING_OPTION, outStream);
        ShortLengthStringCodec.writeString(request.newName, EntryCodec.STRING_OPTION, outStream);
    }

}
