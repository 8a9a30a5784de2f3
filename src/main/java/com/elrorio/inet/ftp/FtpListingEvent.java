/*
 * Carries a listing as a raw Enumeration in a public field; accept passes the event to the
 * listener's listing method.
 */
package com.elrorio.inet.ftp;

import java.util.Enumeration;

public class FtpListingEvent extends FtpEvent {
    public final Enumeration listing;

    public FtpListingEvent(Object source, Enumeration listing) {
        super(source);
        this.listing = listing;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.listing(this);
    }
}
