/*
 * Contract for a request that reports whether it is active and can be deactivated.
 */
package com.elrorio.util.check;

public interface Request {

    boolean isActive();

    void deactivate();

}
