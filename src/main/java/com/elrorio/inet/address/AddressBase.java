/*
 * Abstract base for the address value types, holding one static counter shared by every subclass.
 */
package com.elrorio.inet.address;

public abstract class AddressBase {

    public static int callCount;

    public AddressBase() {
        super();
    }

}
