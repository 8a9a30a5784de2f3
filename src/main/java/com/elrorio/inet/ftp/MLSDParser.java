/*
 * Turns MLSD listing lines into FtpFile objects. The shared MLSEntryAssembler parses each trimmed
 * line into an MLSEntry. Its size, type, permissions and modification date are copied onto the
 * FtpFile. Permissions become a short string built from fixed pieces. Date and time are stored as
 * two strings that getDateTime later joins and parses back. Every format and marker string is
 * decoded once at class load.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Parser for /MLSD response.
 */
public final class MLSDParser implements FtpFileParser
{

    /**
     * Static and shared by every parser instance, and also across threads.
     */
    private static final MLSEntryAssembler assembler = new MLSEntryAssembler();


    /**
     * Parses FTP directory line.
     *
     * @param dir directory line String
     * @return FtpFile instance
     */
    public FtpFile parse( final String dir )
    {
        // Surrounding whitespace is dropped before parsing, and the trimmed line is also the raw
        // text kept on the FtpFile.
        final String str = dir.trim();
        final MLSEntry entry = assembler.restoreEntry( str );
        final FtpFile file = new FtpFile( entry.getPathname(), str, this );
        // Size, directory flag and permissions are set only when the entry carries them; otherwise
        // the FtpFile's own defaults apply.
        if( entry.getSize() != null ) file.setFilesize( entry.getSize().toString() );
        // The directory flag comes from a substring test on the type name. permissionString uses
        // isDirectory instead, which matches three enum values exactly.
        if( entry.getType() != null && entry.getType().getName().contains( typeMarker ) ) file.setDirectory( true );
        // permission
        if( entry.getPermissions() != null ) file.setPermission( permissionString( entry ) );
        // set date and time
        final Date fileDate = entry.getLastModificationDate();
        // An entry with no modification date returns with date and time unset.
        if( fileDate == null ) return file;
        // Both strings come from the same Date, and each call builds new SimpleDateFormat
        // instances, so no formatter is shared between threads.
        file.setDate( new SimpleDateFormat( dateFormat ).format( entry.getLastModificationDate() ) );
        file.setTime( new SimpleDateFormat( timeFormat ).format( fileDate ) );
        return file;
    }

    /**
     * Parses FTP directory listening.
     *
     * @param reader reader supplying the listing lines
     * @return Enumeration of FtpFile items
     * @throws java.io.IOException on error
     */
    @Override
    public Enumeration parse( final BufferedReader reader ) throws IOException
    {
        // Every line read is parsed, blank ones included, until the reader reaches end of stream.
        final Vector list = new Vector();
        String line;
        while( ( line = reader.readLine() ) != null ) list.add( parse( line ) );
        return list.elements();
    }

    /**
     * True for the current-directory, parent-directory and directory types; any other type, null
     * included, gives false.
     */
    private boolean isDirectory( final MLSEntry entry )
    {
        final MLSEntry.Type type = entry.getType();
        if( MLSEntry.Type.CURRENT_DIRECTORY == type ) return true;
        if( MLSEntry.Type.PARENT_DIRECTORY == type ) return true;
        if( MLSEntry.Type.DIRECTORY != type ) return false;
        return true;
    }

    /**
     * Returns File date stored in the Date object
     */
    @Override
    public Date getFileDate( final String date )
    {
        // Parse the date
        try
        {
            final SimpleDateFormat formatParse = new SimpleDateFormat( parseFormat );
            final Date modificationDate = formatParse.parse( date );
            return modificationDate;
        }
        catch( final ParseException pe )
        {
            // A date that doesn't match the format yields null, not an exception.
            return null;
        }
    }

    /**
     * Method to get the java.util.Date timestamp for the File given by this class
     *
     * @return Date a date object containing the File last modified time
     * @throws ParseException on error
     */
    @Override
    public Date getDateTime( final FtpFile entry ) throws ParseException
    {
        // Joins the two strings written by parse with a space, so parseFormat must cover date and
        // time in that order.
        final String temp = entry.getDate() + " " + entry.getTime();
        try
        {
            final SimpleDateFormat formatParse = new SimpleDateFormat( parseFormat );
            final Date modificationDate = formatParse.parse( temp );
            return modificationDate;
        }
        catch( final ParseException pe )
        {
            // A parse failure returns null, even though the method declares ParseException.
            return null;
        }
    }

    /**
     * Builds a type char ('d' or '-') followed by one of four fixed permission strings.
     */
    private String permissionString( final MLSEntry entry )
    {
        final MLSEntry.Permissions permissions = entry.getPermissions();

        final StringBuilder builder = new StringBuilder();
        final boolean isDirectory = isDirectory( entry );
        final boolean readable;
        final boolean writable;
        if( isDirectory )
        {
            builder.append( 'd' );
            // For a directory, readable needs both entering and listing. Writable needs entering,
            // directory creation, file creation, purging and deletion, all five at once.
            readable = permissions.isDirectoryEnteringAllowed() && permissions.isListingAllowed();
            writable = permissions.isDirectoryEnteringAllowed() && permissions.isDirectoryCreationAllowed() && permissions.isFileCreationAllowed() && permissions.isDirectoryPurgingAllowed() && permissions.isDeletionAllowed();
        }
        else
        {
            builder.append( '-' );
            readable = permissions.isFileReadingAllowed();
            // For a file, writing, appending, deletion and renaming must all be allowed. A file
            // that allows reading and writing but not appending counts as read-only.
            writable = permissions.isFileWritingAllowed() && permissions.isFileAppendingAllowed() && permissions.isDeletionAllowed() && permissions.isRenamingAllowed();
        }
        if( readable && writable ) builder.append( readWritePermissions );
        else if( readable ) builder.append( readOnlyPermissions );
        else if( writable )
        {
            builder.append( writeOnlyPermissions );
        }
        else
        {
            builder.append( noPermissions );
        }
        return builder.toString();
    }


    private static final String readOnlyPermissions;
    private static final String writeOnlyPermissions;
    private static final String readWritePermissions;
    private static final String noPermissions;
    private static final String dateFormat;
    private static final String timeFormat;
    private static final String parseFormat;
    private static final String typeMarker;

    /**
     * Each of the eight strings is decoded by XORing each char with a key picked by its position
     * mod 5.
     */
    static
    {
        final String[] encoded = { "", "", "", "", "", "", "", "" };
        final String[] decoded = new String[ encoded.length ];
        for( int i = 0; i < encoded.length; i++ )
        {
            final char[] chars = encoded[ i ].toCharArray();
            for( int j = 0; j < chars.length; j++ )
            {
                final int key;
                switch( j % 5 )
                {
                    case 0: key = 51; break;
                    case 1: key = 52; break;
                    case 2: key = 78; break;
                    case 3: key = 42; break;
                    default: key = 77; break;
                }
                chars[ j ] = ( char ) ( chars[ j ] ^ key );
            }
            decoded[ i ] = new String( chars ).intern();
        }
        // The fields are assigned in a different order than they are declared, so each field is
        // tied to its array index here, not by position.
        typeMarker = decoded[ 0 ];
        readWritePermissions = decoded[ 1 ];
        dateFormat = decoded[ 2 ];
        readOnlyPermissions = decoded[ 3 ];
        writeOnlyPermissions = decoded[ 4 ];
        parseFormat = decoded[ 5 ];
        noPermissions = decoded[ 6 ];
        timeFormat = decoded[ 7 ];
    }
}
