/*
 * Builds one Argument per command-line string and passes each request, in array order, to the
 * handler its class selects. Named and flag requests share one cursor over the arguments, while
 * option requests scan the whole list for entries not yet taken, so earlier requests decide what
 * later ones can see. A ValidationException from a validator stops the loop and leaves later
 * requests as they were.
 */
package com.elrorio.util.cli.options;

import com.elrorio.util.ListCursor;
import com.elrorio.util.check.NameLookupValidator;
import com.elrorio.util.check.NameMatchValidator;
import com.elrorio.util.check.NameRequest;
import com.elrorio.util.check.NamedEntry;
import com.elrorio.util.check.Request;
import com.elrorio.util.check.ValidationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the arguments to each request in turn: named values first (NameLookupValidator), flags
 * (NameMatchValidator), then the option requests take the pairs that are left.
 */
public class RequestParser {

    /**
     * Shared instance; parse keeps no fields, so one instance serves every call.
     */
    private static final RequestParser INSTANCE = new RequestParser();

    public static RequestParser getInstance() {
        return INSTANCE;
    }

    public void parse(String[] args, Request[] requests) throws ValidationException {
        List<NamedEntry> entries = new ArrayList<>();
        for (String arg : args) {
            entries.add(new Argument(arg));
        }
        // The same cursor object goes to every validator during this call.
        ListCursor<NamedEntry> cursor = new ListCursor<>(entries);
        for (Request request : requests) {
            // Clears any value left from a previous parse, so a reused request starts unset.
            request.deactivate();
            if (request instanceof NameRequest) {
                new NameLookupValidator().validate(request, cursor);
            } else if (request instanceof OptionRequest) {
                takePair((OptionRequest) request, entries);
            } else {
                new NameMatchValidator().validate(request, cursor);
            }
        }
    }

    /**
     * Pairs the first two untaken entries, in list order, as name then value and marks both taken.
     * With fewer than two free entries the request stays unset. Example: args a, b, c with a
     * already taken give the pair (b, c).
     */
    private static void takePair(OptionRequest request, List<NamedEntry> entries) {
        NamedEntry name = null;
        for (NamedEntry entry : entries) {
            if (entry.isActive()) continue;
            if (name == null) {
                name = entry;
            } else {
                request.assign(name.getName(), entry.getName());
                name.release();
                entry.release();
                return;
            }
        }
    }

    // One command-line argument; released once a request has taken it.
    private static class Argument implements NamedEntry {

        private final String text;
        private boolean taken;

        Argument(String text) {
            this.text = text;
        }

        @Override
        public String getName() {
            return text;
        }

        /**
         * Reports whether the entry is taken, which takePair reads to skip it.
         */
        @Override
        public boolean isActive() {
            return taken;
        }

        @Override
        public void release() {
            taken = true;
        }

    }

}
