/*
 * Predicate on names; ACCEPT_ALL is one shared instance that accepts everything.
 */
package com.elrorio.util.filter;

public interface NameFilter {
    public static final NameFilter ACCEPT_ALL = new AcceptAllFilter();

    boolean accepts(String name);
}
