/*
 * Serializes one FileInfo directory entry as a fixed field sequence: a short-length-prefixed name,
 * a file-type byte, two booleans for link and special, then size and modification time as longs.
 * read and write must keep exactly this order, because ListMessageCodec calls them back to back
 * for every entry of a FileListResponse, with no separator between entries. The file type is
 * written as its enum ordinal and read back through FileType.fromByte, so reordering the FileType
 * constants changes the values on the wire.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.aftp.protocol.model.FileInfo;
import com.elrorio.inet.aftp.protocol.model.FileType;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.codec.LongCodec;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EntryCodec implements Codec<FileInfo> {

    /**
     * Passed as the option argument to both readString and writeString, so both directions treat
     * the name the same way. decode computes it once, when the class loads.
     */
    public static final String STRING_OPTION = decode("");

    @Override
    public FileInfo read(InputStream inStream) throws IOException {
        boolean on = AbstractCodec.legacyMode;
        String name = ShortLengthStringCodec.readString(STRING_OPTION, inStream);
        FileType fileType = FileType.fromByte(ByteCodec.readByte(inStream));
        boolean isLink = BooleanCodec.readBoolean(inStream);
        boolean isSpecial = BooleanCodec.readBoolean(inStream);
        long size = LongCodec.readLong(inStream);
        long modified = LongCodec.readLong(inStream);
        FileInfo fileInfo = new FileInfo(name, fileType, isLink, isSpecial, size, modified);
        if (on) Message.counter++;
        return fileInfo;
    }

    @Override
    public void write(FileInfo fileInfo, OutputStream outStream) throws IOException {
        ShortLengthStringCodec.writeString(fileInfo.name, STRING_OPTION, outStream);
        // The cast keeps only the low 8 bits of the ordinal, so an ordinal of 256 would be written
        // as 0.
        ByteCodec.writeByte((byte) fileInfo.fileType.ordinal(), outStream);
        BooleanCodec.writeBoolean(fileInfo.link, outStream);
        BooleanCodec.writeBoolean(fileInfo.special, outStream);
        LongCodec.writeLong(fileInfo.size, outStream);
        LongCodec.writeLong(fileInfo.modificationTime, outStream);
    }

    // Unmasks a string constant with a repeating five-value XOR pattern
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 70;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 107;
                    break;
                default:
                    mask = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
