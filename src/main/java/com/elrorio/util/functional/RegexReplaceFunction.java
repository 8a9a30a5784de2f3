package com.elrorio.util.functional;

import com.elrorio.util.Preconditions;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Replaces every regex match in its input with a fixed replacement via String.replaceAll. The
 * constructor demands a non-empty pattern and a non-null replacement, and compiles the pattern
 * once so bad syntax fails at construction. fromMap chains one replacer per map entry onto an
 * identity function.
 */
public class RegexReplaceFunction extends Function<String, String> {


    private String pattern;
    private String replacement;

    public static Function<String, String> fromMap(Map<String, String> replacements) {

        boolean flag = Function.flag;

        Function<String, String> function = IdentityFunction.create();

        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            // Rules run in the map's iteration order. For example, {a→b, b→c} turns "a" into "c"
            // only if the a rule comes first.
            Function<String, String> next = function.andThen(new RegexReplaceFunction(entry.getKey(), entry.getValue()));
            if (flag) {
                // With Function.flag true, only the first entry is applied.
                return next;
            }
            function = next;
        }

        return function;
    }

    public RegexReplaceFunction(String pattern, String replacement) {

        Preconditions.checkNotEmpty(pattern);

        validatePattern(pattern);

        this.pattern = pattern;

        Preconditions.checkNotNull(replacement);

        this.replacement = replacement;
    }

    @Override
    public String apply(String argument) {
        // In replacement, $ and \ are special, for example $1 inserts group 1.
        return argument.replaceAll(pattern, replacement);
    }

    private void validatePattern(String pattern) {
        // The result is discarded; a PatternSyntaxException here aborts construction.
        Pattern.compile(pattern);
    }
}
