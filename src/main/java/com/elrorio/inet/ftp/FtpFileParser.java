/*
 * Reads a listing from a BufferedReader into an Enumeration, and turns either an entry's date or a
 * bare date text into a Date.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;

public interface FtpFileParser {

    Enumeration parse(BufferedReader reader) throws IOException;

    Date getDateTime(FtpFile file) throws ParseException;

    Date getFileDate(String date) throws ParseException;
}
