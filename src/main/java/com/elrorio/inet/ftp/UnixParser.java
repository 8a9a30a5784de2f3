/*
 * Turns Unix-style directory listing lines into FtpFile objects and turns stored date text back
 * into Date values. parse reads line by line and hands each line to parseLine, which checks the
 * token count and reads the mode, owner, group and size with the StringReader helpers. parseLine
 * then calls parseDateFields and readRemainder on the same reader for the date, the name and any
 * trailing text. getDateTime and getFileDate set the year to the current one and pull any future
 * result back one year. Patterns and messages come from static string tables built when the class
 * loads.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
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

public class UnixParser
  implements FtpFileParser
{

	// XOR mask for the encoded string tables; must be initialized before them
	private static final char[] XOR_KEY = { 57, 108, 29, 124, 111 };

	/**
	 * monthIndex matches upper-cased tokens against these entries by exact equality, and an
	 * entry's position is used directly as the Calendar month.
	 */
	private static final String[] monthNames = decodeStrings(new String[] {
        "", "", "", "", "", "", "", "", "", "", "", ""
    });
	private static final int MONTHS_PER_YEAR = 12;
	private static final int DAYS_PER_WEEK = 7;
	/**
	 * Defaults to US in the constructor and is replaced only through setLocale.
	 */
	private Locale locale;
	private static final String[] strings = decodeStrings(new String[] {
        "", "", "", "", "", "", "", "", "", ""
    });

	public UnixParser()
	{
		locale = Locale.US;
	}

	@Override
	public Enumeration parse(BufferedReader reader)
		throws IOException
	{
		Vector ret = new Vector();
		String line;
		while((line = reader.readLine()) != null)
		{
			FtpFile f = parseLine(line);
			// parseLine returns null for short or unparsable lines, so the enumeration can hold
			// fewer entries than the input has lines.
			if(f != null)
				ret.addElement(((Object) (f)));
		}
		return ret.elements();
	}

	/**
	 * Joins the file's date and time with a space and parses the result with strings[2]. On
	 * success the year becomes the current one. A null locale falls back to US, and a null time
	 * zone keeps the JVM default. If strings[2] fails, strings[3] is tried and its result is
	 * returned without year adjustment, and a failure there propagates as ParseException.
	 */
	public Date getDateTime(FtpFile f, TimeZone tz, Locale lc)
		throws ParseException
	{
		Date date=null;
		SimpleDateFormat sdf = null;
		try
		{
			if(lc != null)
				sdf = new SimpleDateFormat(strings[2], lc);
			else
				sdf = new SimpleDateFormat(strings[2], Locale.US);
			if(tz != null)
				sdf.setTimeZone(tz);
			date = sdf.parse(f.getDate() + " " + f.getTime());
			Calendar time = new GregorianCalendar();
			// Field 1 is YEAR, and it is read before setTime so it holds today's year. For
			// example, 'Dec 31 23:59' read in January of year Y first becomes Dec 31 of Y, which
			// is after now, so it is moved to Y-1.
			int currentYear = time.get(1);
			time.setTime(date);
			time.set(1, currentYear);
			date = adjustFutureYear(time.getTime(), time, currentYear);
		}
		catch (ParseException pexcp1)
		{
			if(lc != null)
				sdf = new SimpleDateFormat(strings[3], lc);
			else
				sdf = new SimpleDateFormat(strings[3], Locale.US);
			date = sdf.parse(f.getDate() + " " + f.getTime());
		}
		return date;
	}

	private Date adjustFutureMonth(Date month, int year)
	{
		Calendar today = Calendar.getInstance();
		today.setTime(new Date());
		Calendar compareTime = Calendar.getInstance();
		compareTime.setTime(month);
		if(compareTime.get(2) > today.get(2))
			compareTime.set(1, year - 1);
		month = compareTime.getTime();
		return month;
	}

	/**
	 * If date is later than now, c's year is set to currentYear - 1. Otherwise c is left as it is.
	 * c's time is returned either way, so callers pass a date equal to c.getTime().
	 */
	private Date adjustFutureYear(Date date, Calendar c, int currentYear)
	{
		Calendar today = Calendar.getInstance();
		today.setTime(new Date());
		if(date.after(new Date()))
			c.set(1, currentYear - 1);
		date = c.getTime();
		return date;
	}

	@Override
	public Date getDateTime(FtpFile f)
		throws ParseException
	{
		return getDateTime(f, null, null);
	}

	private boolean hasMonthToken(String ftpListing)
	{
		try
		{
			StringTokenizer stringTokenizer = new StringTokenizer(ftpListing);
			for(int i = 0; i < 5; i++)
				stringTokenizer.nextToken();

			String maybeMonth = stringTokenizer.nextToken().toLowerCase();
			int tokenLength = maybeMonth.length();
			return tokenLength != 3 ? false : isMonthName(maybeMonth);
		}
		catch(Exception exception)
		{
			return false;
		}
	}

	private boolean isMonthName(String maybeMonth)
	{
		Calendar cal = Calendar.getInstance();
		String monthFormat = strings[5];
		SimpleDateFormat monthFormatter = new SimpleDateFormat(monthFormat, locale);
		cal.set(5, 1);
		for(int i = 0; i < 12; i++)
		{
			cal.set(2, i);
			String monthName = monthFormatter.format(cal.getTime());
			if(maybeMonth.equalsIgnoreCase(monthName))
				return true;
		}

		return false;
	}

	private boolean hasEnoughTokens(String l)
	{
		// The only delimiter is a single space, so tabs do not split tokens. Lines with fewer than
		// eight tokens are rejected before any field is read.
		int tokens = (new StringTokenizer(l, " ", false)).countTokens();
		if(tokens < 8)
			return false;
		else
			return true;
	}

	/**
	 * Prints the stack trace and returns null on any exception, so callers can't tell a failed
	 * parse from a short line.
	 */
	public FtpFile parseLine(String ftpListing)
	{
		FtpFile file = null;
		try
		{
			if(!hasEnoughTokens(ftpListing))
				return null;
			StringReader ftpListingReader = new StringReader(ftpListing);
			String mode = readToken(ftpListingReader);
			String numberOfLinks = readToken(ftpListingReader);
			String owner = readToken(ftpListingReader);
			String group = readToken(ftpListingReader);
			String rawSize = readToken(ftpListingReader);
			Long size = parseLongOrNull(rawSize);
			StringReader dateReader = ftpListingReader;
			if(size == null)
			{
				// No group column: the size sits in the group position and the
				// token read as size already belongs to the date
				size = parseLongOrNull(group);
				group = "";
				// For example, in '-rw-r--r-- 1 user 512 Jan 5 10:00 a.txt' group reads 512 and
				// rawSize reads Jan. size becomes 512, group becomes empty, and Jan is put back
				// ahead of the rest of the reader so that parseDateFields starts at the month.
				dateReader = new StringReader(rawSize + " " + IoUtils.readAllAndClose(ftpListingReader));
			}
			UnixParser$UnixParserDate date = parseDateFields(dateReader);
			// readToken consumed only one whitespace char after the time or year, so any further
			// spaces stay at the front of the name.
			String fileName = readRemainder(dateReader, isSymbolicLink(mode));
			// For a plain entry the first call already drained the reader, so this is empty. For a
			// link it holds the text after the separator.
			String timeIfAny = readRemainder(dateReader, false);
			// A size that is still non-numeric is stored as 0.
			file = new FtpFile(fileName, size == null ? 0L : size.longValue(), owner, group, mode, date.getFormattedDateAsString(), date.getFormattedDateAsString(strings[7]), isDirectory(mode), isSymbolicLink(mode), timeIfAny, 0, ftpListing, date.isYearSet());
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			file = null;
		}
		return file;
	}

	private Long parseLongOrNull(String value)
	{
		Long l;
		try
		{
			l = Long.valueOf(value);
		}
		catch(NumberFormatException nfe)
		{
			l = null;
		}

		return l;
	}

	private char readNextChar(StringReader sr)
		throws Exception
	{
		int x;
		while((x = sr.read()) != -1 && Character.isWhitespace((char)x)) ;
		return (char)x;
	}

	private String readToken(StringReader sr)
		throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append(readNextChar(sr));
		int x;
		// Stops at the first whitespace char and consumes it, so the next read starts just past
		// one separator.
		while((x = sr.read()) != -1 && !Character.isWhitespace((char)x)) 
			sb.append((char)x);
		return sb.toString();
	}

	private long readLong(StringReader sr)
		throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append(readNextChar(sr));
		int x = -1;
		while((x = sr.read()) != -1 && !Character.isWhitespace((char)x)) 
			sb.append((char)x);
		if(x == -1)
			throw new Exception(strings[9]);
		return Long.parseLong(sb.toString());
	}

	private String readRemainder(StringReader sr, boolean symlink)
		throws Exception
	{
		StringBuffer sb = new StringBuffer();
		int x;
		if(!symlink)
		{
			while((x = sr.read()) != -1) 
				sb.append((char)x);
			return sb.toString();
		}
		// For links the buffer is checked after each appended char. Once it ends with strings[8],
		// the last four chars are dropped and the rest of the input stays in the reader.
		while((x = sr.read()) != -1) 
		{
			sb.append((char)x);
			java.lang.String sx = sb.toString();
			if(sx.endsWith(strings[8]))
				return sx.substring(0, sx.length() - 4);
		}
		return sb.toString();
	}

	/**
	 * Reads the month, day and time-or-year tokens into a Calendar that starts at the current
	 * instant. A token with a colon sets hour and minute, keeps this year and uses strings[0]. Any
	 * other token is parsed as the year and uses strings[1], and the hour and minute keep the
	 * current clock values. For example, 'Mar 7 14:05' gives 14:05 this year with yearSet false.
	 */
	private UnixParser$UnixParserDate parseDateFields(StringReader sr)
		throws Exception
	{
		String date;
		String dayStr;
		String timeOrYear;
		boolean isTime;
		String format;
		date = readToken(sr);
		dayStr = readToken(sr);
		timeOrYear = readToken(sr);
		Calendar c = Calendar.getInstance();
		// The field numbers are 2 for MONTH, 5 for DAY_OF_MONTH, 1 for YEAR, 11 for HOUR_OF_DAY
		// and 12 for MINUTE. Seconds and milliseconds keep their values from now.
		c.set(2, monthIndex(date));
		c.set(5, Integer.parseInt(dayStr));
		int colon = timeOrYear.indexOf(':');
		if(colon == -1)
		{
			isTime = false;
			c.set(1, Integer.parseInt(timeOrYear));
			format = strings[1];
		} else
		{
			isTime = true;
			int hours = Integer.parseInt(timeOrYear.substring(0, colon));
			int minutes = Integer.parseInt(timeOrYear.substring(colon + 1));
			c.set(11, hours);
			c.set(12, minutes);
			format = strings[0];
		}
		UnixParser$UnixParserDate fd = new UnixParser$UnixParserDate(this, c.getTime(), format, !isTime);
		return fd;
	}

	private int monthIndex(String monthName)
		throws Exception
	{
		monthName = monthName.toUpperCase();
		for(int i = 0; i < monthNames.length; i++)
			if(monthNames[i].equals(monthName))
				return i;

		// An unmatched name throws with strings[4] in front of it, and parseLine turns that into a
		// null result.
		throw new Exception((new StringBuilder()).append(strings[4]).append(monthName).toString());
	}

	private boolean isDirectory(String mode)
	{
		return mode.startsWith("");
	}

	private boolean isSymbolicLink(String mode)
	{
		return mode.startsWith("");
	}

	/**
	 * Parses with strings[6] and falls back to strings[0]. In both branches the year is set to the
	 * current one and moved back one if the result is in the future. Both formatters use the US
	 * locale and the default time zone, and a failure of the fallback pattern propagates.
	 */
	@Override
	public Date getFileDate(String fileDate)
		throws ParseException
	{
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat(strings[6], Locale.US);
			Date date = sdf.parse(fileDate);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			java.util.Calendar today = Calendar.getInstance();
			int currentYear = today.get(1);
			c.set(1, currentYear);
			return adjustFutureYear(c.getTime(), c, currentYear);
		}
		catch(ParseException pexcp)
		{
			SimpleDateFormat sdf = new SimpleDateFormat(strings[0], Locale.US);
			Date date = sdf.parse(fileDate);
			java.util.Calendar c = Calendar.getInstance();
			c.setTime(date);
			java.util.Calendar today = Calendar.getInstance();
			int currentYear = today.get(1);
			c.set(1, currentYear);
			Date adjustedDate = adjustFutureYear(c.getTime(), c, currentYear);
			return adjustedDate;
		}
	}

	public void setLocale(Locale l)
	{
		locale = l;
	}

	private static String[] decodeStrings(String[] d){

		// Runs during static initialization for each table, so XOR_KEY must already hold its
		// values.
		String[] result = new String[d.length];
		for(int i=0;i<result.length;i++){
			result[i] = decodeString(d[i]);
		}

		return result;
	}

	private static String decodeString(String toDecode){
		char[] chars = toXorChars(toDecode);
		char[] result = new char[chars.length];
		for(int i=0;i<result.length;i++){
			char c = chars[i];
			// The key index wraps modulo its length, so the five key chars repeat along the input.
			// Results are interned.
			char k = XOR_KEY[i % XOR_KEY.length];
			result[i] = (char) (c ^ k);
		}

		return new String(result).intern();
	}

	private static char[] toXorChars(String result) {
		char[] chars = result.toCharArray();
		// Only a single-char input gets this extra XOR with 111 before the key pass. Longer inputs
		// pass through unchanged.
		if(chars.length == 1){
			chars[0] = (char) (chars[0] ^ 111);
		}
		return chars;
	}

}
