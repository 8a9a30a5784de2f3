/*
 * Holds named client key exchanges in insertion order, reports their names for negotiation and
 * returns the exchange for a chosen name. set adds or replaces entries and returns the factory, so
 * calls can be chained. keyExchangeFor fails for any name that was never set.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.util.Preconditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComponentClientKeyExchangeFactory implements ClientKeyExchangeFactory {

  private static final String[] STRINGS = {
    decode(""),
    decode("")
  };

  /**
   * Keyed by Entry.name. Replacing a name keeps its original position, so keyExchanges() follows
   * the order in which names were first added.
   */
  private final Map<String, Entry> entries = new LinkedHashMap<>();

  public ComponentClientKeyExchangeFactory(Entry... entries) {
    set(entries);
  }

  /**
   * An empty call changes nothing. A null element fails on newEntry.name before later elements are
   * added, and earlier ones stay in place.
   */
  public ComponentClientKeyExchangeFactory set(Entry... newEntries) {
    for (Entry newEntry : newEntries) {
      entries.put(newEntry.name, newEntry);
    }
    return this;
  }

  @Override
  public List<String> keyExchanges() {
    // Returns a fresh list on each call, so callers may change it without touching the map.
    return new ArrayList<String>(entries.keySet());
  }

  @Override
  public ClientKeyExchange keyExchangeFor(String name) {
    return requireEntry(name).clientKeyExchange;
  }

  @Override
  public String toString() {
    return STRINGS[1] + entries + '}';
  }

  /**
   * Keys are never null because Entry rejects a null name. A null or unknown name therefore
   * reaches the exception, whose message ends with that name.
   */
  private Entry requireEntry(String name) {
    Entry entry = entries.get(name);
    if (entry == null) {
      throw new IllegalArgumentException(STRINGS[0] + name);
    }
    return entry;
  }

  // Decodes an XOR-masked string literal.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 64;
          break;
        case 1:
          key = 12;
          break;
        case 2:
          key = 20;
          break;
        case 3:
          key = 2;
          break;
        default:
          key = 41;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public static class Entry {

    private static final String[] STRINGS = {
      decode(""),
      decode("")
    };

    public final String name;
    public final ClientKeyExchange clientKeyExchange;

    /**
     * Both fields are checked non-null, so every entry in the map carries a name and an exchange.
     */
    public Entry(String name, ClientKeyExchange clientKeyExchange) {

      Preconditions.checkNotNull(name);
      this.name = name;
      Preconditions.checkNotNull(clientKeyExchange);
      this.clientKeyExchange = clientKeyExchange;

    }

    @Override
    public String toString() {
      return STRINGS[1] + name + '\''
        + STRINGS[0] + clientKeyExchange
        + '}';
    }

    // Decodes an XOR-masked string literal.
    private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int key;
        switch (i % 5) {
          case 0:
            key = 72;
            break;
          case 1:
            key = 82;
            break;
          case 2:
            key = 37;
            break;
          case 3:
            key = 50;
            break;
          default:
            key = 40;
            break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
    }
  }
}
