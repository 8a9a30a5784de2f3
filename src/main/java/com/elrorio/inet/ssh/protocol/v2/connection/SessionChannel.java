/*
 * Holds the side of an SSH session channel that receives pty-req, env and window-change requests.
 * It stores the terminal type, sizes, modes and environment variables those requests carry, then
 * answers each one through sendRequestSuccess with the request's wantReply flag. Getters expose
 * the stored state to whatever runs the session. An occupied flag marks the channel as taken once
 * setOccupied is called, and exitStatus sends an exit-status request addressed to the peer's
 * channel id.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;
import com.elrorio.util.address.channel.MessageWriter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionChannel extends Channel

    implements

        SshMsgChannelRequestPtyReq.Handler,
        SshMsgChannelRequestEnv.Handler,
        SshMsgChannelRequestWindowChange.Handler
{

    /**
     * Filled by env requests, and a repeated name overwrites the earlier value. ConcurrentHashMap
     * lets holders of the map returned by environmentVariables iterate it while env requests keep
     * adding entries. It rejects a null name or value with NullPointerException.
     */
    private final Map<String,String> environment = new ConcurrentHashMap<String,String>();

    /**
     * Stays null, and the four sizes stay 0, until a pty-req arrives; window-change later updates
     * only the sizes, never the type or the modes.
     */
    private String terminalType;
    private int terminalCharactersWidth;
    private int terminalRowsHeight;
    private int terminalPixelsWidth;
    private int terminalPixelsHeight;
    /**
     * Starts as an immutable empty list, so terminalModes does not return null before a pty-req;
     * after one, it holds the same list reference the message carried.
     */
    private List<TerminalMode> terminalModes = Collections.emptyList();

    /**
     * Plain field with no synchronization; this class only ever sets it to true and has no way to
     * reset it.
     */
    private boolean occupied;

    private static final String[] STRINGS;

    // Decodes the string constants used by toString()
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        // Each entry's characters are XORed with a key picked by position modulo 5, and the result
        // is interned. toString reads entries by index, so the order of the entries must stay as
        // it is.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 17;
                        break;
                    case 1:
                        key = 85;
                        break;
                    case 2:
                        key = 63;
                        break;
                    case 3:
                        key = 40;
                        break;
                    default:
                        key = 62;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            encoded[index] = new String(chars).intern();
        }
        STRINGS = encoded;
    }

    public SessionChannel(MessageWriter<Message> messageWriter,
                          int localId,
                          int remoteId,
                          long localWindow,
                          int localWindowMinSize,
                          long remoteWindow,
                          int remoteMaxPacketSize)
    {
        super(messageWriter, localId, remoteId, localWindow, localWindowMinSize, remoteWindow, remoteMaxPacketSize);
    }

    /**
     * Overwrites every terminal setting from the latest pty-req, so a second pty-req replaces the
     * first completely. The messageWriter parameter is not used; the reply goes through
     * sendRequestSuccess.
     */
    @Override
    public void handle(SshMsgChannelRequestPtyReq message, MessageWriter<Message> messageWriter) {
        terminalType = message.terminalEnvironmentVariable;
        terminalCharactersWidth = message.terminalCharactersWidth;
        terminalRowsHeight = message.terminalRowsHeight;
        terminalPixelsWidth = message.terminalPixelsWidth;
        terminalPixelsHeight = message.terminalPixelsHeight;
        terminalModes = message.terminalModes;

        sendRequestSuccess(message.wantReply);
    }

    /**
     * Adds or replaces one variable, then replies according to the request's wantReply flag.
     */
    @Override
    public void handle(SshMsgChannelRequestEnv message, MessageWriter<Message> messageWriter) {
        environment.put(message.name, message.value);
        sendRequestSuccess(message.wantReply);
    }

    /**
     * Updates only the four size fields. A window-change that arrives before any pty-req therefore
     * sets sizes while terminalType stays null and the mode list stays empty.
     */
    @Override
    public void handle(SshMsgChannelRequestWindowChange message, MessageWriter<Message> messageWriter) {
        terminalCharactersWidth = message.terminalCharactersWidth;
        terminalRowsHeight = message.terminalRowsHeight;
        terminalPixelsWidth = message.terminalPixelsWidth;
        terminalPixelsHeight = message.terminalPixelsHeight;

        sendRequestSuccess(message.wantReply);
    }

    public boolean occupied() {
        return occupied;
    }

    public void setOccupied() {
        this.occupied = true;
    }

    /**
     * Returns the live map, not a copy, so callers see later env requests, and their own changes
     * reach this channel.
     */
    public Map<String,String> environmentVariables() {
        return environment;
    }

    public String terminalEnvironmentVariable() {
        return terminalType;
    }

    public int terminalCharactersWidth() {
        return terminalCharactersWidth;
    }

    public int terminalRowsHeight() {
        return terminalRowsHeight;
    }

    public int terminalPixelsWidth() {
        return terminalPixelsWidth;
    }

    public int terminalPixelsHeight() {
        return terminalPixelsHeight;
    }

    public List<TerminalMode> terminalModes() {
        return terminalModes;
    }

    /**
     * Builds the exit-status request with remoteId, the peer's id for this channel, and passes it
     * to the inherited send.
     */
    public void exitStatus(int status) {
        send(new SshMsgChannelRequestExitStatus(remoteId, status));
    }


    /**
     * Reports ids, window and packet sizes, the environment and the two flags, but none of the
     * terminal settings.
     */
    @Override
    public String toString() {
        return  STRINGS[2] + localId +
                STRINGS[8] + remoteId +
                STRINGS[7] + localWindow +
                STRINGS[6] + localWindowMinSize +
                STRINGS[4] + localMaxPacketSize +
                STRINGS[3] + remoteWindow +
                STRINGS[0] + remoteMaxPacketSize +
                STRINGS[9] + environment +
                STRINGS[5] + occupied +
                STRINGS[1] + closed +
                '}';
    }
}
