package com.elrorio.util.filter;

import com.elrorio.util.WildcardPattern;

/**
 * creates wildcard filters.
 */
public class GlobFilterFactory implements FilterFactory {

    /**
     * Creates wildcard filter
     *
     * @param filter filter expression
     * @return wildcard filter
     */
    @Override
    public NameFilter createFilter(String filter) throws FilterException {
        try {
            return new WildcardFilter(new WildcardPattern(filter));
        } catch (Exception e) {
            throw new FilterException(e);
        }
    }
}
