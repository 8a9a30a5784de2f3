/*
 * Single factory method that opens and returns a connection of type C, or throws IOException.
 */
package com.elrorio.util.address.channel;

import java.io.IOException;

public interface Connector<C> {

    C connect() throws IOException;

}
