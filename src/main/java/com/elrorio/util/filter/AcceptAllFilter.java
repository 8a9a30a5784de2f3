/*
 * Name filter whose accepts method returns true for every name it is given.
 */
package com.elrorio.util.filter;

final class AcceptAllFilter implements NameFilter {

    @Override
    public boolean accepts(String name) {
        return true;
    }
}
