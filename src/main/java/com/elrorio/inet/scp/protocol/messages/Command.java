package com.elrorio.inet.scp.protocol.messages;

/**
 * The SCP command line run on the server: the path and whether file times are kept.
 */
public abstract class Command extends Message {

    public final String path;
    public final boolean preserveAttributes;

    /**
     * Stored as given: neither path nor flag is checked, and subclasses only pass them through.
     */
    protected Command(String path, boolean preserveAttributes) {
        this.path = path;
        this.preserveAttributes = preserveAttributes;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{path='" + path + "', preserveAttributes=" + preserveAttributes + '}';
    }
}
