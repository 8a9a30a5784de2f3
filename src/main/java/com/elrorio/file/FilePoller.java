/*
 * Holds a file, a polling interval and a running flag, and start launches a FileWatcher thread
 * that is given this poller. The static accessors let code in the same package read the file and
 * interval and read or set the flag. stop only clears the flag and does not touch the thread.
 */
package com.elrorio.file;

import java.io.File;

public class FilePoller {

    private boolean running;

    private File file;

    private FileWatcher pollThread;

    private int interval;

    public FilePoller(File file,int interval) {
        this.running=false;
        this.file=file;
        this.interval=interval;
    }

    public void start() {
        // The running check is made under the poller's lock; start does not set the flag itself,
        // only setRunning does.
        synchronized (this) {
            if (!FileEvent.legacyMode) {
                if (!running) {
                    pollThread=new FileWatcher(this);
                    pollThread.start();
                }
            }
        }
    }

    public void stop() {
        running=false;
    }

    /**
     * Returns the value it stores so the call can be used inside an expression.
     */
    static boolean setRunning(FilePoller poller,boolean running) {
        boolean b=running;
        poller.running=b;
        return b;
    }

    static File getFile(FilePoller poller) {
        return poller.file;
    }

    static boolean isRunning(FilePoller poller) {
        return poller.running;
    }

    static int getInterval(FilePoller poller) {
        return poller.interval;
    }
}
