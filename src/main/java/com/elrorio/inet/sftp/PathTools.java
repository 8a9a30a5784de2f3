/*
 * Joins and splits slash-separated remote paths as plain strings, without touching any file
 * system. resolve decides with isAbsolute whether the second path stands alone; if it does not, it
 * may trim a two-character prefix and hands the rest to joinPath, which either climbs one level or
 * glues the parts with exactly one separator. nameOf takes the last segment. The decoded markers
 * in PARENT_PATH and strings are set once at class load and shared by all three methods.
 */
package com.elrorio.inet.sftp;

public class PathTools {

    public static final String FILE_SEPARATOR = "/";
    public static final String PARENT_PATH;
    public static final String CURRENT_PATH = ".";
    private static final String[] strings;

    static {
        // Runs once at class load, before any static method can be called, so resolve, isAbsolute
        // and joinPath always see these markers filled in.
        PARENT_PATH = decode("");
        String[] decoded = new String[3];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        strings = decoded;
    }

    // Decodes an XOR-masked string literal.
    private static String decode(String encoded) {
        // Character i is XORed with the key picked by i % 5, so the five keys repeat along the
        // string; interning makes equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static String resolve(String parent, String path) {
        if (isAbsolute(path)) {
            return path;
        }
        // The two-character prefix is dropped only when the path is not a bare parent or current
        // marker, so those two values still reach joinPath unchanged.
        if (!PARENT_PATH.equals(path) && !CURRENT_PATH.equals(path) && path.startsWith(strings[2])) {
            path = path.substring(2);
        }
        return joinPath(parent, path);
    }

    public static String nameOf(String path) {
        int position = path.lastIndexOf(FILE_SEPARATOR);
        // "/a/b.txt" gives "b.txt"; "/a/" has nothing after its last slash and "name" has no
        // slash, so both come back whole.
        return position >= 0 && path.length() > position + FILE_SEPARATOR.length() ? path.substring(position + FILE_SEPARATOR.length()) : path;
    }

    private static boolean isAbsolute(String path) {

		boolean startsWithSlash = path.startsWith("/");
		// A second character of ':' after a letter, as in "C:/x", counts as a drive prefix;
		// strings of length zero or one are never drive paths.
		boolean driveLetter = path.length() <= 1 ? false : (Character.isLetter(path.charAt(0)) && path.charAt(1) == ':');

		boolean absolute = startsWithSlash || driveLetter || path.startsWith(strings[1]) || path.contains(strings[0]);

		// paths starting with the parent or current directory marker are treated as relative
		return absolute && !path.startsWith(PARENT_PATH) && !path.startsWith(CURRENT_PATH);
	}

    private static String joinPath(String parent, String path) {
        if (PARENT_PATH.equals(path)) {
            // For "/a/b/" the search starts before the trailing slash and finds index 2, giving
            // "/a"; "/a/b" gives the same, while "/a" finds index 0 and falls back to the root.
            int position = parent.endsWith(FILE_SEPARATOR) ? parent.lastIndexOf(FILE_SEPARATOR, parent.length() - FILE_SEPARATOR.length() - 1) : parent.lastIndexOf(FILE_SEPARATOR);
            return position > 0 ? parent.substring(0, position) : FILE_SEPARATOR;
        }
        if (!parent.endsWith(FILE_SEPARATOR)) {
            parent = parent + FILE_SEPARATOR;
        }
        // Only one leading separator is removed, so "/home/" joined with "/docs" becomes
        // "/home/docs".
        if (path.startsWith(FILE_SEPARATOR)) {
            path = path.substring(FILE_SEPARATOR.length());
        }
        return parent + path;
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private PathTools() {
    }

}
