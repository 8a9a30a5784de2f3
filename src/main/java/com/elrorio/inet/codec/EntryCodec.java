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

    public static final String STRING_OPTION = decode("");

    @Override
    public FileInfo read(InputStream inStream0) throws IOException {
        boolean on = AbstractCodec.legacyMode;
        String name = ShortLengthStringCodec.readString(STRING_OPTION, inStream0);
        FileType fileType = FileType.fromByte(ByteCodec.readByte(inStream0));
        boolean isLink = BooleanCodec.readBoolean(inStream0);
        boolean isSpecial = BooleanCodec.readBoolean(inStream0);
        long size = LongCodec.readLong(inStream0);
        long modified = LongCodec.readLong(inStream0);
        FileInfo fileInfo = new FileInfo(name, fileType, isLink, isSpecial, size, modified);
        if (on) Message.counter++;
        return fileInfo;
    }

    @Override
    public void write(FileInfo fileInfo, OutputStream outStream0) throws IOException {
        ShortLengthStringCodec.writeString(fileInfo.name, STRING_OPTION, outStream0);
        ByteCodec.writeByte((byte) fileInfo.fileType.ordinal(), outStream0);
        BooleanCodec.writeBoolean(fileInfo.link, outStream0);
        BooleanCodec.writeBoolean(fileInfo.special, outStream0);
        LongCodec.writeLong(fileInfo.size, outStream0);
        LongCodec.writeLong(fileInfo.modificationTime, outStream0);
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
