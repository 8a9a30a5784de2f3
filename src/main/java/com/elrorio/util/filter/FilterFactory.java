/*
 * Contract for turning a filter expression string into a NameFilter, with failures reported as
 * FilterException.
 */
package com.elrorio.util.filter;

public interface FilterFactory {
    NameFilter createFilter(String filter) throws FilterException;
}
