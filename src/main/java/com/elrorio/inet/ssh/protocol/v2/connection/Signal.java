package com.elrorio.inet.ssh.protocol.v2.connection;

/**
 * Signal names of the <code>signal</code> channel request (RFC 4254 section 6.10).
 */
public enum Signal {

    ABRT("ABRT"),
    ALRM("ALRM"),
    FPE("FPE"),
    HUP("HUP"),
    ILL("ILL"),
    INT("INT"),
    KILL("KILL"),
    PIPE("PIPE"),
    QUIT("QUIT"),
    SEGV("SEGV"),
    TERM("TERM"),
    USR1("USR1"),
    USR2("USR2");

    /**
     * The name sent in the signal request, without the SIG prefix. Each one equals its constant's
     * name.
     */
    public final String code;

    Signal(String code) {
        this.code = code;
    }
}
