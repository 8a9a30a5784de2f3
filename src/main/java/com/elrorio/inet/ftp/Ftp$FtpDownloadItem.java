/*
 * Runs a download batch on its own thread, using a private Ftp client built from a copy of a
 * source Ftp's connection settings. The run method connects, applies the source's transfer mode,
 * then takes each remote path in turn and downloads it into the local directory, entering the
 * matching subdirectory on both sides when the path lies below remoteDir. Optionally each file is
 * checked by checksum after download. A failed file records the error, notifies the owner's error
 * listeners and lets the loop go on, while an interrupted file is skipped quietly. The client is
 * disconnected when run ends, and callers poll getConnected, error and getErrorMessage for the
 * outcome.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.FileUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

class Ftp$FtpDownloadItem extends Thread {
   /**
    * Source of the copied settings; after construction run only asks it whether the verification
    * feature is supported.
    */
   private Ftp sourceFtp = null;
   /**
    * Connection owned by this thread: built in the constructor, and connected and disconnected
    * only inside run.
    */
   private Ftp client = null;
   // the transfer mode of the source, read here: its methods are locked while it waits for this thread
   private final int mode;
   /**
    * Remote paths held as Strings; run casts each element, so other element types fail with
    * ClassCastException.
    */
   private Vector files = null;
   private boolean verify = false;
   private String remoteDir = null;
   private File localDir = null;
   /**
    * True before run has connected; run's finally block and cancelTransfer set it to false.
    */
   private boolean connected = true;
   /**
    * Checked only between files; the file in progress is stopped by the interrupt, not by this
    * flag.
    */
   private boolean cancelled = false;
   private boolean error = false;
   private String errorMessage = null;
   // Ftp instance that created this item
   final Ftp owner;
   /**
    * Set once by the static initializer; run uses index 1 as the feature name checked before
    * verifying and index 0 as the message for a failed checksum.
    */
   private static final String[] strings;

   private Ftp$FtpDownloadItem(Ftp owner, Ftp sourceFtp, Vector files, boolean verify, String remoteDir, File localDir) {
      this.owner = owner;
      this.sourceFtp = sourceFtp;
      this.mode = sourceFtp.getMode();
      this.files = files;
      this.verify = verify;
      this.remoteDir = remoteDir;
      this.localDir = localDir;
      // The client gets the source's host and credentials, then each setting below, so it
      // transfers like the source without sharing its connection.
      this.client = new Ftp(sourceFtp.getHostname(), sourceFtp.getUsername(), sourceFtp.getPassword());
      this.client.setTimezone(sourceFtp.getTimeZone());
      this.client.setPreserveDownloadTimestamp(sourceFtp.getPreserveDownloadTimestamp());
      this.client.setPreserveUploadTimestamp(sourceFtp.getPreserveUploadTimestamp());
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
      this.client.setDebug(sourceFtp.getDebug());
      this.client.setDebugStream(sourceFtp.getDebugStream());

      // A failure copying the NAT address is ignored so the rest of the settings are still
      // applied.
      try {
         this.client.setNATAddress(sourceFtp.getNATAddress());
      } catch (Exception e) {
      }

      this.client.setPortAddress(sourceFtp.getPortAddress());
      // Proxy values are read from the source's implementation object, not from Ftp getters.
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

   /**
    * Stops only the current file: if the download then throws FtpException, run sees
    * client.interrupted() and moves on without recording an error.
    */
   public void interruptTransfer() {
      try {
         this.client.interrupt();
      } catch (Exception e) {
      }

   }

   /**
    * The flag is set before interrupting so that run breaks out at its next loop check; connected
    * is cleared in finally even if interrupt throws.
    */
   public void cancelTransfer() {
      try {
         this.cancelled = true;
         this.client.interrupt();
      } catch (Exception e) {
      } finally {
         this.connected = false;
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
         // A mode equal to none of the three constants leaves the client's own default mode.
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

            // State and both directories are reset for every file, so a subdirectory entered for
            // one file does not carry over to the next.
            this.client.reset();
            this.client.setDir(this.remoteDir);
            this.client.setLocalDir(this.localDir);
            String path = (String) enumeration.nextElement();
            File file = new File(path);
            String relativePath = FileUtils.relativePathTo(new File(this.remoteDir), file);
            // A null or empty relative part means the file sits directly in remoteDir and the base
            // directories are kept.
            if (relativePath != null && !relativePath.equals("")) {
               this.client.setDir(relativePath);
               this.client.setLocalDir(this.client.makeLocalDir(relativePath));
            }

            try {
               this.client.download(file.getName());
               // This path must match where download wrote the file, since its length and checksum
               // are taken from it.
               File localFile = new File(this.client.getLocalDir() + "" + file.getName());
               // Verification needs a non-empty local file, the verify flag and the feature on the
               // source; a mismatch is thrown as FtpException so it takes the same error path as a
               // failed download.
               if (localFile.length() > 0L && this.verify && this.sourceFtp.isFeatureSupported(strings[1])) {
                  String dir = this.client.getDir();
                  if (!dir.endsWith("") && !dir.endsWith("")) {
                     dir = dir + "";
                  }

                  if (!this.client.checksum(localFile, dir + file.getName())) {
                     throw new FtpException(strings[0]);
                  }
               }
            } catch (FtpException e) {
               // Interrupted files are skipped without setting error, so interruptTransfer acts as
               // "skip this file".
               if (this.client.interrupted()) {
                  continue;
               }

               // Only the latest failure is kept, and the remaining files are still attempted.
               this.error = true;
               this.errorMessage = e.getMessage();
               Iterator iterator = Ftp.getImplementation(this.owner).getListeners().iterator();
               while (iterator.hasNext()) {
                  FtpListener listener = (FtpListener) iterator.next();
                  // Events from this class carry type 1; the upload item sends 0.
                  if (listener instanceof FtpErrorListener) {
                     ((FtpErrorListener) listener).error(new FtpErrorEvent(this, file.getName(), this.remoteDir + "" + relativePath,
                           this.localDir + File.separator + relativePath + File.separator + file.getName(), 1));
                  }
               }

               e.printStackTrace();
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
   Ftp$FtpDownloadItem(Ftp owner, Ftp sourceFtp, Vector files, boolean verify, String remoteDir, File localDir, Ftp$1 accessMarker) {
      this(owner, sourceFtp, files, verify, remoteDir, localDir);
   }

   static {
      String[] encoded = new String[]{"", ""};
      String[] decoded = new String[encoded.length];

      // Each char is XORed with a key chosen by its position modulo 5; for example position 7
      // gives 7 % 5 = 2, key 126.
      for (int index = 0; index < encoded.length; ++index) {
         char[] chars = encoded[index].toCharArray();

         for (int pos = 0; pos < chars.length; ++pos) {
            int key;
            switch (pos % 5) {
            case 0:
               key = 61;
               break;
            case 1:
               key = 126;
               break;
            case 2:
               key = 126;
               break;
            case 3:
               key = 69;
               break;
            default:
               key = 11;
            }

            chars[pos] = (char) (chars[pos] ^ key);
         }

         // Interning makes each result the canonical instance of that String.
         decoded[index] = new String(chars).intern();
      }

      strings = decoded;
   }
}
