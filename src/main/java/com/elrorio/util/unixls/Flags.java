package com.elrorio.util.unixls;

// Holds the listing format's opaque switch; it stays false.
class Flags {

    /**
     * It is not final, so any class in this package may assign it.
     */
    static boolean inverted;

}
