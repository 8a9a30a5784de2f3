/*
 * Holds one line of an MVS listing split into ten text fields plus the raw line, and turns it into
 * an `FtpFile` through `asFile`, which keeps only the data set name, the block size and the raw
 * line. `toString` pairs each field with a label from a static table that is built once when the
 * class loads. Each label is produced by `decodeChars`, which rewrites a char array in place.
 */
package com.elrorio.inet.ftp;

public class MvsParser$MvsFileRecord {
    public final String line;
    public final String volume;
    public final String unit;
    public final String referred;
    public final String ext;
    public final String used;
    public final String recfm;
    public final String lrecl;
    public final String blksize;
    public final String dsorg;
    public final String dsname;

    public MvsParser$MvsFileRecord(String line, String volume, String unit, String referred, String ext, String used, String recfm, String lrecl, String blksize, String dsorg, String dsname) {
        this.line = line;
        this.volume = volume;
        this.unit = unit;
        this.referred = referred;
        this.ext = ext;
        this.used = used;
        this.recfm = recfm;
        this.lrecl = lrecl;
        this.blksize = blksize;
        this.dsorg = dsorg;
        this.dsname = dsname;
    }

    /**
     * The data set name and the numeric block size are the only parsed fields that reach the file;
     * the other text arguments are empty, both flags are false, the int is 0, and the raw line
     * goes last.
     */
    public FtpFile asFile() {
        return new FtpFile(dsname, getBlockSize(), "", "", "", "", "", false, false, "", 0, line);
    }

    public String toString() {
        // Labels are picked by index, not in array order (4, 2, 7, 5, 0, 1, 6, 3, 9, 8), so
        // reordering the array changes which label precedes which field; every value is followed
        // by a quote and the result ends with a closing brace.
        return new StringBuilder().append(labels[4]).append(volume).append('\'').append(labels[2]).append(unit).append('\'').append(labels[7]).append(referred).append('\'').append(labels[5]).append(ext).append('\'').append(labels[0]).append(used).append('\'').append(labels[1]).append(recfm).append('\'').append(labels[6]).append(lrecl).append('\'').append(labels[3]).append(blksize).append('\'').append(labels[9]).append(dsorg).append('\'').append(labels[8]).append(dsname).append('\'').append('}').toString();
    }

    /**
     * A block size that is not a plain long, or is empty or null, gives 0 instead of failing the
     * listing; for example "6160" gives 6160 and "VB" gives 0.
     */
    private long getBlockSize() {
        try {
            return Long.parseLong(blksize);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static final String[] labels;

    static {
        // There are ten entries, one for each field `toString` prints, and every entry is built
        // before any instance can call `toString`.
        labels = new String[] {
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
            decodeChars(stringToChars("")),
        };
    }

        private static char[] stringToChars(String s) {
            char[] array = s.toCharArray();
            return array;
        }
    
        /**
         * Each char is XORed with one of five values chosen by its index mod 5, so position 5
         * reuses the value of position 0; the array passed in is changed and then interned as a
         * string.
         */
        private static String decodeChars(char[] array) {
            for (int i = 0, _length = array.length; i < _length; i++) {
                switch (i % 5) {
                    case 0: array[i] = (char) (array[i] ^  1); break;
                    case 1: array[i] = (char) (array[i] ^ 93); break;
                    case 2: array[i] = (char) (array[i] ^ 21); break;
                    case 3: array[i] = (char) (array[i] ^ 46); break;
                    default: array[i] = (char) (array[i] ^ 78);
                }
            }
            return new String(array).intern();
        }
    
}
