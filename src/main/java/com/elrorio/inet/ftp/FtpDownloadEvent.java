package com.elrorio.inet.ftp;

/**
 * A <code>FtpDownloadEvent</code> is created when a file is downloaded.
 */

public class FtpDownloadEvent extends FtpEvent
{

    //fields
    //================================================================

    /**
     * filename that was downloaded.
     */
    private final String filename;

    /**
     * destination dir.
     */
    private final String path;

    /**
     * The local path of the downloaded file.
     */
    private final String localPath;

    /**
     * The number of bytes downloaded.
     */
    private final long size;

    /**
     * The total time of the download (in milliseconds).
     */
    private final long time;

    // constructor
    //================================================================

    public FtpDownloadEvent( final Object source, final String filename, final String path, final String localPath, final long size, final long time )
    {
        // FtpEvent checks source before any field here is set.
        super( source );

        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        // size and time are stored as given, with no check for negative values.
        this.size = size;
        this.time = time;
    }

    // instance methods
    //================================================================

    /**
     * Returns the filename that was downloaded.
     *
     * @return the filename that was downloaded.
     */
    public String getFilename()
    {
        return filename;
    }

    /**
     * Returns the path where the filename was downloaded.
     *
     * @return the path where the filename was downloaded.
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
     * Returns the number of bytes downloaded.
     *
     * @return the number of bytes downloaded.
     */
    public long getSize()
    {
        return size;
    }

    /**
     * Returns the amount of time (in milliseconds) it took to download the file.
     *
     * @return the amount of time (in milliseconds) it took to download the file.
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
        // A null listener is skipped quietly here, unlike the other events, whose accept throws on
        // null.
        if( listener == null )
        {
            return;
        }
        listener.download( this );
    }

    //object overrides
    //================================================================

    @Override
    public String toString()
    {
        // The class name is fixed text, so a subclass prints this same name. localPath is left
        // out. Example: FtpDownloadEvent[a.txt, 2048, 150, /pub].
        return "FtpDownloadEvent[" + filename + ", " + size + ", " + time + ", " + path + "]";
    }
}
