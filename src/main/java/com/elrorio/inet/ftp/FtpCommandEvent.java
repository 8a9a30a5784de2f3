/*
 * Holds the text of a command that was sent; accept hands the event to the listener's commandSent,
 * and toString shows the class name and command in brackets.
 */
package com.elrorio.inet.ftp;

public class FtpCommandEvent extends FtpEvent {
    private final String command;

    public FtpCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.commandSent(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + command + "]";
    }
}
