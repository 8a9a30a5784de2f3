package com.elrorio.util.filter;

import java.util.regex.Pattern;

public class PatternFilterFactory implements FilterFactory {

    private int flags;

    /**
     * Create PatternFilterFactor with the specified Pattern flags. Any filters created by this factory will use these
     * flags.
     *
     * @param flags pattern flags
     */
    public PatternFilterFactory(int flags) {
        this.flags = flags;
    }

    /**
     * Create a pattern filter factory with no flags. To make any created filters case-insensitive, see {@link
     * #caseInsensitive()}.
     */
    public PatternFilterFactory() {
        this(0);
    }

    @Override
    public NameFilter createFilter(String filter) throws FilterException {
        try {
            return new PatternFilter(Pattern.compile(filter, flags));
        } catch (Exception e) {
            throw new FilterException(e);
        }
    }

    /**
     * Make all filters created by this factory case-insensitive. If this method has been called, the returned pattern
     * filters will be constructed with <code>Pattern.CASE_INSENSITIVE</code> only, replacing any existing flags.
     *
     * @return PatternFilterFactory which will produce case-insensitive pattern filters.
     */
    public PatternFilterFactory caseInsensitive() {
        flags = Pattern.CASE_INSENSITIVE;
        return this;
    }
}
