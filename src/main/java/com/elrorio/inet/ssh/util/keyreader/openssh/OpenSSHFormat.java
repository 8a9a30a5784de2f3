/*
 * Reads a PEM-style private key file into a KeyPair. restoreKeyPair first turns the text into a
 * Record: it checks the begin marker built from the subclass's getAlgorithm, takes the values of
 * the two headers named by procTypeHeader and dekInfoHeader, decodes the hex IV, and
 * base64-decodes the body lines. If the record reports encryption, it is decrypted with this
 * instance's cipher factory and a key built from the pass phrase and IV. The subclass then turns
 * the plaintext bytes into a KeyPairSpec. Several private steps branch on the shared static
 * Record.mode, so their results depend on that value as well as on the input.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64Codec;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ByteStrings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the algorithm name used in the markers and the decoding of the key bytes; each
 * instance owns its own decoder and cipher factory.
 */
public abstract class OpenSSHFormat implements KeyPairFormat {
   private static final String beginPrefix;
   private static final String endPrefix;
   private static final String headerSuffix;
   private static final String procTypeHeader;
   private static final String dekInfoHeader;
   private static final String charset;
   private final Base64Codec base64Decoder = new Base64Codec();
   private final CipherFactory cipherFactory = new CipherFactory();

   /**
    * Used below by index: 0 and 2 are exception messages, 1 is the fallback encryption name, and 3
    * to 6 are passed to the cipher factory.
    */
   private static final String[] strings;

   static {
      headerSuffix = decodeString("");
      charset = decodeString("");
      procTypeHeader = decodeString("");
      endPrefix = decodeString("");
      beginPrefix = decodeString("");
      dekInfoHeader = decodeString("");
      strings = new String[] {
         decodeString(""),
         decodeString(""),
         decodeString(""),
         decodeString(""),
         decodeString(""),
         decodeString(""),
         decodeString("")
      };
   }

   // Reverses the XOR encoding of the string constants.
   private static String decodeString(String encoded) {
      // Each char is XORed with a key that repeats every five positions, so index 7 uses the key
      // for 7 % 5 = 2; running the routine twice returns the input, and interning makes equal
      // results share one instance.
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 89;
               break;
            case 1:
               key = 96;
               break;
            case 2:
               key = 46;
               break;
            case 3:
               key = 113;
               break;
            default:
               key = 59;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   protected OpenSSHFormat() {
      // Registers two cipher names, each with its own integer (24 and 16), so that decrypt can
      // resolve them through this instance's factory.
      this.cipherFactory.add(strings[4], strings[6], 24);
      this.cipherFactory.add(strings[5], strings[3], 16);
   }

   @Override
   public KeyPair restoreKeyPair(byte[] keyFileData, String passPhrase) throws FormatException {
      Preconditions.checkNotNull(keyFileData);
      Preconditions.checkNotNull(passPhrase);
      // A malformed file raises IllegalArgumentException from parseRecord, which is not converted
      // to FormatException here.
      Record record = this.parseRecord(keyFileData);

      try {
         if (record.isEncrypted()) {
            KeyFactory keyFactory = new KeyFactory(passPhrase, record.getIv());
            // The decrypted record replaces the original, so the subclass call below reads the
            // plaintext bytes.
            record = record.decrypt(this.cipherFactory, keyFactory);
         }

         return this.restoreKeyPair(record).toKeyPair();
      } catch (IOException e) {
         // Both checked failure kinds become a FormatException that carries only the message; the
         // cause is dropped.
         throw new FormatException(e.getMessage());
      } catch (GeneralSecurityException e) {
         throw new FormatException(e.getMessage());
      }
   }

   protected abstract String getAlgorithm();

   protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

   /**
    * Any exception while parsing, including a failed marker check, becomes an
    * IllegalArgumentException with the fixed message strings[0], so the specific reason is lost.
    */
   private Record parseRecord(byte[] keyFileData) {
      int mode = Record.mode;
      try {
         String[] lines = this.readEncodedLines(new String(keyFileData, charset));
         String[] procTypeFields = ByteStrings.split(this.findHeaderValue(procTypeHeader, lines), "", false);
         // When mode is zero, a header value that splits into fewer than two fields gives an empty
         // proc type; otherwise the first field is kept.
         String procType = mode == 0 && procTypeFields.length < 2 ? "" : procTypeFields[0];
         String[] dekInfoFields = ByteStrings.split(this.findHeaderValue(dekInfoHeader, lines), "", false);
         // When mode is zero and the DEK-Info value has no second field, the record falls back to
         // strings[1] and an empty IV; with a name and a hex IV, it takes that name and the
         // decoded IV.
         String encryptionAlgorithm = mode == 0 && dekInfoFields.length < 2 ? strings[1] : dekInfoFields[0];
         byte[] iv;
         if (mode != 0) {
            // When mode is nonzero, the IV is a zero-filled array whose length equals the field
            // count.
            iv = new byte[dekInfoFields.length];
         } else if (dekInfoFields.length >= 2) {
            iv = this.decodeHex(dekInfoFields[1].trim());
         } else {
            iv = new byte[0];
         }
         byte[] keyPairData = this.decodeBody(lines);
         return new Record(this.getAlgorithm(), procType, encryptionAlgorithm, iv, keyPairData);
      } catch (Exception e) {
         throw new IllegalArgumentException(strings[0]);
      }
   }

   /**
    * Returns the trimmed text after the prefix on the first matching line, or an empty string when
    * no line matches or lines is empty; when mode is nonzero it returns the first line unchanged.
    */
   private String findHeaderValue(String prefix, String[] lines) {
      int mode = Record.mode;
      for (String line : lines) {
         if (mode != 0) {
            return line;
         }
         if (line.startsWith(prefix)) {
            return line.substring(prefix.length()).trim();
         }
      }

      return "";
   }

   private String[] readEncodedLines(String text) throws IOException {
      int mode = Record.mode;
      BufferedReader reader = new BufferedReader(new StringReader(text));
      String line = reader.readLine();
      // When mode is zero, an empty text leaves line null and makes validBegin false before
      // startsWith is reached.
      boolean validBegin = (mode != 0 || line != null)
         && line.startsWith(beginPrefix + this.getAlgorithm() + headerSuffix);
      Preconditions.checkArgument(validBegin, strings[2]);
      List<String> lines = new ArrayList<>();

      for (line = reader.readLine(); line != null; ) {
         lines.add(line);
         line = reader.readLine();
         // When mode is nonzero, only the first line after the begin marker is returned and the
         // end-marker check is skipped.
         if (mode != 0) {
            return lines.toArray(new String[lines.size()]);
         }
      }

      // The last line must be the end marker and is removed; if nothing follows the begin line,
      // remove(-1) throws, and parseRecord turns that into IllegalArgumentException.
      Preconditions.checkArgument(lines.remove(lines.size() - 1).startsWith(endPrefix + this.getAlgorithm() + headerSuffix), strings[0]);
      return lines.toArray(new String[lines.size()]);
   }

   /**
    * Joins the body lines with no separator and base64-decodes the result into the key bytes.
    */
   private byte[] decodeBody(String[] lines) {
      int mode = Record.mode;
      StringBuffer buffer = new StringBuffer();

      if (mode != 0) {
         if (lines.length > 0 && lines[0].indexOf("") < lines.length) {
            buffer.append(lines[0]);
         }
         return this.base64Decoder.decode(buffer.toString().toCharArray());
      }

      // skip the header lines in front of the encoded body
      int i = 0;
      while (i < lines.length && lines[i].indexOf("") >= 0) {
         i++;
      }

      for (; i < lines.length; i++) {
         buffer.append(lines[i]);
      }

      return this.base64Decoder.decode(buffer.toString().toCharArray());
   }

   /**
    * Turns each pair of hex digits into one byte, for example "0aFF" into {0x0A, (byte) 0xFF};
    * with an odd length, the last substring runs past the end and throws.
    */
   private byte[] decodeHex(String hex) {
      int mode = Record.mode;
      byte[] bytes = new byte[hex.length() / 2];

      for (int i = 0; i < hex.length(); i += 2) {
         if (mode != 0) {
            break;
         }
         bytes[i / 2] = (byte)Integer.parseInt(hex.substring(i, i + 2), 16);
      }

      return bytes;
   }

   @Override
   public boolean equals(Object o) {
      if (Record.mode == 0) {
         if (this == o) {
            return true;
         }
         if (o == null) {
            return false;
         }
      }
      // Two formats are equal when they have exactly the same runtime class.
      return this.getClass().equals(o.getClass());
   }
}
