/*
 * Drives an SSH session channel from the side that issues requests: each method builds one channel
 * request addressed to remoteId and sends it over the inherited ChannelConnection. Requests that
 * take a wantReply flag (pty-req, env, shell, exec, subsystem, break) are followed by
 * processRequestResult with that same flag. Window-change and signal are sent with nothing after
 * them. The peer's exit-status request arrives through handle and is kept for exitStatus to read.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestBreak;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestShell;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSignal;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSubsystem;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.util.address.channel.MessageWriter;
import com.elrorio.util.address.channel.ChannelException;
import com.elrorio.util.address.channel.MessageChannel;

import java.util.List;

public class SessionChannelConnection extends ChannelConnection

        implements SshMsgChannelRequestExitStatus.Handler {

    /**
     * Boxed so that null means no exit-status request has arrived yet; exitStatus returns null
     * until then.
     */
    private Integer exitStatus;

    public SessionChannelConnection(MessageChannel<Message> channel,
                                    int localId, int remoteId,
                                    long localWindow, int localWindowMinSize,
                                    long remoteWindow, int remoteMaxPacketSize,
                                    boolean closeGracefully) {
        super(channel, localId, remoteId, localWindow, localWindowMinSize, remoteWindow, remoteMaxPacketSize, closeGracefully);
    }

    /**
     * Sends a pty-req with the given terminal settings. processRequestResult runs only after send
     * returns, and a ChannelException from either call propagates to the caller.
     */
    public void pseudoTerminal(String terminalType,
                               int terminalCharactersWidth, int terminalRowsHeight,
                               int terminalPixelsWidth, int terminalPixelsHeight,
                               List<TerminalMode> terminalModes,
                               boolean wantReply)
            throws ChannelException {

        send(
            new SshMsgChannelRequestPtyReq(remoteId, wantReply,
                terminalType, terminalCharactersWidth, terminalRowsHeight,
                terminalPixelsWidth, terminalPixelsHeight,
                terminalModes
            )
        );

        processRequestResult(wantReply);
    }

    /**
     * Same send-then-processRequestResult order as pseudoTerminal, for a single name and value
     * pair.
     */
    public void environmentVariable(String name, String value,
                                    boolean wantReply) throws ChannelException {
        send(new SshMsgChannelRequestEnv(remoteId, wantReply, name, value));
        processRequestResult(wantReply);
    }

    public void shell(boolean wantReply) throws ChannelException {
        send(new SshMsgChannelRequestShell(remoteId, wantReply));
        processRequestResult(wantReply);
    }

    /**
     * The command string is placed in the exec request exactly as given; the result is then
     * handled by processRequestResult with wantReply.
     */
    public void exec(String command, boolean wantReply) throws ChannelException {
        send(new SshMsgChannelRequestExec(remoteId, wantReply, command));
        processRequestResult(wantReply);
    }

    public void subsystem(String subsystem, boolean wantReply)
            throws ChannelException {
        send(new SshMsgChannelRequestSubsystem(remoteId, wantReply, subsystem));
        processRequestResult(wantReply);
    }

    /**
     * Sent without a wantReply argument and without a processRequestResult call, so this returns
     * as soon as send does.
     */
    public void windowChange(int terminalCharactersWidth,
                             int terminalRowsHeight,
                             int terminalPixelsWidth,
                             int terminalPixelsHeight) throws ChannelException {
        send(
                new SshMsgChannelRequestWindowChange(
                        remoteId,
                        terminalCharactersWidth, terminalRowsHeight,
                        terminalPixelsWidth, terminalPixelsHeight
                )
        );
    }

    /**
     * Sends the name exactly as given; the Signal overload below passes signal.code here.
     */
    public void signal(String name) throws ChannelException {
        send(new SshMsgChannelRequestSignal(remoteId, name));
    }

    public void signal(Signal signal) throws ChannelException {
        signal(signal.code);
    }

    /**
     * The timeout goes into the break request as given. As with the other wantReply requests, the
     * result is then handled by processRequestResult.
     */
    public void breakSignal(int timeout, boolean wantReply) throws ChannelException {
        send(new SshMsgChannelRequestBreak(remoteId, wantReply, timeout));
        processRequestResult(wantReply);
    }

    public Integer exitStatus() {
        return exitStatus;
    }

    /**
     * Stores the status from the latest exit-status request, overwriting any earlier one, and
     * sends nothing back.
     */
    @Override
    public void handle(SshMsgChannelRequestExitStatus message, MessageWriter<Message> messageWriter) {
        exitStatus = message.exitStatus;
    }

}
