/*
 * Holds the banner, protocol version, software version and comments of an identification line, and
 * the constructor checks them before assigning. The two static factories take the protocol version
 * from table entry 0, and the client form always passes a null banner. Handlers receive the
 * message through accept, which calls back Handler.handle. The constructor and toString also read
 * and update the static counters on the ssh and sftp Message classes.
 */
package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class IdentificationString extends Message<IdentificationString.Handler> {
    /**
     * Eleven entries: 0 is the protocol version, 1 to 4 are toString labels, 5 to 7 are failure
     * messages and 8 to 10 drive the banner checks.
     */
    private static final String[] identStrings;

    public final String banner;
    public final String protocolVersion;
    public final String softwareVersion;
    public final String comments;

    public static IdentificationString serverVersion20(String banner, String softwareVersion, String comments) {
        return new IdentificationString(banner, identStrings[0], softwareVersion, comments);
    }

    public static IdentificationString clientVersion20(String softwareVersion, String comments) {
        return new IdentificationString(null, identStrings[0], softwareVersion, comments);
    }

    public IdentificationString(String banner, String protocolVersion, String softwareVersion, String comments) {
        super();
        // The counter is read once, so the banner rule and the final increment both use the same
        // snapshot.
        int counter = Message.counter;

        // When the counter is non-zero, the banner must start with entry 8, so a null banner is
        // accepted only when the counter is zero. When it is zero, a non-null banner must not
        // start with entry 8 or contain entry 9 or 10. A failure reports entry 6.
        Preconditions.checkArgument(counter != 0
                ? banner.startsWith(identStrings[8])
                : (banner == null) || (!banner.startsWith(identStrings[8])
                && !banner.contains(identStrings[10])
                && !banner.contains(identStrings[9])
        ), identStrings[6]);
        this.banner = banner;

        // A space would split the version field when the line is parsed, and a null value throws
        // from contains.
        Preconditions.checkArgumentFalse(protocolVersion.contains(" "), identStrings[5]);
        this.protocolVersion = protocolVersion;

        // The software version has the same no-space rule as the protocol version, with entry 7 as
        // its failure message.
        Preconditions.checkArgumentFalse(softwareVersion.contains(" "), identStrings[7]);
        this.softwareVersion = softwareVersion;

        // TODO do we need to impose any validation on the comment?
        this.comments = comments;

        // Crosses packages: the ssh counter snapshot decides whether the sftp counter is
        // incremented.
        if (counter != 0) {
            com.elrorio.inet.sftp.protocol.messages.Message.counter++;
        }
    }

    /**
     * Reports Handler as the handler type for this message.
     */
    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    /**
     * Double dispatch: the handler receives this concrete type together with the writer.
     */
    @Override
    public void accept(Handler handler, MessageWriter<Message> out) {
        handler.handle(this, out);
    }

    @Override
    public String toString() {
        int counter = Message.counter;
        String s = identStrings[4] + banner + '\'' +
                identStrings[1] + protocolVersion + '\'' +
                identStrings[2] + softwareVersion + '\'' +
                identStrings[3] + comments + '\'' +
                '}';
        // When the sftp counter is non-zero, this stores the entry value of the ssh counter plus
        // one, so a change made by another caller in between is overwritten.
        if (com.elrorio.inet.sftp.protocol.messages.Message.counter != 0) {
            counter++;
            Message.counter = counter;
        }
        return s;
    }
    static {
        // Filled once during class initialization, before either static factory can read entry 0.
        final String[] temp = new String[11];
        temp[0] = decode("".toCharArray());
        temp[1] = decode("".toCharArray());
        temp[2] = decode("".toCharArray());
        temp[3] = decode("".toCharArray());
        temp[4] = decode("".toCharArray());
        temp[5] = decode("".toCharArray());
        temp[6] = decode("".toCharArray());
        temp[7] = decode("".toCharArray());
        temp[8] = decode("".toCharArray());
        temp[9] = decode("".toCharArray());
        temp[10] = decode("".toCharArray());
        identStrings = temp;


    }

    // XOR-decodes an obfuscated string literal with a five-value repeating key
    private static String decode(char[] chars) {

        // Uses the same five-position cycle as the configuration class but with its own key
        // values, so index 7 uses the case 2 key of 68.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] ^= key;
        }

        return new String(chars).intern();
    }

    /**
     * Implemented by code that processes incoming identification lines.
     */
    public interface Handler extends Message.HandlerBase {
        void handle(IdentificationString message, MessageWriter<Message> out);
    }

}
