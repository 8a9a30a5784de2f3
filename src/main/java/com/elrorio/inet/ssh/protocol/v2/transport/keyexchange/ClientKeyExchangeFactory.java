/*
 * Lists the offered key exchange names and returns the ClientKeyExchange for a given name.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import java.util.List;

public interface ClientKeyExchangeFactory {

    List<String> keyExchanges();

    ClientKeyExchange keyExchangeFor(String name);
}
