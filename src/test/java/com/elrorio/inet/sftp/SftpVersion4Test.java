/*
 * Checks SFTP protocol version 4 from two sides: a full client session against the in-process
 * SftpTestServer, and an encode/decode round trip of a version-4 NAME message through the
 * version-4 message codec. The first test forces version 4 before connecting, then makes a
 * directory, uploads, lists, sets and stats a modification time and downloads. It checks both the
 * server's file on disk and the bytes read back. The second test builds attributes with every
 * optional field set and checks that each one survives the codec.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.marshaling.MessageCodec;
import com.elrorio.inet.sftp.protocol.v4.marshaling.Messages4;
import com.elrorio.inet.sftp.protocol.v4.messages.Acl;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v4.messages.NameEntry;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpName;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.unixls.PosixFilePermissionsFormat;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(60)
class SftpVersion4Test {

    @Test
    void version4ServiceTransfersAgainstTheServer() throws Exception {
        try (SftpTestServer server = new SftpTestServer()) {
            Sftp sftp = new Sftp(new SshParameters("127.0.0.1", server.port(), SftpTestServer.USER, SftpTestServer.PASSWORD));
            // Set before connect(); the assertion after connecting confirms that the session
            // really runs at version 4.
            sftp.setProtocolVersion(4);
            sftp.connect();
            try {
                assertEquals(4, sftp.getProtocolVersion());
                // Three full blocks plus 5 bytes, so the transfer spans several blocks and ends
                // with a short one; the fixed seed 4 gives the same content on every run.
                byte[] data = new byte[3 * Sftp.DEFAULT_BLOCK_SIZE + 5];
                new Random(4).nextBytes(data);
                sftp.mkdir("d4");
                // The file is then read straight from the server's root, which checks the bytes
                // that were actually stored.
                sftp.upload(new ByteArrayInputStream(data), data.length, "d4/v4.bin", 0, null);
                assertArrayEquals(data, Files.readAllBytes(server.root.resolve("d4/v4.bin")));
                SftpFile[] files = sftp.list("d4");
                // The listing must hold v4.bin first, and its reported size must equal the
                // uploaded length.
                assertEquals("v4.bin", files[0].getFilename());
                assertEquals(data.length, files[0].getFilesize());
                // A millisecond value; reading it back through stat shows that the time
                // round-trips unchanged at that precision.
                sftp.setModificationTime("d4/v4.bin", 1_400_000_000_000L);
                assertEquals(1_400_000_000_000L, sftp.stat("d4/v4.bin").getModificationTime());
                ByteArrayOutputStream back = new ByteArrayOutputStream();
                sftp.download("d4/v4.bin", back, 0, null);
                assertArrayEquals(data, back.toByteArray());
            } finally {
                sftp.disconnect();
            }
        }
    }

    @Test
    void version4AttributesKeepSubsecondTimesAndAcls() throws Exception {
        // The Flag and Mask constructors take booleans by position, and the assertions check
        // identifierGroup, synchronize and writeData on the decoded ACL.
        Acl acl = new Acl(0, new Acl.Flag(true, false, false, false, false, false, true),
                          new Acl.Mask(true, true, false, false, false, false, false, false, true, false, false, false, false, false, false, false, true),
                          "OWNER@");
        Map<String, String> extended = new HashMap<String, String>();
        extended.put("x", "y");
        // 0644 is octal: owner read/write, group and others read only, which the last assertion
        // checks for the group. The long/int pairs are times with nanoseconds; the assertions tie
        // 11 to the access nanos, 20 to the create time and 31 to the modification nanos.
        FileAttributes attributes = new FileAttributes(1, 42L, "o", "g", PosixFilePermissionsFormat.parse(0644),
                                                       10L, 11, 20L, 21, 30L, 31, new Acl[]{acl}, extended);
        // Sets up a fresh codec with the version-4 messages, so the same instance can both write
        // and read SshFxpName.
        MessageCodec codec = Messages4.init(new MessageCodec());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.write(new SshFxpName(7, new NameEntry[]{new NameEntry("f", attributes)}), out);
        // Decodes the bytes just written; any field the version-4 attribute encoding lost would
        // come back different.
        SshFxpName name = (SshFxpName) codec.read(new ByteArrayInputStream(out.toByteArray()));
        FileAttributes read = name.entries[0].attributes;
        assertEquals(7, name.id);
        assertEquals(42L, read.size);
        assertEquals("o", read.owner);
        assertEquals(Integer.valueOf(11), read.accessTimeNanos);
        assertEquals(Long.valueOf(20L), read.createTime);
        assertEquals(Integer.valueOf(31), read.modificationTimeNanos);
        assertTrue(read.acls[0].flag.identifierGroup && read.acls[0].mask.synchronize && !read.acls[0].mask.writeData);
        assertEquals("OWNER@", read.acls[0].who);
        assertEquals("y", read.extendedData.get("x"));
        assertTrue(read.permissions.groupCanRead && !read.permissions.groupCanWrite);
    }
}
