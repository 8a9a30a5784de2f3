package com.elrorio.util.chain;

/**
 * Empty type bounding a command's handler; State implements it.
 */
public interface Marker {
}
