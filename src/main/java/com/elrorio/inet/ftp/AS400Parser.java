package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is an implementation of FtpFileParser that parses files from
 * AS/400 servers.
 */
public class AS400Parser implements FtpFileParser {

    private static final String rootMarker = "".intern();
    private static final String currentDirMarker = "".intern();
    private static final String[] dateFormats = new String[]{
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern()};

    public AS400Parser() {
        super();
    }

    /**
     * Parses a directory listing line by line.
     *
     * @param reader a reader with the directory listing to parse.
     * @return an Enumeration that contains FtpFile objects.
     * @throws IOException if the listing cannot be read.
     */
    @Override
    public Enumeration parse(BufferedReader reader) throws IOException {
        Vector files = new Vector();
        String line;
        while ((line = reader.readLine()) != null) {
            FtpFile file = parseLine(line);
            if (file != null) {
                files.add(file);
            }
        }
        // Return the Enumeration
        return files.elements();
    }

    /**
     * Returns the FtpFile represented by the given listing line.
     *
     * @param line one line of the listing.
     * @return a FtpFile object represented by the listing, or null if the
     *         line has fewer than 6 tokens or its type token is not one
     *         of the known markers.
     */
    private FtpFile parseLine(String line) {
        StringTokenizer tok = new StringTokenizer(line);
        // The number of tokens in a line is at least 6
        if (tok.countTokens() < 6) {
            return null;
        }

        FtpFile file = new FtpFile("".intern(), line, this);
        file.setGroup(tok.nextToken());
        file.setFilesize(tok.nextToken());
        file.setDate(tok.nextToken());
        file.setTime(tok.nextToken());

        // Get a tentative name
        String tentativeName = tok.nextToken();
        if (isEntry(tentativeName)) {
            // Not a known marker: skip this line
            return null;
        } else {
            // In other case set the directory attribute of the file.
            file.setDirectory(isDirectory(tentativeName));
        }

        // Then we will extract the filename
        String filename = readFilename(tok);
        file.setFilename(filename);
        return file;
    }

    /**
     * Reads from the tokenizer the rest of tokens to retrieve the filename
     *
     * @param tok the tokenizer to work on.
     * @return the filename obtained.
     */
    private String readFilename(StringTokenizer tok) {
        String name1 = "";
        // If there are more tokens append them separated by
        // whitespace
        while (tok.hasMoreElements()) {
            name1 += " " + tok.nextToken();
        }
        // And remove the surrounding whitespace.
        return name1.trim();
    }

    /**
     * Returns true unless the token starts with the root marker.
     */
    private boolean isDirectory(String tentative) {
        return !tentative.startsWith(rootMarker);
    }

    /**
     * Returns true if the token is neither the current directory marker
     * nor the root marker.
     */
    private boolean isEntry(String tentative) {
        return (!tentative.equals(currentDirMarker)) &&
                (!tentative.equals(rootMarker));
    }

    /**
     * Parses a string representing a date to obtain the Date object.
     *
     * @param modificationDate the string that holds the date.
     * @return a Date that represents the string given.
     */
    @Override
    public Date getFileDate(String modificationDate)
            throws ParseException {
        // Creates a SimpleDateFormat object to get a date from a string
        try {
            return new SimpleDateFormat(dateFormats[1]).parse(modificationDate);
        } catch (ParseException ex) {
            return new SimpleDateFormat(dateFormats[0]).parse(modificationDate);
        }
    }

    /**
     * Gets a Date object representing the date and time of the file.
     *
     * @param file file with the date/time
     * @return a Date object built from the file.
     * @throws ParseException If the date cannot be parsed.
     */
    @Override
    public Date getDateTime(FtpFile file) throws ParseException {
        try {
            return new SimpleDateFormat(dateFormats[3]).parse(file.getDate() + " " + file.getTime());
        } catch (ParseException ex) {
            // If fails we try the alternative format
            return new SimpleDateFormat(dateFormats[2]).parse(file.getDate() + " " + file.getTime());
        }
    }
}
