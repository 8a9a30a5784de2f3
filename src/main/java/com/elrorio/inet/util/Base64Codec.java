/*
 * Converts bytes to characters in groups of three bytes to four characters, and back again. encode
 * looks each 6-bit value up in the static alphabet, uses entry 64 for missing trailing bytes, and
 * inserts CR LF whenever a line reaches lineLength characters. decode skips every character that
 * decodeTable maps to -1 and unpacks 6 bits from each remaining one. Both tables are filled once
 * in the static initializer, so an instance holds only lineLength.
 */
package com.elrorio.inet.util;

public class Base64Codec
        implements BinaryTextCodec {
    private static final String encodedStrings[];

    @Override
    public char[] encode(byte data[]) {
        // Each 3-byte group gives 4 characters plus at most a 2-character break, so 6 per group is
        // an upper bound; 5 bytes reserve 12 slots, of which 8 are used before the trim below.
        char buffer[] = new char[((data.length + 2) / 3) * 6];
        int lineChars = 0;
        int outIndex = 0;
        for (int inIndex = 0; inIndex < data.length; inIndex += 3) {
            int bits = (data[inIndex] & 0xff) << 8;
            boolean hasSecond = false;
            if (inIndex + 1 < data.length) {
                bits |= data[inIndex + 1] & 0xff;
                hasSecond = true;
            }
            bits <<= 8;
            boolean hasThird = false;
            if (inIndex + 2 < data.length) {
                bits |= data[inIndex + 2] & 0xff;
                hasThird = true;
            }
            // Characters are filled from last to first, taking the low 6 bits before each shift; a
            // missing third or second byte selects the padding entry 64 instead.
            buffer[outIndex + 3] = alphabet[hasThird ? bits & 0x3f : 64];
            bits >>= 6;
            buffer[outIndex + 2] = alphabet[hasSecond ? bits & 0x3f : 64];
            bits >>= 6;
            buffer[outIndex + 1] = alphabet[bits & 0x3f];
            bits >>= 6;
            buffer[outIndex] = alphabet[bits & 0x3f];
            lineChars += 4;
            // Only an exact match breaks the line, so a lineLength that is not a positive multiple
            // of 4 never breaks; input ending exactly on a boundary keeps a trailing CR LF.
            if (lineChars == lineLength) {
                buffer[outIndex + 4] = '\r';
                buffer[outIndex + 5] = '\n';
                outIndex += 2;
                lineChars = 0;
            }
            outIndex += 4;
        }

        char result[] = new char[outIndex];
        System.arraycopy(buffer, 0, result, 0, outIndex);
        return result;
    }

    @Override
    public byte[] decode(char chars[]) {
        int validCount = chars.length;
        for (int index = 0; index < chars.length; ) {
            // Counts the characters the second pass will use: anything above 255 or mapped to -1,
            // such as CR, LF or '=', is left out.
            if (chars[index] > '\377' || decodeTable[chars[index]] < 0)
                validCount--;
            index++;
        }

        // Every 4 valid characters give 3 bytes, a leftover 3 gives 2 and a leftover 2 gives 1,
        // while a lone leftover gives none; 6 valid characters thus yield 4 bytes.
        int outLength = (validCount / 4) * 3;
        if (validCount % 4 == 3)
            outLength += 2;
        if (validCount % 4 == 2)
            outLength++;
        byte result[] = new byte[outLength];
        int outIndex = 0;
        int accumulator = 0;
        int bitCount = 0;
        for (int index = 0; index < chars.length; ) {
            int value = chars[index] <= 255 ? decodeTable[chars[index]] : -1;
            if (value >= 0) {
                accumulator <<= 6;
                bitCount += 6;
                accumulator |= value;
                // Once 8 or more bits are pending, the top 8 are emitted and bitCount drops below
                // 8, so bits pushed past the top of the int are never needed.
                if (bitCount >= 8) {
                    bitCount -= 8;
                    result[outIndex++] = (byte) (accumulator >> bitCount & 0xff);
                }
            }
            index++;
        }

        if (outIndex != result.length)
            throw new Error((new StringBuilder()).append(encodedStrings[1]).append(outIndex).append(encodedStrings[0]).append(result.length).append("").toString());
        else
            return result;
    }

    public void setLineLength(int lineLength) {
        this.lineLength = lineLength;
    }

    public int getLineLength() {
        return lineLength;
    }

    public Base64Codec() {
        lineLength = 72;
    }

    /**
     * A one-character input is XORed with '4'; any other length comes back as its characters
     * unchanged.
     */
    private static char[] unscrambleToChars(String text) {
        char chars[] = text.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '4');
        return chars;
    }

    /**
     * XORs each character with a key that repeats every five positions, then interns the result.
     */
    private static String unscrambleToString(char chars[]) {
        int length = chars.length;
        for (int index = 0; length > index; index++) {
            char current = chars[index];
            char key;
            switch (index % 5) {
                case 0: // '\0'
                    key = 'i';
                    break;

                case 1: // '\001'
                    key = '5';
                    break;

                case 2: // '\002'
                    key = 'X';
                    break;

                case 3: // '\003'
                    key = '\030';
                    break;

                default:
                    key = '4';
                    break;
            }
            chars[index] = (char) (current ^ key);
        }

        return (new String(chars)).intern();
    }

    int lineLength;
    private static char alphabet[];
    private static byte decodeTable[];

    static {
        String strings[] = new String[2];
        strings[0] = unscrambleToString(unscrambleToChars(""));
        strings[1] = unscrambleToString(unscrambleToChars(""));
        encodedStrings = strings;
        // encode reads indexes 0 through 64, so this array needs at least 65 characters.
        alphabet = unscrambleToString(unscrambleToChars("")).toCharArray();
        decodeTable = new byte[256];
        for (int index = 0; index < 256; index++)
            decodeTable[index] = -1;

        // Maps 'A'–'Z' to 0–25, 'a'–'z' to 26–51 and '0'–'9' to 52–61, then '+' and '/' to 62 and
        // 63.
        for (int ch = 65; ch <= 90; ch++)
            decodeTable[ch] = (byte) (ch - 65);

        for (int ch = 97; ch <= 122; ch++)
            decodeTable[ch] = (byte) (ch - 97 + 26);

        for (int ch = 48; ch <= 57; ch++)
            decodeTable[ch] = (byte) ((ch - 48) + 52);

        decodeTable[43] = 62;
        decodeTable[47] = 63;
    }
}
