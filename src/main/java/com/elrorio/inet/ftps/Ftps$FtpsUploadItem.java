/*
 * Uploads a list of local files on its own thread, over a second connection whose host,
 * credentials and settings are copied from a source client. The constructor builds and configures
 * that client and records the source's transfer mode. run connects, re-applies the mode, then for
 * each path returns to remoteDir, creates remote folders for the file's relative path, uploads
 * regular files and can compare checksums. A failed FtpException on one file is recorded and sent
 * to the owner's error listeners while the loop goes on; any other exception ends the run, and the
 * client is disconnected in every case.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpErrorEvent;
import com.elrorio.inet.ftp.FtpErrorListener;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.util.FileUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * FtpsUploadItem is responsible for uploading a list of files in a separate thread.
 */
class Ftps$FtpsUploadItem extends Thread
{

    /**
     * Queried only for checksum feature support; the uploads themselves go through uploadClient.
     */
    private Ftps sourceClient = null;
    private Ftps uploadClient = null;
    // the transfer mode of the source, read here: its methods are locked while it waits for this thread
    private final int mode;
    private String remotePath = null;
    private Vector localFiles = null;
    private String remoteDir = null;
    /**
     * Set true again once connect succeeds and false in the finally block of run.
     */
    private boolean connected = true;
    private File currentFile = null;
    private File localDir = null;

    private boolean verifyChecksum = false;

    /**
     * Set by cancelTransfer from another thread and checked by run before each file.
     */
    private boolean cancelled = false;

    private boolean failed = false;
    /**
     * Overwritten by each later failure, so it holds the most recent message.
     */
    private String errorMessage = null;

    /**
     * Its listeners, not uploadClient's, receive the error events raised in run.
     */
    final Ftps owner;

    /**
     * Index 0 is the exception message for a checksum mismatch; index 1 is the feature name asked
     * of the source client before checking.
     */
    private static final String[] STRINGS = { decode(""), decode("") };

    /**
     * Rebuilds a string by XOR-ing each char with one of five keys, picked by position modulo 5,
     * and interns the result.
     */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    Ftps$FtpsUploadItem(Ftps owner,
                        Ftps ftpsClient,
                        String remotePath,
                        Vector localFiles,
                        String remoteDir,
                        File localDir,
                        boolean verifyChecksum)
    {
        this.owner = owner;
        this.sourceClient = ftpsClient;
        this.mode = ftpsClient.getMode();
        this.remotePath = remotePath;
        this.localFiles = localFiles;
        this.remoteDir = remoteDir;
        this.localDir = localDir;
        this.verifyChecksum = verifyChecksum;

        // A separate connection is needed because this thread uploads while the source client
        // waits.
        this.uploadClient = new Ftps(
          ftpsClient.getHostname(),
          ftpsClient.getUsername(),
          ftpsClient.getPassword());
        this.uploadClient.setTimezone(ftpsClient.getTimeZone());
        this.uploadClient.setPreserveDownloadTimestamp(ftpsClient.getPreserveDownloadTimestamp());
        this.uploadClient.setPreserveUploadTimestamp(ftpsClient.getPreserveUploadTimestamp());

        this.uploadClient.setPassive(ftpsClient.getPassive());
        this.uploadClient.setPort(ftpsClient.getPort());
        this.uploadClient.setBlockTransferSize(ftpsClient.getBlockTransferSize());
        this.uploadClient.setCompression(ftpsClient.getCompression());
        this.uploadClient.setConnectionType(ftpsClient.getConnectionType());
        this.uploadClient.setDataPortRange(ftpsClient.getDataPortStart(),ftpsClient.getDataPortEnd());
        this.uploadClient.setErrorOnSizeCommand(ftpsClient.getErrorOnSizeCommand());
        this.uploadClient.setFtpFileParser(ftpsClient.getFtpFileParser());
        this.uploadClient.setLocalDir(ftpsClient.getLocalDir());
        this.uploadClient.setLinger(ftpsClient.getLinger());
        this.uploadClient.setPortAddress(ftpsClient.getPortAddress());
        this.uploadClient.setProxyAuthentication(ftpsClient.getProxyUsername(), ftpsClient.getProxyPassword());
        this.uploadClient.setProxyHost(ftpsClient.getProxyHostname(),ftpsClient.getProxyPort());
        this.uploadClient.setProxyType(ftpsClient.getProxyType());
        this.uploadClient.setTimeout(ftpsClient.getTimeout());
        // The source's listener collection is handed over, so progress from this connection
        // reaches the same listeners.
        this.uploadClient.setListeners(ftpsClient.getListeners());

    }

    /**
     * The marker argument is unused; it only selects this overload, which delegates unchanged.
     */
    Ftps$FtpsUploadItem(Ftps owner, Ftps ftpsClient, String remotePath, Vector localFiles, String remoteDir, File localDir, boolean verifyChecksum, Ftps$1 marker)
    {
        this(owner, ftpsClient, remotePath, localFiles, remoteDir, localDir, verifyChecksum);
    }

    /**
     * Return true if we are currently connected
     *
     * @return boolean true if connected, false if not
     */
    public boolean getConnected()
    {
        return connected;
    }

    /**
     * Does not set cancelled, so the loop in run is not stopped by this call; exceptions from
     * interrupt are swallowed.
     */
    public void interruptTransfer(){
        try{
            uploadClient.interrupt();
        }catch ( Exception e){
            //ignore
        }
    }

    /**
     * The flag is set before the interrupt so that, once the current upload returns, the loop
     * breaks at its next check.
     */
    public void cancelTransfer(){
        try{
            cancelled = true;
            uploadClient.interrupt();
        }catch ( Exception e){
            //ignore
        }
    }

    public boolean error(){
        return failed;
    }

    public String getErrorMessage(){
        return errorMessage;
    }

    /**
     * Upload the list of files.
     */
    @Override
    public void run()
    {
        try
        {
            // If connecting fails, control goes to the outer catch, which sets failed, and then
            // the finally block runs.
            uploadClient.connect();
            // re-apply the transfer mode on the new connection
            if (mode == Ftps.ASCII)
            {
                uploadClient.setAscii();
            } else if (mode == Ftps.BINARY)
            {
                uploadClient.setBinary();
            } else if (mode == Ftps.AUTO)
            {
                uploadClient.setAuto(true);
            }

            this.connected = true;

            for (Enumeration en = localFiles.elements(); en.hasMoreElements(); )
            {
                if(cancelled) break;
                // Each file starts from a reset client in remoteDir, whatever directory the
                // previous iteration left it in.
                uploadClient.reset();
                uploadClient.setDir(remoteDir);

                // The next file to upload
                String filePath = (String) en.nextElement();

                // set the current file
                currentFile = new File(filePath);

                String remoteFile = "";

                // A non-empty relative path means remote folders are created under remoteDir; a
                // null or empty one means the file goes directly into remoteDir.
                String dir = FileUtils.relativePathTo(localDir , currentFile);
                if(dir != null && !dir.equals(""))
                {
                    Ftps.makeRemoteDirsOf(uploadClient, dir);
                } else
                {
                    remoteFile = remoteDir;
                }

                //if it's a file, upload it
                if(currentFile.isFile())
                {
                    try
                    {
                    //do upload
                    uploadClient.upload(remotePath, currentFile);


                    long last = currentFile.length();
                    // Empty files are never checksummed.
                    if (last > 0)
                    {
                        // Support is asked of the source client, and verification runs only when
                        // the caller asked for it.
                        if(verifyChecksum && sourceClient.isFeatureSupported(STRINGS[1]))
                        {
                                String ddir = uploadClient.getDir();
                                if(!ddir.endsWith("") && !ddir.endsWith(""))
                                    ddir+="";
                                // The remote path is the upload client's current directory
                                // followed by the local file name.
                                boolean checksumMatched = uploadClient.checksum(currentFile, ddir+currentFile.getName());
                                if(!checksumMatched){
                                    // A mismatch is handled by the catch below exactly like a
                                    // failed upload.
                                    throw new FtpException(STRINGS[0]);
                                }

                        }
                    }

                    } catch (FtpException fe)
                    {
                        // Failures caused by an interrupt are not recorded or reported.
                        if (!uploadClient.interrupted())
                        {
                            failed = true;
                            errorMessage = fe.getMessage();

                            // Only listeners that are FtpErrorListener instances get the event,
                            // with the file name, remote directory and local path.
                            Iterator listeners = Ftps.getListenersOf(owner).iterator();
                            for (FtpListener listener; listeners.hasNext();)
                            {
                                listener = (FtpListener)listeners.next();
                                if (listener instanceof FtpErrorListener)
                                {
                                    ((FtpErrorListener)listener).error(new FtpErrorEvent(this, currentFile.getName(), uploadClient.getDir(), currentFile.getPath(), 0));
                                }
                            }

                            fe.printStackTrace();
                        }

                    }
                }
            }
        } catch (Exception e)
        {
            // any other failure ends the upload
            failed = true;
            // Any exception other than a per-file FtpException ends the whole upload.
            errorMessage = e.getMessage();
        }finally{
            // Runs after success, cancellation or failure, including a failed connect.
            uploadClient.disconnect();
            this.connected = false;
        }
    }
}
