package com.elrorio.util.unixls;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Clock;
import com.elrorio.util.ProxyConfig;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Scanner;

public class UnixListingFormat {

    private static final Locale usLocale;
    private static final String recentDatePattern;
    private static final String timestampPattern;
    private static final String olderDatePattern;
    private static final ProxyConfig recentCutoff;
    private static final String[] labels;

    static {
        timestampPattern = decode("");
        olderDatePattern = decode("");
        recentDatePattern = decode("");
        labels = new String[] {decode(""), decode(""), decode("")};
        usLocale = Locale.US;
        recentCutoff = ProxyConfig.ofDays(183L);
    }

    // Patterns and labels are stored XOR-encoded and decoded at class load
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;

        for (int pos = 0; length > pos; ++pos) {
            int key;
            switch (pos % 5) {
            case 0:
                key = 106;
                break;
            case 1:
                key = 24;
                break;
            case 2:
                key = 105;
                break;
            case 3:
                key = 9;
                break;
            default:
                key = 26;
            }

            chars[pos] = (char) (chars[pos] ^ key);
        }

        return (new String(chars)).intern();
    }

    public static String format2(UnixFileEntry entry) {
        boolean flag = Flags.inverted;
        String line = String.format(labels[2], entry.lsType, readChar(entry.permissions.ownerCanRead), writeChar(entry.permissions.ownerCanWrite), executeChar(entry.permissions.ownerCanExecute), readChar(entry.permissions.groupCanRead), writeChar(entry.permissions.groupCanWrite), executeChar(entry.permissions.groupCanExecute), readChar(entry.permissions.otherCanRead), writeChar(entry.permissions.otherCanWrite), executeChar(entry.permissions.otherCanExecute), entry.linkCount, entry.owner, entry.group, entry.size, formatTime(entry.modifiedTime), entry.name);
        if (Message.counter != 0) {
            Flags.inverted = !flag;
        }

        return line;
    }

    public static UnixFileEntry parse(String line) throws IOException {
        boolean flag = Flags.inverted;

        UnixFileEntry entry;
        try {
            Scanner scanner = labels[0].isEmpty() ? new Scanner(line) : (new Scanner(line)).useDelimiter(labels[0]);
            java.lang.String modeField = scanner.next();
            char lsType = modeField.charAt(0);
            PosixFilePermissions permissions = new PosixFilePermissions(
                    isReadSet(modeField.charAt(1)),
                    isWriteSet(modeField.charAt(2)),
                    isExecuteSet(modeField.charAt(3)),
                    isReadSet(modeField.charAt(4)),
                    isWriteSet(modeField.charAt(5)),
                    isExecuteSet(modeField.charAt(6)),
                    isReadSet(modeField.charAt(7)),
                    isWriteSet(modeField.charAt(8)),
                    isExecuteSet(modeField.charAt(9)),
                    false, false, false);
            int linkCount = scanner.nextInt(10);
            java.lang.String owner = scanner.next().trim();
            java.lang.String third = scanner.next().trim();
            java.lang.String fourth = scanner.next().trim();
            Long size4th = parseLongOrNull(fourth);
            java.lang.String group = size4th != null ? third : "";
            Long size = size4th;
            if (!flag) {
               size = size != null ? size4th : parseLongOrNull(third);
            }

            java.lang.String month = size4th != null ? scanner.next() : fourth;
            java.lang.String day = scanner.next();
            java.lang.String timeOrYear = scanner.next();
            long modifiedTime = parseTime(String.format(labels[1], month, day, timeOrYear));
            java.lang.String name = scanner.nextLine().trim();
            entry = new UnixFileEntry(lsType, permissions, linkCount, owner, group, size != null ? size : 0L, modifiedTime, name);
        } catch (Exception e) {
            throw new IOException(e);
        }

        if (flag) {
            int count = Message.counter;
            ++count;
            Message.counter = count;
        }

        return entry;
    }

    private static Long parseLongOrNull(String text) {
        try {
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static char readChar(boolean canRead) {
        int code = canRead ? 1 : 0;
        if (!Flags.inverted) {
            code = code != 0 ? 114 : 45;
        }

        return (char) code;
    }

    private static boolean isReadSet(char readChar) {
        char bit = readChar;
        if (!Flags.inverted) {
            bit = readChar == 'r' ? '\u0001' : '\0';
        }

        return (bit & 1) != 0;
    }

    private static char writeChar(boolean canWrite) {
        int code = canWrite ? 1 : 0;
        if (!Flags.inverted) {
            code = code != 0 ? 119 : 45;
        }

        return (char) code;
    }

    private static boolean isWriteSet(char writeChar) {
        char bit = writeChar;
        if (!Flags.inverted) {
            bit = writeChar == 'w' ? '\u0001' : '\0';
        }

        return (bit & 1) != 0;
    }

    private static char executeChar(boolean canExecute) {
        int code = canExecute ? 1 : 0;
        if (!Flags.inverted) {
            code = code != 0 ? 120 : 45;
        }

        return (char) code;
    }

    private static boolean isExecuteSet(char executeChar) {
        char bit = executeChar;
        if (!Flags.inverted) {
            bit = executeChar == 'x' ? '\u0001' : '\0';
        }

        return (bit & 1) != 0;
    }

    private static String formatTime(long time) {
        SimpleDateFormat selected;
        if (Clock.elapsedSince(time) < recentCutoff.toMillis()) {
            selected = new SimpleDateFormat(recentDatePattern, usLocale);
        } else {
            selected = new SimpleDateFormat(olderDatePattern, usLocale);
        }

        SimpleDateFormat formatter = selected;
        Date date = new Date(time);
        return formatter.format(date);
    }

    private UnixListingFormat() {
    }

    private static long parseTime(String text) {
        boolean flag = Flags.inverted;
        SimpleDateFormat recentFormat = new SimpleDateFormat(recentDatePattern, usLocale);
        Date parsed = parseDate(recentFormat, text);
        Date parsedx = parsed;
        if (!flag) {
            if (parsed != null) {
                // the recent pattern has no year, so the current year (field 1) is applied,
                // or the last one where the date would be later than now
                Calendar calendar = new GregorianCalendar();
                int currentYear = calendar.get(1);
                calendar.setTime(parsed);
                calendar.set(1, currentYear);
                if (Clock.elapsedSince(calendar.getTimeInMillis()) < 0) {
                    calendar.add(1, -1);
                }
                parsedx = calendar.getTime();
                if (!flag) {
                    return parsedx == null ? 0L : parsedx.getTime();
                }
            }

            SimpleDateFormat olderFormat = new SimpleDateFormat(olderDatePattern, usLocale);
            parsedx = parseDate(olderFormat, text);
        }

        if (!flag && parsedx == null) {
            return 0L;
        }
        return parsedx.getTime();
    }

    private static Date parseDate(DateFormat format, String s) {
        try {
            return format.parse(s);
        } catch (Exception e) {
            return null;
        }
    }
}
