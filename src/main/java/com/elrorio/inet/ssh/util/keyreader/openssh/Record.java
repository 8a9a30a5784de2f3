/*
 * Holds one parsed key file: algorithm name, proc type, encryption name, IV and body bytes. Arrays
 * are cloned on the way in and out, so callers cannot change its contents. decrypt and encrypt
 * return new records instead of changing this one; the new record keeps the same IV and is marked
 * with NO_ENCRYPTION or the target name. The public static mode field is shared across the
 * package: when it is nonzero, isEncrypted inverts its answer and decrypt skips its checks.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

public class Record {
   /**
    * Encryption name that marks a plaintext record; isEncrypted compares against it ignoring case.
    */
   public static final String NO_ENCRYPTION;
   private final String algorithm;
   private final String procType;
   private final String encryptionAlgorithm;
   private final byte[] iv;
   private final byte[] keyPairData;
   // Code paths in this package branch on this value.
   public static int mode;

   private static final String[] strings;

   static {
      NO_ENCRYPTION = decodeString("");
      strings = new String[] {
         decodeString(""),
         decodeString(""),
         decodeString("")
      };
   }

   // Reverses the XOR encoding of the string constants.
   private static String decodeString(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 57;
               break;
            case 1:
               key = 60;
               break;
            case 2:
               key = 18;
               break;
            case 3:
               key = 33;
               break;
            default:
               key = 107;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   /**
    * The algorithm and encryption names must be non-empty, while the proc type may be empty.
    */
   public Record(String algorithm, String procType, String encryptionAlgorithm, byte[] iv, byte[] keyPairData) {
      Preconditions.checkNotEmpty(algorithm);
      Preconditions.checkNotNull(procType);
      Preconditions.checkNotEmpty(encryptionAlgorithm);
      Preconditions.checkNotNull(iv);
      Preconditions.checkNotNull(keyPairData);
      this.algorithm = algorithm;
      this.procType = procType;
      this.encryptionAlgorithm = encryptionAlgorithm;
      this.iv = (byte[])iv.clone();
      this.keyPairData = (byte[])keyPairData.clone();
   }

   public String getAlgorithm() {
      return this.algorithm;
   }

   public String getProcType() {
      return this.procType;
   }

   public boolean isEncrypted() {
      boolean unencrypted = this.encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
      // When mode is zero, a name equal to NO_ENCRYPTION in any case gives false and any other
      // name gives true; when mode is nonzero the answer is inverted.
      return mode == 0 ? !unencrypted : unencrypted;
   }

   public String getEncryptionAlgorithm() {
      return this.encryptionAlgorithm;
   }

   public byte[] getIv() {
      return (byte[])this.iv.clone();
   }

   public byte[] getKeyPairData() {
      return (byte[])this.keyPairData.clone();
   }

   public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
      // When mode is zero, a plaintext record is returned as is; when mode is nonzero, the body
      // goes through the decipher without the null checks.
      if (mode == 0) {
         Preconditions.checkNotNull(cipherFactory);
         Preconditions.checkNotNull(keyFactory);
         if (!this.isEncrypted()) {
            return this;
         }
      }

      try {
         // Any exception from creating or running the decipher becomes a FormatException that
         // carries only the message.
         byte[] decrypted = cipherFactory.createDecipher(this.encryptionAlgorithm, keyFactory).doFinal(this.keyPairData);
         // The result keeps the IV and is marked NO_ENCRYPTION, so when mode is zero, isEncrypted
         // on it returns false.
         return new Record(this.algorithm, this.procType, NO_ENCRYPTION, this.iv, decrypted);
      } catch (Exception e) {
         throw new FormatException(e.getMessage());
      }
   }

   public Record encrypt(String targetAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
      Preconditions.checkNotEmpty(targetAlgorithm);
      Preconditions.checkNotNull(cipherFactory);
      Preconditions.checkNotNull(keyFactory);

      try {
         // Encrypts the current body bytes whatever their state; the target name becomes the new
         // record's encryption name, which decrypt later uses to choose the cipher.
         byte[] encrypted = cipherFactory.createEncipher(targetAlgorithm, keyFactory).doFinal(this.keyPairData);
         return new Record(this.algorithm, this.procType, targetAlgorithm, this.iv, encrypted);
      } catch (Exception e) {
         throw new FormatException(e.getMessage());
      }
   }

   @Override
   public String toString() {
      // When mode is zero, the text is the algorithm, then strings[0], then strings[1] or
      // strings[2] depending on isEncrypted; when mode is nonzero, it is only the algorithm
      // followed by strings[0].
      StringBuilder builder = new StringBuilder().append(this.algorithm);
      String suffix = strings[0];
      if (mode == 0) {
         builder.append(suffix);
         suffix = this.isEncrypted() ? strings[1] : strings[2];
      }
      return builder.append(suffix).toString();
   }
}
