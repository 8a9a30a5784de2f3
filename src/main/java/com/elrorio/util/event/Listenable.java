/*
 * Empty generic interface with type parameter L and no methods.
 */
package com.elrorio.util.event;

public interface Listenable<L> {

}
