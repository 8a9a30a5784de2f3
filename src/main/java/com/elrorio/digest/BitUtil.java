/*
 * Rotates an int's bits to the left by delegating to Integer.rotateLeft.
 */
package com.elrorio.digest;

class BitUtil {

    static int rotateLeft(int value, int distance) {
        return Integer.rotateLeft(value, distance);
    }
}
