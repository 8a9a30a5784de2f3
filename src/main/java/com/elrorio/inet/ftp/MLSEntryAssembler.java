/*
 * Converts an MLSEntry to a single line of text and back. storeEntry writes each non-null standard
 * fact as name, equals sign and value, then any additional facts, then a space and the pathname.
 * restoreEntry splits at the first space, matches each fact name case-insensitively and sets the
 * value on a new MLSEntry; names it does not recognise go to the additional-fact map. Dates, types
 * and permissions each pass through a format/parse helper pair that shares the same patterns and
 * flag characters. All string constants are produced once, at class load, by decode.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.ByteStrings;
import com.elrorio.util.Preconditions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 *  A utility class which can be used (but not necessarily) to store/restore MLSEntry files in order
 *  to perform caching or any other activity related to the storing of FTP file descriptions.
 *
 */
public final class MLSEntryAssembler {

    /**
     * Fact names are written before each value by storeEntry and compared case-insensitively by
     * restoreEntry. The order they are declared in has no effect; storeEntry's statement order
     * sets the output order.
     */
    private static final String SIZE_FACT     = decode("");
    private static final String MODIFY_FACT   = decode("");
    private static final String CREATE_FACT   = decode("");
    private static final String TYPE_FACT     = decode("");
    private static final String UNIQUE_FACT   = decode("");
    private static final String PERM_FACT     = decode("");
    private static final String LANG_FACT     = decode("");
    private static final String MEDIA_FACT    = decode("");
    private static final String CHARSET_FACT  = decode("");

    /**
     * Single-letter permission flags. formatPermissions emits one for each allowed permission, in
     * this declaration order, and parsePermissions maps each back, ignoring any other character.
     */
    private static final char APPENDING_FLAG     = 'a';
    private static final char CREATION_FLAG      = 'c';
    private static final char DELETION_FLAG      = 'd';
    private static final char DIR_ENTERING_FLAG  = 'e';
    private static final char RENAMING_FLAG      = 'f';
    private static final char LISTING_FLAG       = 'l';
    private static final char DIR_CREATION_FLAG  = 'm';
    private static final char DIR_PURGING_FLAG   = 'p';
    private static final char READING_FLAG       = 'r';
    private static final char WRITING_FLAG       = 'w';

    private static final char SPACE_CHAR        = ' ';
    private static final char EQUALS_CHAR       = '=';
    private static final String EMPTY_STRING     = "";//$NON-NLS-1$

    // used for dates without a milliseconds part
    private static final String DATE_FORMAT_SECONDS = decode("");

    /**
     * parseDate tries this pattern first, and formatDate uses it whenever the time has a nonzero
     * millisecond part.
     */
    private static final String DATE_FORMAT_MILLIS = decode("");

    /**
     * Index 0 is the message for a malformed fact, type or date; index 1 is used when the line has
     * no space after a non-empty facts part.
     */
    private static final String[] messages = new String[] { decode(""), decode("") };

    /**
     *  Reverses the XOR scrambling applied to the string constants of this class.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each character is XORed with one of five keys chosen by i % 5; for example, i = 7 gives
        // 7 % 5 = 2 and key 20. Because XOR undoes itself, the same key cycle restores the text,
        // and interning makes equal constants share one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     *  Stores a MLSEntry into a string format and return the resulting string;
     */
    public String storeEntry(MLSEntry entry) {
        // A null entry is rejected before any output is built. Each optional fact below is written
        // only when non-null, so an absent fact is simply missing from the line.
        Preconditions.checkNotNull(entry);
        StringBuffer buf = new StringBuffer();
        if (entry.getSize() != null) {
            appendFact(SIZE_FACT, entry.getSize().toString(), buf);
        }

        if (entry.getLastModificationDate() != null) {
            appendFact(MODIFY_FACT, formatDate(entry.getLastModificationDate()), buf);
        }

        if (entry.getCreationDate() != null) {
            appendFact(CREATE_FACT, formatDate(entry.getCreationDate()), buf);
        }

        if (entry.getType() != null) {
            MLSEntry.Type type = entry.getType();
            // The type is written as OS name, '=' and type name when the OS name is non-empty, and
            // otherwise as the bare name; for example, OS name "unix" and name "slink" give
            // "unix=slink", which parseType later splits at the '='.
            appendFact(TYPE_FACT, new StringBuilder().append(type.getOsName().length() > 0 ? type.getOsName() + EQUALS_CHAR : EMPTY_STRING).append(type.getName()).toString(), buf);
        }
        if (entry.getUniqueId() != null) {
            appendFact(UNIQUE_FACT, entry.getUniqueId(), buf);
        }
        if (entry.getPermissions() != null) {
            MLSEntry.Permissions pe = entry.getPermissions();
            appendFact(PERM_FACT, formatPermissions(pe), buf);
        }

        if (entry.getLanguage() != null) {
            appendFact(LANG_FACT, entry.getLanguage(), buf);
        }
        if (entry.getMediaType() != null) {
            appendFact(MEDIA_FACT, entry.getMediaType(), buf);
        }
        if (entry.getCharset() != null) {
            appendFact(CHARSET_FACT, entry.getCharset(), buf);
        }

        // Additional facts follow the standard ones, in the map's key iteration order. The map
        // must be non-null, because appendAdditionalFacts iterates over it directly.
        appendAdditionalFacts(entry.getAdditionalFacts(), buf);

        // The space separates the facts from the pathname. restoreEntry splits at the first space,
        // so the pathname may contain spaces but no fact may.
        buf.append(SPACE_CHAR);
        buf.append(entry.getPathname());

        return buf.toString();
    }

    private void appendFact(String factName, String factValue, StringBuffer buf) {
        buf.append(factName).append(EQUALS_CHAR).append(factValue).append(EMPTY_STRING);
    }

    private void appendAdditionalFacts(Map additionalFacts, StringBuffer buf) {
        // The map is raw, so every key and value is cast to String; a non-String entry throws
        // ClassCastException. Entries with a null value are skipped.
        Iterator it = additionalFacts.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            String factValue = (String) additionalFacts.get(key);
            if (factValue != null) {
                appendFact(key, factValue, buf);
            }
        }
    }

    /**
     *  Recreates a previously store MLSEntry object using the data contained in the source parameter.
     */
    public MLSEntry restoreEntry(String source) {
        MLSEntry entry;
        Preconditions.checkNotEmpty(source);
        int spaceIndex = source.indexOf(SPACE_CHAR);
        // spaceIndex must be greater than 0. A missing space (-1) and a leading space (0) both
        // fail, so at least one character of facts is required; for example, "x=1 a b" yields
        // facts "x=1" and pathname "a b".
        Preconditions.checkGreaterThan(spaceIndex, 0L, messages[1]);

        String factsString = source.substring(0, spaceIndex);
        String pathname = source.substring(spaceIndex + 1);

        entry = new MLSEntry(pathname);
        String facts[] = ByteStrings.split(factsString, EMPTY_STRING, false);
        for (int i = 0; i < facts.length; i ++) {
            String fact = facts[i];
            int equalsIndex = fact.indexOf(EQUALS_CHAR);
            // Every fact needs an '='. The name is the text before the first '=' and the value is
            // everything after it, so a value may itself contain '='.
            Preconditions.checkAtLeast(equalsIndex, 0L, messages[0]);
            String name = fact.substring(0, equalsIndex);
            String value = fact.substring(equalsIndex + 1);
            if (SIZE_FACT.equalsIgnoreCase(name)) {
                // new Long throws NumberFormatException for a non-numeric size.
                entry.setSize(new Long(value));
            } else if (MODIFY_FACT.equalsIgnoreCase(name)) {
                entry.setLastModificationDate(parseDate(value));
            } else if (CREATE_FACT.equalsIgnoreCase(name)) {
                entry.setCreationDate(parseDate(value));
            } else if (TYPE_FACT.equalsIgnoreCase(name)) {
                entry.setType(parseType(value));
            } else if (UNIQUE_FACT.equalsIgnoreCase(name)) {
                entry.setUniqueId(value);
            } else if (PERM_FACT.equalsIgnoreCase(name)) {
                // Lowercasing lets uppercase flags still match the lowercase flag constants.
                entry.setPermissions(parsePermissions(value.toLowerCase()));
            } else if (LANG_FACT.equalsIgnoreCase(name)) {
                entry.setLanguage(value);
            } else if (MEDIA_FACT.equalsIgnoreCase(name)) {
                entry.setMediaType(value);
            } else if (CHARSET_FACT.equalsIgnoreCase(name)) {
                entry.setCharset(value);
            } else {
                // Unrecognised names are kept as additional facts with their original case.
                entry.setAdditionalFact(name, value);
            }
        }

        return entry;
    }

    private String formatDate(Date date) {
        // The pattern depends on the millisecond remainder: a time of 1500 ms leaves 500 and uses
        // the millisecond pattern, while 2000 ms leaves 0 and uses the seconds pattern. A new
        // formatter is built on every call, so none is shared between threads.
        SimpleDateFormat timestampFormat = new SimpleDateFormat(date.getTime() % 1000 == 0 ? DATE_FORMAT_SECONDS : DATE_FORMAT_MILLIS);
        return timestampFormat.format(date);
    }

    private Date parseDate(String source) {
        Date result;
        try {
            // The millisecond pattern is tried first and the seconds pattern second. If both fail,
            // an IllegalArgumentException with messages[0] is thrown, and the ParseException is
            // not attached to it.
            SimpleDateFormat timestampFormat = new SimpleDateFormat(DATE_FORMAT_MILLIS);
            result = timestampFormat.parse(source);
        } catch (ParseException e) {
            try {
                SimpleDateFormat timestampFormat = new SimpleDateFormat(DATE_FORMAT_SECONDS);
                result = timestampFormat.parse(source);
            } catch (ParseException ee) {
                throw new IllegalArgumentException(messages[0]);
            }
        }
        return result;
    }

    private MLSEntry.Type parseType(String source) {
        // The four standard types are matched case-insensitively. Any other value must contain '='
        // or the precondition below fails, and it is split at the first '=' into the two parts of
        // a new Type.
        if (MLSEntry.Type.FILE.getName().equalsIgnoreCase(source)) {
            return MLSEntry.Type.FILE;
        } else if (MLSEntry.Type.CURRENT_DIRECTORY.getName().equalsIgnoreCase(source)) {
            return MLSEntry.Type.CURRENT_DIRECTORY;
        } else if (MLSEntry.Type.PARENT_DIRECTORY.getName().equalsIgnoreCase(source)) {
            return MLSEntry.Type.PARENT_DIRECTORY;
        } else if (MLSEntry.Type.DIRECTORY.getName().equalsIgnoreCase(source)) {
            return MLSEntry.Type.DIRECTORY;
        } else {
            int equalsIndex = source.indexOf(EQUALS_CHAR);
            Preconditions.checkAtLeast(equalsIndex, 0L, messages[0]);
            String factName = source.substring(0, equalsIndex);
            String factValue = source.substring(equalsIndex + 1);
            return new MLSEntry.Type(factName, factValue);
        }
    }

    /**
     * Builds the permission string from allowed flags only; if nothing is allowed, the result is
     * an empty string.
     */
    private String formatPermissions(MLSEntry.Permissions pe) {
        StringBuffer buf = new StringBuffer();

        if (pe.isFileAppendingAllowed()) {
            buf.append(APPENDING_FLAG);
        }
        if (pe.isFileCreationAllowed()) {
            buf.append(CREATION_FLAG);
        }
        if (pe.isDeletionAllowed()) {
            buf.append(DELETION_FLAG);
        }
        if (pe.isDirectoryEnteringAllowed()) {
            buf.append(DIR_ENTERING_FLAG);
        }
        if (pe.isRenamingAllowed()) {
            buf.append(RENAMING_FLAG);
        }
        if (pe.isListingAllowed()) {
            buf.append(LISTING_FLAG);
        }
        if (pe.isDirectoryCreationAllowed()) {
            buf.append(DIR_CREATION_FLAG);
        }
        if (pe.isDirectoryPurgingAllowed()) {
            buf.append(DIR_PURGING_FLAG);
        }
        if (pe.isFileReadingAllowed()) {
            buf.append(READING_FLAG);
        }
        if (pe.isFileWritingAllowed()) {
            buf.append(WRITING_FLAG);
        }

        return buf.toString();
    }

    private MLSEntry.Permissions parsePermissions(String source) {
        MLSEntry.Permissions pe = new MLSEntry.Permissions();
        // Repeating a flag just sets the same permission again, and characters that are not flags
        // are ignored.
        for (int i = 0, ie = source.length(); i < ie; i++) {
            char flag = source.charAt(i);
            if (APPENDING_FLAG == flag) {
                pe.setFileAppendingAllowed(true);
            } else if (CREATION_FLAG == flag) {
                pe.setFileCreationAllowed(true);
            } else if (DELETION_FLAG == flag) {
                pe.setDeletionAllowed(true);
            } else if (DIR_ENTERING_FLAG == flag) {
                pe.setDirectoryEnteringAllowed(true);
            } else if (RENAMING_FLAG == flag) {
                pe.setRenamingAllowed(true);
            } else if (LISTING_FLAG == flag) {
                pe.setListingAllowed(true);
            } else if (DIR_CREATION_FLAG == flag) {
                pe.setDirectoryCreationAllowed(true);
            } else if (DIR_PURGING_FLAG == flag) {
                pe.setDirectoryPurgingAllowed(true);
            } else if (READING_FLAG == flag) {
                pe.setFileReadingAllowed(true);
            } else if (WRITING_FLAG == flag) {
                pe.setFileWritingAllowed(true);
            }
        }

        return pe;
    }
}
