/*
 * Parses a directory listing in one of two ways, chosen by the first line. If that line starts
 * with a digit, every line is read as date, time, size or directory marker, then name. Otherwise
 * the whole stream is rebuilt as text and handed to a new `UnixParser`. That parser is kept in
 * `unixParser`, which the date methods consult, so their results depend on the most recent `parse`
 * call on this instance. An empty stream gives an empty enumeration.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * <code>NTParser</code> parses DOS-style directory listings and
 * falls back to <code>UnixParser</code> for other listings.
 */
public class NTParser implements FtpFileParser {

	/**
	 * This stays null until a listing goes to the Unix branch and is never cleared, so a later
	 * DOS-style parse on the same instance still routes date calls to the Unix parser.
	 */
	private UnixParser unixParser = null;

	/**
	 * creates new NTParser
	 */
	public NTParser() {
	}

	public java.util.Enumeration parse(BufferedReader stream)
		throws java.io.IOException {
		Vector fileSystem = new Vector();

		String record = stream.readLine();
		// Determine first whether we're UNIX or DOS
		if (record != null) {
			// a DOS-style listing starts with the date
			if (Character.isDigit(record.charAt(0))) {
				while (record != null) {
					FtpFile file = parseFile(record);
					if (file != null) {
						fileSystem.addElement(file);
					}
					record = stream.readLine();
				}
				return fileSystem.elements();
			}
			//retrieve whole buffer
			StringBuffer buf = new StringBuffer();
			buf.append(record);
			// The same `constants` entry follows every line, the first one included, so the
			// rebuilt text keeps one per original line.
			buf.append(constants[1]);
			while ((record = stream.readLine()) != null) {
				buf.append(record);
				buf.append(constants[1]);
			}
			// The first line has already been consumed from the original stream, so the text is
			// rebuilt to let `UnixParser` read from the start.
			stream = new BufferedReader(new StringReader(buf.toString()));

			//try parsing with Unix parser
			unixParser = new UnixParser();
			return unixParser.parse(stream);
		}
		return fileSystem.elements();
	}

	
	/**
	 * In the Unix case the call is passed on as is; otherwise date and time are joined with a
	 * space and parsed with `constants[4]`, using the given locale or US, and the given zone or
	 * the default zone.
	 */
	public Date getDateTime(FtpFile file, TimeZone tz, Locale locale) throws ParseException
	{
		if (unixParser != null)
			return unixParser.getDateTime(file, tz, locale);
		else
		{
			SimpleDateFormat dateFormat = null;
			if (locale != null)
				dateFormat = new SimpleDateFormat(constants[4], locale);
			else
				dateFormat = new SimpleDateFormat(constants[4], Locale.US);

			if (tz != null)
				dateFormat.setTimeZone(tz);

			String dateTimeStr = file.getDate() + " " + file.getTime();
			return dateFormat.parse(dateTimeStr);
		}
	}
	
	public Date getDateTime(FtpFile file) throws ParseException {
		return getDateTime(file, null, null);
	}

	private FtpFile parseFile(String record) {
		
		// Default delimiters split on any whitespace, tabs included.
		StringTokenizer stoken = new StringTokenizer(record);
		// a blank or short line holds no date, time, size and name
		if (stoken.countTokens() < 4)
			return null;
		// The name starts empty and is filled in below; the whole record is kept.
		FtpFile newFile = new FtpFile("", record, this);

		// date
		newFile.setDate(stoken.nextToken());

		// time
		newFile.setTime(stoken.nextToken());

		// filesize/directory
		String temp = stoken.nextToken();

		// If the third token matches `constants[0]`, ignoring case, the entry is a directory and
		// its size is left unset; otherwise the token is stored as size text without any numeric
		// check.
		if (temp.equalsIgnoreCase(constants[0])) {
			newFile.setDirectory(true);
		} else {
			newFile.setFilesize(temp);
		}
		// filename
		newFile.setFilename(getFilename(record));

		return newFile;
	}

	/**
	 * traverses record looking for the beginning
	 * of the filename
	 *
	 * @param s record
	 * @return filename
	 */
	private String getFilename(String s) {

		int index = -1;

		// determine the index where the filename starts
		index = getNameOffset(s);

		return s.substring(index);
	}

	/**
	 * Returns the char offset of the fourth token, with each single space counted as one char; in
	 * "a  b c d e", a adds 1, two spaces add 2, b adds 1, a space, c and a space add 3, and d
	 * stops the loop at offset 7, so `substring` gives "d e".
	 */
	private int getNameOffset(String s) {

		int tokenCount = 0;
		int offset = 0;
		String token;
		boolean isSpace = false;

		StringTokenizer stoken = new StringTokenizer(s, " ", true);

		while (stoken.hasMoreElements()) {
			token = stoken.nextToken();

			if (token.equals(" ")) {
				isSpace = true;
			}

			if (isSpace) {
				++offset;
				isSpace = false;
			} else {
				++tokenCount;

				if (tokenCount == 4) {
					break;
				}
				offset += token.length();
			}
		}
		return offset;
	}

	/**
	 * Without a Unix parser, `constants[3]` is tried first and then `constants[2]`, in the default
	 * locale and zone; a failure of the second pattern is thrown to the caller.
	 */
	public  Date getFileDate(String lastModified) throws ParseException {
		
		if (unixParser != null) return unixParser.getFileDate(lastModified);

		SimpleDateFormat sdf = null;
		try {
			sdf = new SimpleDateFormat(constants[3]);
			return sdf.parse(lastModified);
		} catch (ParseException ex) {
			sdf = new SimpleDateFormat(constants[2]);
			return sdf.parse(lastModified);
		}

	}

	private static final String[] constants;
	static {
		// Code uses these five entries by index (0 to 4), so their order must not change.
		constants = new String[] {
			decodeChars(stringToChars("")),
			decodeChars(stringToChars("")),
			decodeChars(stringToChars("")),
			decodeChars(stringToChars("")),
			decodeChars(stringToChars("")),
		};
	}

		private static char[] stringToChars(String s) {
			char[] array = s.toCharArray();
			return array;
		}
	
		private static String decodeChars(char[] array) {
			for (int i = 0, _length = array.length; i < _length; i++) {
				switch (i % 5) {
					case 0: array[i] = (char) (array[i] ^ 104); break;
					case 1: array[i] = (char) (array[i] ^  73); break;
					case 2: array[i] = (char) (array[i] ^  50); break;
					case 3: array[i] = (char) (array[i] ^ 126); break;
					default: array[i] = (char) (array[i] ^  59);
				}
			}
			return new String(array).intern();
		}
	
}
