/*
 * Maps scp command-line option letters to enum constants and back, through each constant's value
 * character.
 */
package com.elrorio.inet.scp.protocol.marshaling;

/**
 * The options of the scp command line.
 */
public enum CommandOption {

    READ('f'),
    WRITE('t'),
    RECURSIVE('r'),
    PRESERVE_FILE_ATTRIBUTES('p'),
    TARGET_DIRECTORY('d');

    public final char value;

    CommandOption(char value) {
        this.value = value;
    }

    /**
     * Linear search over all constants; matching is case-sensitive, so 'F' throws
     * IllegalArgumentException rather than returning READ.
     */
    public static CommandOption optionFor(char value) {
        for (CommandOption option : values()) {
            if (option.value == value) {
                return option;
            }
        }
        throw new IllegalArgumentException("Unknown scp option: " + value);
    }
}
