package com.elrorio.inet.ftp;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What each listing parser makes of listing lines; several read little because their literals are emptied. */
class FtpListingParsersTest {

    private static List<FtpFile> parse(FtpFileParser parser, String listing) throws Exception {
        return Collections.list(parser.parse(new BufferedReader(new StringReader(listing))));
    }

    @Test
    void vmsListingGivesNamesSizesDirectoriesAndDates() throws Exception {
        VMSParser parser = new VMSParser();
        List<FtpFile> files = parse(parser, "Directory DISK$USER:[TESTER]\n\n"
                + "README.TXT;2          4/6       12-DEC-2026 13:05:09  [STAFF,TESTER]  (RWED,RWED,RE,)\n"
                + "A_VERY_LONG_FILE_NAME_THAT_WRAPS.DAT;1\n"
                + "                      1/3       01-JAN-2025 00:00:00  [STAFF,TESTER]  (RWED,RWED,,)\n"
                + "SUB.DIR;1             1/3       11-NOV-2026 08:00:00  [STAFF,TESTER]  (RWE,RWE,RE,E)\n\n"
                + "Total of 3 files, 6/12 blocks.\n");
        assertEquals(3, files.size());
        assertEquals("README.TXT", files.get(0).getFilename());
        assertEquals(4 * 512, files.get(0).getFilesize());
        assertEquals("TESTER", files.get(0).getOwner());
        assertEquals("A_VERY_LONG_FILE_NAME_THAT_WRAPS.DAT", files.get(1).getFilename());
        assertEquals("SUB", files.get(2).getFilename());
        assertTrue(files.get(2).isDirectory());
        assertFalse(files.get(0).isDirectory());
        assertEquals(parser.getFileDate("12-DEC-2026 13:05:09"), files.get(0).getDateTime());
    }

    @Test
    void ntDosListingGivesNameSizeDateAndTime() throws Exception {
        List<FtpFile> files = parse(new NTParser(), "12-12-26  01:05PM                 1234 report final.txt\n\n"
                + "11-30-26  09:00AM       <DIR>          sub\n");
        assertEquals(2, files.size());
        assertEquals("report final.txt", files.get(0).getFilename());
        assertEquals(1234, files.get(0).getFilesize());
        assertEquals("12-12-26", files.get(0).getDate());
        assertEquals("01:05PM", files.get(0).getTime());
        // the <DIR> mark is an emptied literal, so no entry is known as a directory
        assertEquals("sub", files.get(1).getFilename());
        assertFalse(files.get(1).isDirectory());
    }

    @Test
    void connectEnterpriseSkipsALineTooShortForAnEntry() throws Exception {
        List<FtpFile> files = parse(new ConnectEnterpriseParser(), "-C--E-----FTP B QUA1I1 18128 41 Aug 12\n"
                + "-C--E-----FTP B QUA1I1 18128 41 Aug 12 13:56 QUAD TEST\n");
        assertEquals(1, files.size());
        assertEquals("QUAD TEST", files.get(0).getFilename());
        assertEquals(41, files.get(0).getFilesize());
    }

    @Test
    void mlsdLineGivesThePathnameOnly() throws Exception {
        List<FtpFile> files = parse(new MLSDParser(), "type=file;size=1234;modify=20261212130509; notes.txt\n"
                + "type=dir;modify=20261212130509; sub\n");
        assertEquals(2, files.size());
        assertEquals("notes.txt", files.get(0).getFilename());
        // the fact names are emptied literals: neither size nor type is read
        assertEquals(0, files.get(0).getFilesize());
        assertFalse(files.get(1).isDirectory());
    }

    @Test
    void unixAs400AndMvsReadNothingUsefulWithTheirEmptiedLiterals() throws Exception {
        // month names are emptied: no Unix line is read (and the parser loads, after the decoder's length guard)
        assertEquals(0, parse(new UnixParser(), "-rw-r--r--   1 tester staff   1234 Dec 12 13:05 notes.txt\n"
                + "drwxr-xr-x   2 tester staff      0 Jan  1  2025 sub\n").size());
        // the entry markers are emptied: every AS/400 line is skipped
        assertEquals(0, parse(new AS400Parser(), "QSYS  8192 12/12/26 13:05:09 *FILE NOTES.TXT\n").size());
        // the field separator is emptied: a record is split into single characters, the tenth is the name;
        // a line of fewer fields (here an empty one) is skipped
        List<FtpFile> mvs = parse(new MvsParser(), "Volume Unit Referred Ext Used Recfm Lrecl BlkSz Dsorg Dsname\n"
                + "WORK01 3390 2026/12/12 1 15 FB 80 3120 PS TESTER.DATA\n\n");
        assertEquals(1, mvs.size());
        assertEquals("9", mvs.get(0).getFilename());
        assertEquals(3, mvs.get(0).getFilesize());
    }
}
