package com.elrorio.inet.ftp;

/**
 * A <code>FtpUploadEvent</code> is created when a file is uploaded.
 */

public class FtpUploadEvent extends FtpEvent
{

    //fields
    //================================================================

    /**
     * filename that was uploaded.
     */
    private final String filename;

    /**
     * destination dir.
     */
    private final String path;

    /**
     * The local path of the uploaded file.
     */
    private final String localPath;

    /**
     * The number of bytes uploaded.
     */
    private final long size;

    /**
     * The total time of the upload (in milliseconds).
     */
    private final long time;

    // constructor
    //================================================================

    public FtpUploadEvent( final Object source, final String filename, final String path, final String localPath, final long size, final long time )
    {
        super( source );

        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
    }

    // instance methods
    //================================================================

    /**
     * Returns the filename that was uploaded.
     *
     * @return the filename that was uploaded.
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * Returns the path where the filename was uploaded.
     *
     * @return the path where the filename was uploaded.
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Returns the local path of the file.
     *
     * @return the local path of the file.
     */
    public String getLocalPath()
    {
        return localPath;
    }

    /**
     * Returns the number of bytes uploaded.
     *
     * @return the number of bytes uploaded.
     */
    public long getSize()
    {
        return size;
    }

    /**
     * Returns the amount of time (in milliseconds) it took to upload the file.
     *
     * @return the amount of time (in milliseconds) it took to upload the file.
     */
    public long getTime()
    {
        return time;
    }

    //implementation methods
    //================================================================

    @Override
    public void accept( final FtpListener listener )
    {
        if( listener == null )
        {
            return;
        }
        listener.upload( this );
    }

    //object overrides
    //================================================================

    @Override
    public String toString()
    {
        return strings[ 2 ] + filename + strings[ 0 ] + size + strings[ 1 ] + time + strings[ 3 ] + path;
    }


    private static final String[] strings;

    static
    {
        final String[] encoded = { "", "", "", "" };
        strings = new String[ encoded.length ];
        for( int i = 0; i < encoded.length; i++ )
        {
            final char[] chars = encoded[ i ].toCharArray();
            for( int j = 0; j < chars.length; j++ )
            {
                final int key;
                switch( j % 5 )
                {
                    case 0: key = 45; break;
                    case 1: key = 123; break;
                    case 2: key = 57; break;
                    case 3: key = 119; break;
                    default: key = 96; break;
                }
                chars[ j ] = ( char ) ( chars[ j ] ^ key );
            }
            strings[ i ] = new String( chars ).intern();
        }
    }
}
