/*
 * Reads an MVS directory listing, skipping the first line and splitting each later line on
 * `fieldSeparator` into a record when it yields at least ten fields. Each record is turned into an
 * `FtpFile` that points back at this parser, and the files come back as an enumeration over a
 * `Vector`. Any exception during reading is rethrown as an `IOException`. Date text is parsed by
 * trying `datePatterns` in order.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Parses MVS file records.
 */
public class MvsParser implements FtpFileParser {

    private static final String[] datePatterns;
    /**
     * `String.split` treats this value as a regular expression, not as literal text.
     */
    private static final String fieldSeparator = decodeChars(stringToChars(""));

    public Enumeration parse(BufferedReader reader) throws IOException {
        try {
            // The first line is dropped without checking it; for an empty stream `readRecords`
            // then sees null at once and the result is an empty enumeration.
            skipHeader(reader);
            return toFiles(readRecords(reader)).elements();
        } catch (Exception e) {
            throw IoUtils.asIOException(e);
        }
    }

    /**
     * The first pattern that parses wins; a null or unmatched string makes every attempt throw,
     * and the method returns null rather than throwing `ParseException`.
     */
    public Date getFileDate(String s) throws ParseException {
        for (int i = 0; i < datePatterns.length; i++) {
            try {
                return parseDate(s, datePatterns[i]);
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }

    public Date getDateTime(FtpFile file) throws ParseException {
        return getFileDate(file.getDate());
    }

    private void skipHeader(BufferedReader reader) throws IOException {
        reader.readLine();
    }

    private List readRecords(BufferedReader reader) throws IOException {
        // Lines that do not yield a record are skipped silently, so the result can be shorter than
        // the listing.
        List records = new LinkedList();
        String line;
        while ((line = reader.readLine()) != null) {
            MvsParser$MvsFileRecord record = parseRecord(line);
            if (record != null) {
                records.add(record);
            }
        }
        return records;
    }

    private MvsParser$MvsFileRecord parseRecord(String line) {
        // `split` drops trailing empty strings, so empty trailing columns lower the count; fields
        // after the tenth are ignored.
        String[] fields = line.split(fieldSeparator);
        // a line of fewer than ten fields is no record
        if (fields.length < 10) {
            return null;
        }
        return new MvsParser$MvsFileRecord(line, fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6], fields[7], fields[8], fields[9]);
    }

    private Vector toFiles(List records) {
        Vector files = new Vector();
        for (Iterator iter = records.iterator(); iter.hasNext();) {
            MvsParser$MvsFileRecord record = (MvsParser$MvsFileRecord) iter.next();
            FtpFile file = record.asFile();
            // Each file is linked back to this parser instance.
            file.setFtpFileParser(this);
            files.add(file);
        }
        return files;
    }

    private Date parseDate(String s, String format) throws Exception {
       // A new default-locale formatter is made per call; `parse` only needs a leading match, so
       // trailing text after the date is accepted.
       return new SimpleDateFormat(format).parse(s);
    }

    static {
        // Order matters, because `getFileDate` returns the result of the first pattern that
        // succeeds.
        datePatterns = new String[]{
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
        };
    }

        /**
         * A string of exactly one char is XORed once here and then again by `decodeChars`.
         */
        private static char[] stringToChars(String s) {
            char[] array = s.toCharArray();
            if (array.length == 1) {
                array[0] = (char) (array[0] ^ 23);
        }
            return array;
        }
    
        private static String decodeChars(char[] array) {
            for (int i = 0, _length = array.length; i < _length; i++) {
                switch (i % 5) {
                    case 0: array[i] = (char) (array[i] ^ 94); break;
                    case 1: array[i] = (char) (array[i] ^ 51); break;
                    case 2: array[i] = (char) (array[i] ^ 64); break;
                    case 3: array[i] = (char) (array[i] ^  5); break;
                    default: array[i] = (char) (array[i] ^ 23);
                }
            }
            return new String(array).intern();
        }
    
}
