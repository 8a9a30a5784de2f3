/*
 * Combines ObjectWriter and ObjectReader for one type, so a single object both encodes and decodes
 * it.
 */
package com.elrorio.util.stream;

public interface Codec<T>
    extends ObjectWriter<T>, ObjectReader<T> {

}
