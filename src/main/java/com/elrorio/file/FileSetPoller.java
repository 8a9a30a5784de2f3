/*
 * Works like FilePoller but for an array of files: it keeps the array, an interval and a running
 * flag, and start launches a DirectoryWatcher that is given this poller. Static accessors give
 * code in the same package the files, the interval and the flag; stop only clears the flag.
 */
package com.elrorio.file;

import java.io.File;

public class FileSetPoller {

    private boolean running;

    private File[] files;

    private DirectoryWatcher scanThread;

    private int interval;

    public FileSetPoller(File[] files,int interval) {
        this.running=false;
        // The array reference is kept as given, so later changes the caller makes to it are
        // visible through getFiles.
        this.files=files;
        this.interval=interval;
    }

    public void start() {
        synchronized (this) {
            if (!FileEvent.legacyMode) {
                if (!running) {
                    scanThread=new
                        DirectoryWatcher(this);
                    scanThread.start();
                }
            }
        }
    }

    public void stop() {
        running=false;
    }

    static File[] getFiles(FileSetPoller poller) {
        return poller.files;
    }

    /**
     * Returns the value it stores so the call can be used inside an expression.
     */
    static boolean setRunning(FileSetPoller poller,boolean running) {
        boolean b=running;
        poller.running=b;
        return b;
    }

    static boolean isRunning(FileSetPoller poller) {
        return poller.running;
    }

    static int getInterval(FileSetPoller poller) {
        return poller.interval;
    }
}
