/*
 * Supplies a key for a named algorithm and size, and an IV of a given size.
 */
package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;

public interface IKeyFactory {

    Key createKey(String algorithm, int size);

    byte[] createIv(int size);
}
