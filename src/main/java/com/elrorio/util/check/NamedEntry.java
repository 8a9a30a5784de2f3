/*
 * Contract for one argument: its text, whether it is active, and releasing it.
 */
package com.elrorio.util.check;

public interface NamedEntry {

    String getName();

    boolean isActive();

    void release();

}
