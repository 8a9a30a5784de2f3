/*
 * Polls one file from the owning FilePoller, printing a message on each pass and another whenever
 * its modification time differs from the last one seen; when the file disappears it prints a third
 * message, clears the running flag and ends.
 */
package com.elrorio.file;

class FileWatcher extends Thread {

    final FilePoller owner;

    private static final String[] MESSAGES = {decode(""), decode(""), decode("")};

    FileWatcher(FilePoller poller) {
        owner = poller;
    }

    /** Removes the XOR mask from an embedded message string. */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 64;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 100;
                    break;
                case 3:
                    mask = 57;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        FilePoller.setRunning(owner, true);
        // The baseline is taken before the loop, so only changes made after start are reported.
        long origModTime = FilePoller.getFile(owner).lastModified();

        while (true) {
            if (FilePoller.isRunning(owner)) {
                System.out.println(MESSAGES[0]);
                try {
                    if (FilePoller.getFile(owner).exists()) {
                        long newModTime = FilePoller.getFile(owner).lastModified();
                        // Example: baseline 1000 and the file touched to 1500: reported once, the
                        // baseline becomes 1500, and later passes stay silent until it changes
                        // again.
                        if (newModTime != origModTime) {
                            origModTime = newModTime;
                            System.out.println(MESSAGES[1]);
                        }
                        Thread.sleep(FilePoller.getInterval(owner));
                    } else {
                        // the watched file is gone: stop polling
                        System.out.println(MESSAGES[2]);
                        FilePoller.setRunning(owner, false);
                        return;
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep is logged and the next pass starts at once, without
                    // waiting the interval.
                    e.printStackTrace();
                }
            } else {
                // Reached when the flag is cleared elsewhere; it is checked once per pass.
                break;
            }
        }
    }
}
