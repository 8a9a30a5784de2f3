/*
 * Builds a static catalog of client key exchange entries and fills a
 * ComponentClientKeyExchangeFactory with them in set orders. Two entries use fixed Diffie-Hellman
 * groups, and two use group exchange with a hash algorithm and provider name taken from STRINGS.
 * Every factory filled here shares these same exchange instances.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ComponentClientKeyExchangeFactory.Entry;

public class ClientKeyExchanges {

  /**
   * Indices are tied to the entries below: 1, 4, 5 and 6 are entry names, 0 and 2 are hash
   * algorithms, and 3 is the provider name passed to both group exchanges.
   */
  private static final String[] STRINGS = {
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode(""),
    decode("")
  };

  public static final Entry DH_GROUP1 = new Entry(STRINGS[5], DiffieHellmanClientKeyExchange.group1());
  public static final Entry DH_GROUP14 = new Entry(STRINGS[6], DiffieHellmanClientKeyExchange.group14());
  public static final Entry DH_GROUP_SHA1 = new Entry(STRINGS[1], DiffieHellmanGroupClientKeyExchange.defaultExchange(STRINGS[2], STRINGS[3]));
  public static final Entry DH_GROUP_SHA256 = new Entry(STRINGS[4], DiffieHellmanGroupClientKeyExchange.defaultExchange(STRINGS[0], STRINGS[3]));
  public static final Entry[] ALL = {
    DH_GROUP1,
    DH_GROUP14,
    DH_GROUP_SHA1,
    DH_GROUP_SHA256
  };

  public static ComponentClientKeyExchangeFactory initRequired(ComponentClientKeyExchangeFactory factory) {
    return factory.set(DH_GROUP1, DH_GROUP14);
  }

  public static ComponentClientKeyExchangeFactory initOptional(ComponentClientKeyExchangeFactory factory) {
    return factory.set(DH_GROUP_SHA1, DH_GROUP_SHA256);
  }

  public static ComponentClientKeyExchangeFactory initAll(ComponentClientKeyExchangeFactory factory) {
    // Required entries go in first, so a fresh factory lists group1, group14, then the two group
    // exchanges.
    return initOptional(initRequired(factory));
  }

  /**
   * Lists group exchange before the fixed groups, but only on a fresh factory, because
   * LinkedHashMap keeps a name's first insertion position when it is put again.
   */
  public static ComponentClientKeyExchangeFactory initAllClient(ComponentClientKeyExchangeFactory factory) {
    return factory.set(DH_GROUP_SHA256, DH_GROUP_SHA1, DH_GROUP14, DH_GROUP1);
  }

  // Decodes an XOR-masked string literal.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 116;
          break;
        case 1:
          key = 97;
          break;
        case 2:
          key = 24;
          break;
        case 3:
          key = 74;
          break;
        default:
          key = 69;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private ClientKeyExchanges() {
  }
}
