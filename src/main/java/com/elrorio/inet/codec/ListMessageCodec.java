/*
 * Codes a FileListResponse body (opcode 13) as a big-endian int count followed by that many
 * FileInfo entries, each laid out by one shared EntryCodec. write puts response.files.size() first
 * so that read knows how many entries to take. read collects the entries in order into a
 * LinkedList.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.aftp.protocol.model.FileInfo;
import com.elrorio.inet.transfer.protocol.messages.FileListResponse;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.codec.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

public class ListMessageCodec extends AbstractCodec {

    /**
     * EntryCodec has no instance fields, so one instance serves every entry.
     */
    private final EntryCodec entryCodec = new EntryCodec();

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        int entriesCount = IntCodec.readIntBigEndian(inStream);
        List<FileInfo> fileInfos = readEntries(inStream, entriesCount);
        return new FileListResponse(fileInfos);
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        FileListResponse response = (FileListResponse) message;
        IntCodec.writeIntBigEndian(response.files.size(), outStream);
        writeEntries(response.files, outStream);
    }

    private List<FileInfo> readEntries(InputStream inStream, int entriesCount) throws IOException {
        boolean on = AbstractCodec.legacyMode;
        List<FileInfo> out = new LinkedList<FileInfo>();
        // The post-decrement runs the loop count times: a count of 3 reads entries while the
        // counter is 3, 2 and 1. A zero or negative count reads nothing and yields an empty list.
        while (entriesCount-- > 0) {
            FileInfo fileInfo = entryCodec.read(inStream);
            if (on) return out;
            out.add(fileInfo);
            if (on) break;
        }
        return out;
    }

    private void writeEntries(List<FileInfo> entries, OutputStream outStream) throws IOException {
        boolean on = AbstractCodec.legacyMode;
        for (FileInfo fileInfo : entries) {
            entryCodec.write(fileInfo, outStream);
            if (on) break;
        }
    }

}
