/*
 * Runs the target half of one FXP file transfer on its own thread: it sends one command, made from
 * a prefix decoded at class load plus the file name, on the target connection. Any exception goes
 * to the Fxp. Fxp.transfer starts this thread after the FxpRetr thread and polls until this one is
 * no longer alive.
 */
package com.elrorio.inet.ftp;

public class FxpStor extends Thread
{

    private Fxp fxp;
    private Ftp source;
    private Ftp target;
    private String fileName;

    /**
     * Constructor.
     *
     * @param source the source FTP server.
     * @param target the destination FTP server.
     * @param fxp    a non-null <code>Fxp</code> reference to deliver notifications to.
     */

    public FxpStor( Fxp fxp, Ftp source, Ftp target, String fileName )
    {
        this.fxp = fxp;
        this.source = source;
        this.target = target;
        this.fileName = fileName;
    }

    @Override
    public void run()
    {
        try
        {
            // Blocks until the target connection replies, so Fxp.transfer waits as long as this
            // call does.
            target.issueCommand( strings + fileName );
        }
        catch( Exception e )
        {
            // Listeners receive the failure, and the Fxp then fires its end event for the same
            // file.
            fxp.fireFxpFailed( source, target, fileName, e );
        }
    }


    private static final String strings;

    /**
     * Each char is XORed with a key picked by its position mod 5.
     */
    static
    {
        final char[] chars = "".toCharArray();
        for( int j = 0; j < chars.length; j++ )
        {
            final int key;
            switch( j % 5 )
            {
                case 0: key = 113; break;
                case 1: key = 64; break;
                case 2: key = 102; break;
                case 3: key = 73; break;
                default: key = 86; break;
            }
            chars[ j ] = ( char ) ( chars[ j ] ^ key );
        }
        strings = new String( chars ).intern();
    }
}
