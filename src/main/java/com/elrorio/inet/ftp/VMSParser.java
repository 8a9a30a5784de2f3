/*
 * Turns an OpenVMS listing into FtpFile objects. parse reads the lines, joins a name that stands
 * alone with the following line, and hands each full line to parseLine, which returns null for
 * anything that does not look like an entry. getDateTime and getFileDate reparse the stored date
 * and time with the same pattern.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses OpenVMS directory listings, e.g.
 * <pre>FILE.TXT;1   2/3   12-DEC-2026 13:00:01  [GROUP,OWNER]  (RWED,RWED,RE,)</pre>
 * A long name may stand alone on a line with the rest of the entry on the next line.
 * Header ("Directory ...") and trailer ("Total of ...") lines are skipped.
 */
public class VMSParser implements FtpFileParser {
    private static final String DATE_FORMAT = "dd-MMM-yyyy HH:mm:ss";
    private static final String DIR_SUFFIX = ".DIR";
    /**
     * The used-blocks count is multiplied by this, so "2/3" gives 2 * 512 = 1024 bytes.
     */
    private static final int BLOCK_SIZE = 512;

    public VMSParser() {
    }

    @Override
    public Enumeration parse(BufferedReader reader) throws IOException {
        Vector files = new Vector();
        String pending = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            if (pending != null) {
                line = pending + " " + line;
                pending = null;
            }
            StringTokenizer st = new StringTokenizer(line);
            // A single token containing ';' after its first character is taken as a long name
            // whose details follow on the next line. A pending name still waiting at end of input
            // is never parsed.
            if (st.countTokens() == 1 && line.indexOf(';') > 0) {
                pending = line;
                continue;
            }
            FtpFile file = parseLine(line);
            if (file != null) {
                files.addElement(file);
            }
        }
        return files.elements();
    }

    private FtpFile parseLine(String line) {
        StringTokenizer st = new StringTokenizer(line);
        // A line with fewer than four tokens (name, blocks, date, time) cannot be an entry. Header
        // and trailer lines fall out here or at the ';' check, since their first word has no
        // version part.
        if (st.countTokens() < 4) {
            return null;
        }
        String name = st.nextToken();
        int semicolon = name.indexOf(';');
        if (semicolon <= 0) {
            return null;
        }
        // Strips the ";version" part, so "FILE.TXT;1" becomes "FILE.TXT".
        name = name.substring(0, semicolon);
        String blocks = st.nextToken();
        String date = st.nextToken();
        String time = st.nextToken();
        String owner = "";
        String group = "";
        String permission = "";
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.startsWith("[")) {
                // "[GROUP,OWNER]" gives group GROUP and owner OWNER, while "[OWNER]" with no comma
                // sets only the owner. The permission token is kept whole, parentheses included.
                String ids = token.substring(1, token.endsWith("]") ? token.length() - 1 : token.length());
                int comma = ids.indexOf(',');
                if (comma >= 0) {
                    group = ids.substring(0, comma);
                    owner = ids.substring(comma + 1);
                } else {
                    owner = ids;
                }
            } else if (token.startsWith("(")) {
                permission = token;
            }
        }
        long size;
        try {
            int slash = blocks.indexOf('/');
            size = Long.parseLong(slash >= 0 ? blocks.substring(0, slash) : blocks) * BLOCK_SIZE;
            // The parse result is discarded and serves only to reject lines whose date and time do
            // not fit DATE_FORMAT. Such lines, like a non-numeric block count, return null.
            new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date + " " + time);
        } catch (Exception e) {
            return null;
        }
        // The check ignores case, so "SUB.DIR" and "sub.dir" both become directories named "SUB"
        // and "sub".
        boolean directory = name.toUpperCase(Locale.US).endsWith(DIR_SUFFIX);
        if (directory) {
            name = name.substring(0, name.length() - DIR_SUFFIX.length());
        }
        FtpFile file = new FtpFile(name, size, owner, group, permission, date, time, directory, false, "", 0, line);
        file.setFtpFileParser(this);
        return file;
    }

    @Override
    public Date getDateTime(FtpFile file) throws ParseException {
        return getFileDate(file.getDate() + " " + file.getTime());
    }

    @Override
    public Date getFileDate(String date) throws ParseException {
        // A new formatter is made per call, so no formatter instance is shared between calls.
        // Locale.US lets month names such as DEC parse whatever the default locale.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
    }
}
