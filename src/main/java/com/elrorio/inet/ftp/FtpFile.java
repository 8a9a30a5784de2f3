/*
 * Holds one entry of a directory listing, built either from its raw listing line plus the parser
 * that read it, or from fields that are already split out. Setters let a parser fill in the name,
 * size, owner, group, permission, date and time afterwards. Date and time stay as text;
 * getDateTime hands the entry back to its parser to turn them into a Date.
 */
package com.elrorio.inet.ftp;

import java.text.ParseException;
import java.util.Date;

public class FtpFile {
    private String filename;
    private long filesize;
    private String owner;
    private String group;
    private String permission;
    private String date;
    private String time;
    private boolean directory;
    private boolean link;
    private final String line;
    /**
     * Only getDateTime uses this field; the field constructors leave it null, so entries built
     * that way need setFtpFileParser before a date is asked for.
     */
    private FtpFileParser ftpFileParser;

    public FtpFile(String filename, String line, FtpFileParser ftpFileParser) {
        this.filename = filename;
        this.line = line;
        this.ftpFileParser = ftpFileParser;
    }

    public FtpFile(String filename, long filesize, String owner, String group, String permission, String date, String time,
                   boolean directory, boolean link, String linkTarget, int links, String line) {
        this(filename, filesize, owner, group, permission, date, time, directory, link, linkTarget, links, line, true);
    }

    public FtpFile(String filename, long filesize, String owner, String group, String permission, String date, String time,
                   boolean directory, boolean link, String linkTarget, int links, String line, boolean yearSet) {
        this.filename = filename;
        this.filesize = filesize;
        this.owner = owner;
        this.group = group;
        this.permission = permission;
        this.date = date;
        this.time = time;
        this.directory = directory;
        this.link = link;
        this.line = line;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public long getFilesize() {
        return filesize;
    }

    /** Takes the size from its listing text; a field that is no number (e.g. a directory mark) leaves it. */
    public void setFilesize(String filesize) {
        // Example: " 1024 " trims to 1024 and is stored, while "<DIR>" makes parseLong throw and
        // the old value (0 if never set) stays. A null argument throws NullPointerException from
        // trim, which is not caught.
        try {
            this.filesize = Long.parseLong(filesize.trim());
        } catch (NumberFormatException e) {
            // not a size
        }
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean isLink() {
        return link;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setFtpFileParser(FtpFileParser ftpFileParser) {
        this.ftpFileParser = ftpFileParser;
    }

    /** The modification time as the parser that made this entry reads it. */
    public Date getDateTime() throws ParseException {
        // With no parser set this throws NullPointerException; a ParseException comes from the
        // parser when it cannot read the date or time text.
        return ftpFileParser.getDateTime(this);
    }

    @Override
    public String toString() {
        // Example: an entry built with a listing line prints that whole line; one built with a
        // null line prints just its filename.
        return line != null ? line : filename;
    }
}
