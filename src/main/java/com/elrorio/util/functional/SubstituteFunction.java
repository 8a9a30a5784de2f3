package com.elrorio.util.functional;

import com.elrorio.util.Preconditions;

import java.util.regex.Matcher;

/**
 * Fills a fixed template: each match of pattern in text becomes the argument. quoteReplacement
 * makes $ and \ literal, so template "Hi NAME" with pattern "NAME" and argument "$5" gives "Hi
 * $5".
 */
public class SubstituteFunction extends Function<String, String> {


    private String text;
    private String pattern;

    public SubstituteFunction(String text, String pattern) {

        Preconditions.checkNotNull(text);

        this.text = text;

        Preconditions.checkNotNull(pattern);

        this.pattern = pattern;
    }

    @Override
    public String apply(String argument) {
        return text.replaceAll(pattern, Matcher.quoteReplacement(argument));
    }
}
