/*
 * Contract for a command-line option with a name, required flag, order value and parsing from a
 * token cursor.
 */
package com.elrorio.util.cli;

import com.elrorio.util.ListCursor;

public interface Option extends Comparable {

    String getName();

    boolean isRequired();

    int getOrder();

    String parse(ListCursor<Token> tokens);

}
