package com.elrorio.util;

/**
 * Stand-in for the maker's licence validation, which cannot be had: it always refuses.
 * Ftps and Scp check it when constructed, so neither can be constructed.
 */
public class LicenseChecker {

    private static final String MESSAGE = "No licence: the licence check is a stand-in that always refuses.";

    /**
     * This always returns false, and both message getters return the same text.
     */
    public boolean isValid() {
        return false;
    }

    public String getMessage() {
        return MESSAGE;
    }

    public String getErrorMessage() {
        return MESSAGE;
    }
}
