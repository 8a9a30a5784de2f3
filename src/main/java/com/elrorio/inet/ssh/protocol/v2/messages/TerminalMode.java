package com.elrorio.inet.ssh.protocol.v2.messages;

/**
 * One encoded terminal mode of a pty-req (RFC 4254 section 8): opcode and uint32 argument.
 */
public class TerminalMode {

    public final int opcode;
    /**
     * Held in a Java int, so a uint32 value at or above 2^31 appears here as negative.
     */
    public final int argument;

    public TerminalMode(int opcode, int argument) {
        this.opcode = opcode;
        this.argument = argument;
    }

    @Override
    public String toString() {
        return "TerminalMode{opcode=" + opcode +
                ", argument=" + argument +
                '}';
    }
}
