/*
 * Reads the RSA variant of the key file. The base class handles markers, headers and decryption;
 * this class reads the plaintext bytes in sequence and keeps the modulus, public exponent and
 * private exponent as RSA key specs.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends OpenSSHFormat {
   /**
    * Name returned by getAlgorithm, used both in the begin and end markers and as the KeyPairSpec
    * algorithm.
    */
   private static final String algorithm = decodeString("");

   // Reverses the XOR encoding of the string constant.
   private static String decodeString(String encoded) {
      // Same cycle as the base class routine but with different key values, so constants encoded
      // for one class do not decode correctly in the other.
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 83;
               break;
            case 1:
               key = 22;
               break;
            case 2:
               key = 86;
               break;
            case 3:
               key = 4;
               break;
            default:
               key = 21;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   @Override
   protected String getAlgorithm() {
      return algorithm;
   }

   @Override
   protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
      int mode = Record.mode;
      DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
      // The leading byte, the length and the first integer are read and discarded; each later
      // integer follows one skipped byte.
      reader.readByte();
      reader.readLength();
      reader.readByte();
      reader.readBigInteger();
      reader.readByte();
      BigInteger modulus = reader.readBigInteger();
      reader.readByte();
      BigInteger publicExponent = reader.readBigInteger();
      reader.readByte();
      BigInteger privateExponent = reader.readBigInteger();
      // Both specs share the same modulus, and any bytes after the private exponent are left
      // unread.
      KeyPairSpec spec = new KeyPairSpec(
         algorithm,
         new RSAPublicKeySpec(modulus, publicExponent),
         new RSAPrivateKeySpec(modulus, privateExponent)
      );
      // When Message.mode is nonzero, each call sets Record.mode one above the value read at
      // entry, which changes the mode branches in OpenSSHFormat and Record for later parses.
      if (Message.mode != 0) {
         mode++;
         Record.mode = mode;
      }
      return spec;
   }
}
