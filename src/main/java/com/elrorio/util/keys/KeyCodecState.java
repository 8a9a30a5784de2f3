package com.elrorio.util.keys;

// Holds the key codecs' shared opaque switch; it stays 0.
class KeyCodecState {

    /**
     * Not final, so any class in the package can change it.
     */
    static int mode;

}
