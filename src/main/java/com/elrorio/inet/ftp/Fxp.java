package com.elrorio.inet.ftp;

import com.elrorio.util.ByteStrings;
import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.PatternFilterFactory;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The <code>Fxp</code> class enables two <code>Ftp</code>
 * instances to transfer files between each other.
 *
 * @see com.elrorio.inet.ftp.FtpEvent
 */
public class Fxp
{

    // class fields
    //================================================================

    private static final FilterFactory transferHelper = new PatternFilterFactory();

    // fields
    //================================================================

    private Vector listeners;

    // constructor
    //================================================================

    /**
     * Constructor.
     */
    public Fxp()
    {
        listeners = new Vector();
    }

    // instance methods
    //================================================================

    /**
     * Adds the given fxp listener to the internal listener list.
     *
     * @param listener a non-null <code>FxpListener</code> reference to register with this object.
     */
    public void addFxpListener( FxpListener listener )
    {
        Vector tmp = ( Vector ) listeners.clone();
        tmp.addElement( listener );
        synchronized( this )
        {
            listeners = tmp;
        }
    }

    /**
     * Removes the given fxp listener from the internal listener list.
     *
     * @param listener a non-null <code>FxpListener</code> reference to deregister from this object.
     */
    public void removeFxpListener( FxpListener listener )
    {
        if( !listeners.contains( listener ) )
        {
            return;
        }

        Vector tmp = ( Vector ) listeners.clone();
        tmp.removeElement( listener );
        synchronized( this )
        {
            listeners = tmp;
        }
    }

    private void connectBoth( final Ftp source, final Ftp target ) throws FtpException
    {
        if( !source.isConnected() )
        {
            source.connect();
        }
        if( !target.isConnected() )
        {
            target.connect();
        }
    }

    /**
     * Transfers the contents of the selected directory on the source FTP site, to a
     * directory with the same name on the destination FTP site.
     *
     * @param source the source FTP site.
     * @param target the destination FTP site.
     * @param dir    the source Ftp server's directory to transfer to the destination Ftp server.
     * @throws FtpException if an error occurs on either connection.
     */
    public void transferDir( Ftp source, Ftp target, String dir )
            throws FtpException
    {
        connectBoth( source, target );
        FtpException ex = null;
        String dirSource = source.getDir();
        String dirTarget = target.getDir();
        source.setDir( dir );

        try
        {
            target.makeDir( dir );
        }
        catch( Exception e )
        {}

        target.setDir( dir );
        try
        {
            Enumeration out = source.getDirListing();

            while( out.hasMoreElements() )
            {
                FtpFile file = ( FtpFile ) out.nextElement();

                if( file.isDirectory() )
                {
                    transferDir( source, target, file.getFilename() );
                }
                else
                {
                    transfer( source, target, file.getFilename() );
                }
            }
        }
        catch( FtpException e )
        {
            ex = e;
        }
        finally
        {
            source.setDir( dirSource );
            target.setDir( dirTarget );
        }
        if( ex != null )
        {
            throw ex;
        }
    }

    /**
     * Transfers the selected file from one FTP site to another FTP site.
     *
     * @param source the source FTP site.
     * @param target the destination FTP site.
     * @param file   the full file path on the source FTP site to transfer to the destination FTP site.
     * @throws FtpException if an error occurs on either connection.
     */
    public void transfer( Ftp source, Ftp target, String file )
            throws FtpException
    {
        connectBoth( source, target );
        fireFxpStart( source, target, file );
        String command = source.issueCommand( strings[ 1 ] );

        // the fifth token of the reply is used
        StringTokenizer st = new StringTokenizer( command );
        String item = st.nextToken();
        for( int i = 0; ( i < 4 ); i++ )
        {
            item = st.nextToken();
        }

        String address = item.substring( 1, item.lastIndexOf( "" ) );
        target.issueCommand( strings[ 0 ] + address );

        FxpRetr actRetr = new FxpRetr( this, source, target, file );
        actRetr.start();

        FxpStor actStor = new FxpStor( this, source, target, file );
        actStor.start();

        while( actStor.isAlive() )
        {
            try
            {
                Thread.sleep( 100 );
            }
            catch( Exception e )
            {
            }
        }
        fireFxpEnd( source, target, file );
    }

    /**
     * Transfers the selected files matching the given filter from one FTP
     * site to another FTP site.
     *
     * @param source the source FTP site.
     * @param target the destination FTP site.
     * @param filter the file filter.
     * @throws FtpException if an error occurs while resolving the given filter.
     */
    public void mtransfer( Ftp source, Ftp target, String filter )
            throws FtpException
    {
        NameFilter actFilter = resolveFilter( filter );
        Enumeration out = source.getDirListing();

        while( out.hasMoreElements() )
        {
            FtpFile file = ( FtpFile ) out.nextElement();
            String name = file.getFilename();
            if( file.isDirectory() ||
                !actFilter.accepts( name ) )
            {
                continue;
            }
            transfer( source, target, name );
        }
    }

    // implementation methods
    //================================================================

    /**
     * Notifies listeners that a transfer is starting.
     *
     * @param source The source FTP site.
     * @param target The destination FTP site.
     * @param file   the file that will be fxp transferred.
     */
    protected void fireFxpStart( Ftp source, Ftp target, String file )
    {
        FxpStartEvent event = new FxpStartEvent( source, target, file );
        for( int i = 0; i < listeners.size(); i++ )
        {
            FxpListener listener = ( FxpListener ) listeners.elementAt( i );
            listener.fxpStart( event );
        }
    }

    /**
     * Notifies listeners that a transfer has ended.
     *
     * @param source The source FTP site.
     * @param target The destination FTP site.
     * @param file   the transferred file.
     */
    protected void fireFxpEnd( Ftp source, Ftp target, String file )
    {
        FxpEndEvent event = new FxpEndEvent( source, target, file );
        for( int i = 0; i < listeners.size(); i++ )
        {
            FxpListener listener = ( FxpListener ) listeners.elementAt( i );
            listener.fxpEnd( event );
        }
    }

    /**
     * Called if fxp transfer failed.
     *
     * @param source The source FTP site.
     * @param target The destination FTP site.
     * @param file   the transferred file.
     * @param e      the exception thrown by the fxp transfer.
     */
    protected void fireFxpFailed( Ftp source, Ftp target, String file, Exception e )
    {
        FxpFailedEvent event = new FxpFailedEvent( source, target, file, e );
        for( int i = 0; i < listeners.size(); i++ )
        {
            FxpListener listener = ( FxpListener ) listeners.elementAt( i );
            listener.fxpFailed( event );
        }
    }

    /**
     * Resolves an input filter.
     *
     * @param filter a non-null <code>String</code> reference containing the filter to resolve.
     * @return a non-null <code>NameFilter</code> object.
     */
    private NameFilter resolveFilter( String filter ) throws FtpException
    {
        try
        {
            return ByteStrings.hasText( filter ) ? transferHelper.createFilter( filter ) : NameFilter.ACCEPT_ALL;
        }
        catch( Exception e )
        {
            throw new FtpException( e );
        }
    }


    private static final String[] strings;

    static
    {
        final String[] encoded = { "", "" };
        strings = new String[ encoded.length ];
        for( int i = 0; i < encoded.length; i++ )
        {
            final char[] chars = encoded[ i ].toCharArray();
            for( int j = 0; j < chars.length; j++ )
            {
                final int key;
                switch( j % 5 )
                {
                    case 0: key = 102; break;
                    case 1: key = 25; break;
                    case 2: key = 122; break;
                    case 3: key = 66; break;
                    default: key = 112; break;
                }
                chars[ j ] = ( char ) ( chars[ j ] ^ key );
            }
            strings[ i ] = new String( chars ).intern();
        }
    }
}
