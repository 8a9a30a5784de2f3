/*
 * Runs an upload batch on its own thread, using a private Ftp client that copies a source Ftp's
 * connection settings. The run method connects, applies the source's transfer mode, then for each
 * local path enters the matching subdirectory below remoteDir on the server and uploads the file
 * under remoteName. Entries that are not regular files are passed over. When requested and
 * supported, each upload is checked by checksum. A failed file records the error and notifies the
 * owner's error listeners, while an interrupted file is skipped quietly, and the connection is
 * always closed when run ends.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.FileUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

class Ftp$FtpUploadItem extends Thread {
   private Ftp sourceFtp = null;
   /**
    * Connection owned by this thread: built in the constructor, and connected and disconnected
    * only inside run.
    */
   private Ftp client = null;
   // the transfer mode of the source, read here: its methods are locked while it waits for this thread
   private final int mode;
   /**
    * Passed unchanged to every upload call in the loop.
    */
   private String remoteName = null;
   /**
    * Local paths held as Strings; each is placed on the server relative to localDir.
    */
   private Vector files = null;
   private String remoteDir = null;
   private boolean connected = true;
   /**
    * Kept in a field so the error event can report the file that failed.
    */
   private File currentFile = null;
   private File localDir = null;
   private boolean verify = false;
   private boolean cancelled = false;
   private boolean error = false;
   private String errorMessage = null;
   // Ftp instance that created this item
   final Ftp owner;
   /**
    * Set once by the static initializer; run uses index 0 as the feature name checked before
    * verifying and index 1 as the message for a failed checksum.
    */
   private static final String[] strings;

   private Ftp$FtpUploadItem(Ftp owner, Ftp sourceFtp, String remoteName, Vector files, String remoteDir, File localDir, boolean verify) {
      this.owner = owner;
      this.sourceFtp = sourceFtp;
      this.mode = sourceFtp.getMode();
      this.remoteName = remoteName;
      this.files = files;
      this.remoteDir = remoteDir;
      this.localDir = localDir;
      this.verify = verify;
      // The client gets the source's host and credentials, then each setting below, so it
      // transfers like the source without its own connection being shared.
      this.client = new Ftp(sourceFtp.getHostname(), sourceFtp.getUsername(), sourceFtp.getPassword());
      this.client.setTimezone(sourceFtp.getTimeZone());
      this.client.setPreserveUploadTimestamp(sourceFtp.getPreserveUploadTimestamp());
      this.client.setPreserveDownloadTimestamp(sourceFtp.getPreserveDownloadTimestamp());
      this.client.setPassive(sourceFtp.getPassive());
      this.client.setPort(sourceFtp.getPort());
      this.client.setConnectBeforeCommand(sourceFtp.getConnectBeforeCommand());
      this.client.setBlockTransferSize(sourceFtp.getBlockTransferSize());
      this.client.setCompression(sourceFtp.getCompression());
      this.client.setDataPortRange(sourceFtp.getDataPortStart(), sourceFtp.getDataPortEnd());
      this.client.setErrorOnSizeCommand(sourceFtp.getErrorOnSizeCommand());
      this.client.setFtpFileParser(sourceFtp.getFtpFileParser());
      this.client.setLocalDir(sourceFtp.getLocalDir());
      this.client.setLinger(sourceFtp.getLinger());

      // A failure copying the NAT address is ignored so the remaining settings are still applied.
      try {
         this.client.setNATAddress(sourceFtp.getNATAddress());
      } catch (Exception e) {
      }

      this.client.setPortAddress(sourceFtp.getPortAddress());
      this.client.setProxyAuthentication(Ftp.getImplementation(sourceFtp).getProxyUsername(), Ftp.getImplementation(sourceFtp).getProxyPassword());
      this.client.setProxyHost(Ftp.getImplementation(sourceFtp).getProxyHostname(), Ftp.getImplementation(sourceFtp).getProxyPort());
      this.client.setProxyType(Ftp.getImplementation(sourceFtp).getProxyType());
      this.client.setTimeout(sourceFtp.getTimeout());
      this.client.setUseEPRT(sourceFtp.getUseEPRT());
      this.client.setUseEPSV(sourceFtp.getUseEPSV());
      Ftp.getImplementation(this.client).setListeners(Ftp.getImplementation(sourceFtp).getListeners());
   }

   public boolean getConnected() {
      return this.connected;
   }

   public void interruptTransfer() {
      try {
         this.client.interrupt();
      } catch (Exception e) {
      }

   }

   /**
    * Unlike the download item, connected is left as it is here; run's finally block clears it.
    */
   public void cancelTransfer() {
      try {
         this.cancelled = true;
         this.client.interrupt();
      } catch (Exception e) {
      }

   }

   public boolean error() {
      return this.error;
   }

   public String getErrorMessage() {
      return this.errorMessage;
   }

   @Override
   public void run() {
      try {
         this.client.connect();
         this.connected = true;
         if (this.mode == Ftp.ASCII) {
            this.client.setAscii();
         } else if (this.mode == Ftp.BINARY) {
            this.client.setBinary();
         } else if (this.mode == Ftp.AUTO) {
            this.client.setAuto(true);
         }

         Enumeration enumeration = this.files.elements();
         while (enumeration.hasMoreElements()) {
            if (this.cancelled) {
               break;
            }

            // Reset and the base remote directory are applied before each file, so the
            // subdirectory entered for the previous file is left behind.
            this.client.reset();
            this.client.setDir(this.remoteDir);
            String path = (String) enumeration.nextElement();
            this.currentFile = new File(path);
            // The relative part is taken against localDir, so a file in a local subdirectory is
            // sent to the same subdirectory below remoteDir.
            String relativePath = FileUtils.relativePathTo(this.localDir, this.currentFile);
            if (relativePath != null && !relativePath.equals("")) {
               Ftp.enterRelativeDir(this.client, relativePath);
            }

            // Directories and missing paths are skipped, though their subdirectory may already
            // have been entered.
            if (this.currentFile.isFile()) {
               try {
                  this.client.upload(this.remoteName, this.currentFile);
                  // Verification needs a non-empty local file, the verify flag and the feature on
                  // the source; a mismatch is thrown as FtpException so it takes the same error
                  // path as a failed upload.
                  if (this.currentFile.length() > 0L && this.verify && this.sourceFtp.isFeatureSupported(strings[0])) {
                     String dir = this.client.getDir();
                     if (!dir.endsWith("") && !dir.endsWith("")) {
                        dir = dir + "";
                     }

                     if (!this.client.checksum(this.currentFile, dir + this.currentFile.getName())) {
                        throw new FtpException(strings[1]);
                     }
                  }
               } catch (FtpException e) {
                  // Interrupted files are skipped without setting error, so interruptTransfer acts
                  // as "skip this file".
                  if (this.client.interrupted()) {
                     continue;
                  }

                  // Only the latest failure is kept, and the remaining files are still attempted.
                  this.error = true;
                  this.errorMessage = e.getMessage();
                  Iterator iterator = Ftp.getImplementation(this.owner).getListeners().iterator();
                  while (iterator.hasNext()) {
                     FtpListener listener = (FtpListener) iterator.next();
                     // Events from this class carry type 0 and report the client's current remote
                     // directory.
                     if (listener instanceof FtpErrorListener) {
                        ((FtpErrorListener) listener).error(new FtpErrorEvent(this, this.currentFile.getName(), this.client.getDir(), this.currentFile.getPath(), 0));
                     }
                  }

                  e.printStackTrace();
               }
            }
         }
      } catch (Exception e) {
         // the connection is closed below
         this.error = true;
         this.errorMessage = e.getMessage();
      } finally {
         // Runs on success, failure and cancellation alike, so the client connection never
         // outlives run.
         this.client.disconnect();
         this.connected = false;
      }
   }

   /**
    * Delegates to the private constructor; accessMarker is not used.
    */
   Ftp$FtpUploadItem(Ftp owner, Ftp sourceFtp, String remoteName, Vector files, String remoteDir, File localDir, boolean verify, Ftp$1 accessMarker) {
      this(owner, sourceFtp, remoteName, files, remoteDir, localDir, verify);
   }

   static {
      String[] encoded = new String[]{"", ""};
      String[] decoded = new String[encoded.length];

      for (int index = 0; index < encoded.length; ++index) {
         char[] chars = encoded[index].toCharArray();

         // Each char is XORed with a key chosen by its position modulo 5; for example position 8
         // gives 8 % 5 = 3, key 59.
         for (int pos = 0; pos < chars.length; ++pos) {
            int key;
            switch (pos % 5) {
            case 0:
               key = 100;
               break;
            case 1:
               key = 74;
               break;
            case 2:
               key = 71;
               break;
            case 3:
               key = 59;
               break;
            default:
               key = 80;
            }

            chars[pos] = (char) (chars[pos] ^ key);
         }

         decoded[index] = new String(chars).intern();
      }

      strings = decoded;
   }
}
