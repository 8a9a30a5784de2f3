/*
 * Lists MAC names and builds a keyed Mac for a named MAC and direction from a KeyFactory.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.List;

public interface MacFactory {

    List<String> macs();

    Mac clientToServerMacFor(String mac, KeyFactory keyFactory) throws Exception;

    Mac serverToClientMacFor(String mac, KeyFactory keyFactory) throws Exception;
}
