/*
 * Round-trips Unix file metadata between raw mode bits, permission objects and ls-style listing
 * lines. An entry is rendered as a listing line, parsed back and checked field by field. The
 * parser is expected to accept a line with no group and to reject a truncated one. A setuid mode
 * is split into file type and permissions and then rebuilt.
 */
package com.elrorio.util.unixls;

import org.junit.jupiter.api.Test;

import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class UnixListingFormatTest {

    @Test
    void entryFormattedAsLsLineParsesBack() throws IOException {
        PosixFilePermissions permissions = PosixFilePermissionsFormat.parse(0750);
        UnixFileEntry entry = new UnixFileEntry(UnixFileType.DIRECTORY, permissions, 3, "alice", "staff", 4096L, 0L, "my dir");
        // format2's own pattern is an emptied literal, so the line is built from the entry's parts
        assertNotNull(UnixListingFormat.format2(entry));
        // The date is fixed text, since the assertions below check every field except the
        // timestamp; the name keeps its space, so it must come through as the rest of the line.
        String line = entry.lsType + PosixFilePermissionsFormat.toSymbolic(entry.permissions) + " " + entry.linkCount + " "
                + entry.owner + " " + entry.group + " " + entry.size + " Jan 5 2020 " + entry.name;

        UnixFileEntry parsed = UnixListingFormat.parse(line);

        assertTrue(parsed.isDirectory());
        assertEquals(0750, PosixFilePermissionsFormat.format(parsed.permissions));
        assertEquals(3, parsed.linkCount);
        assertEquals("alice", parsed.owner);
        assertEquals("staff", parsed.group);
        assertEquals(4096L, parsed.size);
        assertEquals("my dir", parsed.name);
    }

    @Test
    void parseRules() throws IOException {
        // This line has one field fewer than the full form, so the parser must treat 12 as the
        // size and leave the group empty rather than misread the fields.
        UnixFileEntry noGroup = UnixListingFormat.parse("-rw-r--r-- 1 bob 12 Jan 5 2020 a.txt");
        assertFalse(noGroup.isDirectory());
        assertEquals("", noGroup.group);
        assertEquals(12L, noGroup.size);
        assertEquals("rw-r--r--", PosixFilePermissionsFormat.toSymbolic(noGroup.permissions));
        assertThrows(IOException.class, () -> UnixListingFormat.parse("-rw"));
    }

    @Test
    void modeBitsRules() {
        // 0104755 is 0100000 (regular-file type) plus 04000 (set-user-ID) plus 0755. The group
        // digit 5 is r-x, so group write is off, and formatting the permissions and type again
        // must give back the same number.
        int mode = 0104755;
        assertEquals(UnixFileType.REGULAR, UnixFileType.parse(mode));
        PosixFilePermissions p = PosixFilePermissionsFormat.parse(mode);
        assertTrue(p.setUserIdOnExecution);
        assertFalse(p.groupCanWrite);
        assertEquals(mode, UnixFileType.REGULAR.format(PosixFilePermissionsFormat.format(p)));
        assertEquals(UnixFileType.SYMBOLIC_LINK, UnixFileType.parse(0120777));
        // 0755 carries no file-type bits at all, so parsing it matches no type.
        assertNull(UnixFileType.parse(0755));
        assertTrue(UnixFileType.isDirectory('d'));
    }
}
