package com.elrorio.inet.util;

/**
 * What a {@link Connection} connects with (the interface has no callers; no members are known).
 */
public interface Connector {
}
