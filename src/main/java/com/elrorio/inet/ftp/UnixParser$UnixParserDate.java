/*
 * Holds one parsed listing date with the pattern used to print it and whether the listing gave a
 * year. It formats that date on demand with an English-locale SimpleDateFormat, using either the
 * stored pattern or one supplied by the caller.
 */
package com.elrorio.inet.ftp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class UnixParser$UnixParserDate
{
	final UnixParser parser;

	UnixParser$UnixParserDate(UnixParser unixparser, Date pDate, String pFormat, boolean hasYear)
	{
		parser = unixparser;
		date = pDate;
		format = pFormat;
		// yearSet is fixed here because no setter changes it, unlike date and format.
		yearSet = hasYear;
	}

	public Date getDate()
	{
		return date;
	}

	public void setDate(Date date)
	{
		this.date = date;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	private Date date;
	private String format;
	private boolean yearSet;

	public boolean isYearSet()
	{
		return yearSet;
	}

	public String getFormattedDateAsString()
	{
		SimpleDateFormat fmt = new SimpleDateFormat(getFormat(), Locale.ENGLISH);
		return fmt.format(getDate());
	}

	public String getFormattedDateAsString(String format)
	{
		SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.ENGLISH);
		return fmt.format(getDate());
	}
}
