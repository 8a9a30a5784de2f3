/*
 * Enum of three values, with ordinals in the order INITIAL, RUNNING, DISPOSED.
 */
package com.elrorio.util.lifecycle;

public enum ServiceState {
    INITIAL, RUNNING, DISPOSED
}
