/*
 * Contract that checks one request against arguments through a cursor, throwing
 * ValidationException.
 */
package com.elrorio.util.check;

import com.elrorio.util.ListCursor;

public interface Validator {

    void validate(Request request, ListCursor<NamedEntry> entries) throws ValidationException;

}
