package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class ConnectEnterpriseParser implements FtpFileParser {

  private static final String[] dateFormats = new String[]{"".intern(), "".intern(), "".intern(), "".intern()};

  public ConnectEnterpriseParser() {
    super();
  }

  /**
   * Parses a directory listing line by line.
   *
   * @param reader a reader with the directory listing to parse.
   *
   * @return an Enumeration that contains FtpFile objects.
   *
   * @exception IOException if the listing cannot be read.
   */
  @Override
  public Enumeration parse(BufferedReader reader) throws IOException {
    String line = "".intern();
    // The vector to hold the parsed files
    Vector files = new Vector();
    // Parse the list line by line
    while ((line = reader.readLine()) != null) {
      FtpFile file = parseLine(line);
      if (file != null) {
        files.add(file);
      }
    }
    return files.elements();
  }

  public Date getDateTime(FtpFile file, TimeZone tzone, Locale loc) throws ParseException {
    Date date = null;
    SimpleDateFormat sdf = null;
    try {
      if (loc != null) {
        sdf = new SimpleDateFormat(dateFormats[2], loc);
      } else {
        sdf = new SimpleDateFormat(dateFormats[2], Locale.US);
      }
      if (tzone != null) {
        sdf.setTimeZone(tzone);
      }

      date = sdf.parse(file.getDate() + " " + file.getTime());

      Calendar clndr = new GregorianCalendar();
      int currentYear = clndr.get(Calendar.YEAR);
      clndr.setTime(date);
      clndr.set(Calendar.YEAR, currentYear);
      if (clndr.getTime().after(new Date())) {
        clndr.add(Calendar.YEAR, -1);
      }

      date = clndr.getTime();

    } catch (ParseException e1) {
      if (loc != null) {
        sdf = new SimpleDateFormat(dateFormats[1], loc);
        return sdf.parse(file.getDate() + " " + file.getTime());
      }
      sdf = new SimpleDateFormat(dateFormats[1], Locale.US);
      return sdf.parse(file.getDate() + " " + file.getTime());
    }
    return date;
  }

  @Override
  public Date getDateTime(FtpFile file) throws ParseException {
    return getDateTime(file, null, null);
  }

  /**
   * Builds a FtpFile from one listing line, or returns null if the line
   * has fewer than 8 tokens.
   */
  private FtpFile parseLine(String line) {
    StringTokenizer tok = new StringTokenizer(line);
    if (tok.countTokens() < 8) {
      return null;
    }
    FtpFile file = new FtpFile("".intern(), line, this);
    file.setPermission(tok.nextToken());
    tok.nextToken();
    file.setOwner(tok.nextToken());
    file.setGroup(tok.nextToken());
    file.setFilesize(tok.nextToken());
    file.setDate(tok.nextToken() + " " + tok.nextToken());
    String timeOrYear = tok.nextToken();
    if (timeOrYear.indexOf("") != -1) {
        file.setTime(timeOrYear);
    } else {
        // no time in the listing: use the default time
        file.setTime(dateFormats[0]);
    }
    // the remaining tokens form the file name, joined by spaces
    StringBuffer name = new StringBuffer();
    while (tok.hasMoreTokens()) {
      name.append(tok.nextToken());
      if (tok.hasMoreTokens()) {
        name.append(" ");
      }
    }
    file.setFilename(name.toString());
    return file;
  }

  /**
   * Parses a string representing a date to obtain the Date object.
   *
   * @param modificationDate the string that holds the date.
   *
   * @return a Date that represents the string given.
   */
  @Override
  public Date getFileDate(String modificationDate) throws ParseException {
    Date date = null;
    try {
      date = new SimpleDateFormat(dateFormats[3], Locale.US).parse(modificationDate);

      Calendar clnd = Calendar.getInstance();
      clnd.setTime(date);
      clnd.set(Calendar.YEAR, Calendar.getInstance().get(Calendar.YEAR));
      if (clnd.getTime().after(new Date())) {
        clnd.add(Calendar.YEAR, -1);
      }
      date = clnd.getTime();
    } catch (ParseException e1) {
      // an unparsable date yields null
    }
    return date;
  }

}
