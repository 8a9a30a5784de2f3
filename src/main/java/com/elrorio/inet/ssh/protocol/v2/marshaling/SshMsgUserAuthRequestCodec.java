/*
 * Dispatches user-authentication requests to per-method codecs. The constructor indexes each Entry
 * twice: by its resolved method name and by every request class it lists. Read parses the common
 * header and then uses the name index; write uses the class index before writing that header. Only
 * the header is handled here, and the chosen MethodCodec reads or writes the remaining fields.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestKeyboardInteractive;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNewPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestNone;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPassword;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * SSH_MSG_USERAUTH_REQUEST (RFC 4252 section 5): user, service and method name, then the method's fields.
 * The method name is the one of the entry, or, where that is empty, the method word of the request class.
 */
public class SshMsgUserAuthRequestCodec implements Codec<Message> {

    /**
     * Default method words for the known request classes, used only when an entry's own method is
     * empty. Two classes can share one word, as both password request classes do.
     */
    private static final Map<Class, String> METHOD_NAMES = new HashMap<>();

    static {
        METHOD_NAMES.put(SshMsgUserAuthRequestNone.class, "none");
        METHOD_NAMES.put(SshMsgUserAuthRequestPassword.class, "password");
        METHOD_NAMES.put(SshMsgUserAuthRequestNewPassword.class, "password");
        METHOD_NAMES.put(SshMsgUserAuthRequestPublicKey.class, "publickey");
        METHOD_NAMES.put(SshMsgUserAuthRequestPublicKeySignature.class, "publickey");
        METHOD_NAMES.put(SshMsgUserAuthRequestKeyboardInteractive.class, "keyboard-interactive");
    }

    private final Map<String, Entry> entriesByMethod = new HashMap<>();
    private final Map<Class, Entry> entriesByClass = new HashMap<>();

    public SshMsgUserAuthRequestCodec(Entry... entries) {
        for (Entry entry : entries) {
            // When method names or classes are duplicated, the later entry wins, since HashMap.put
            // replaces the earlier mapping.
            entriesByMethod.put(methodNameOf(entry), entry);
            for (Class messageClass : entry.messageClasses)
                entriesByClass.put(messageClass, entry);
        }
    }

    @Override
    public Message read(InputStream in) throws IOException {
        String username = StringCodec.readUtf8Value(in);
        String serviceName = StringCodec.readUsAsciiValue(in);
        String method = StringCodec.readUsAsciiValue(in);
        // The lookup uses the method name exactly as read, so it is case-sensitive.
        Entry entry = entriesByMethod.get(method);
        if (entry == null) throw new IOException("unsupported authentication method " + method);
        // The username and service name are handed down, so the method codec can build the
        // complete request.
        return entry.codec.read(in, username, serviceName);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUserAuthRequest request = (SshMsgUserAuthRequest) message;
        // The lookup is by exact runtime class, so a subclass of a registered class is not found.
        Entry entry = entriesByClass.get(request.getClass());
        // This check runs before any byte is written, so an unsupported request leaves out
        // untouched.
        if (entry == null) throw new IllegalArgumentException("unsupported request " + request.getClass());
        StringCodec.writeUtf8Value(request.username, out);
        StringCodec.writeUsAsciiValue(request.serviceName, out);
        // The name is resolved from the entry with the same function the constructor used, so it
        // equals the key that read looks up.
        StringCodec.writeUsAsciiValue(methodNameOf(entry), out);
        entry.codec.write(request, out);
    }

    private static String methodNameOf(Entry entry) {
        // For example, Entry("", codec, SshMsgUserAuthRequestPublicKey.class) resolves to
        // publickey, and Entry("hostbased", codec) keeps hostbased. An empty method whose first
        // class is unmapped stays empty. Only the first class is consulted.
        return !entry.method.isEmpty() || entry.messageClasses.length == 0 ? entry.method
                : METHOD_NAMES.getOrDefault(entry.messageClasses[0], entry.method);
    }

    @Override
    public String toString() {
        // Only the method index is shown, because the class index holds the same entries.
        return "SshMsgUserAuthRequestCodec{entriesByMethod=" + entriesByMethod + '}';
    }

    /**
     * Reads and writes the method-specific fields of a request.
     */
    public interface MethodCodec {

        /**
         * Called once the common header has been read, with the stream positioned at the
         * method-specific fields.
         */
        SshMsgUserAuthRequest read(InputStream in, String username, String serviceName) throws IOException;

        /**
         * Must write only the method-specific fields, because the outer codec has already written
         * the header.
         */
        void write(SshMsgUserAuthRequest message, OutputStream out) throws IOException;
    }

    public static class Entry {

        public final String method;
        public final MethodCodec codec;
        /**
         * These are the request classes this entry writes. When the method is empty, the first of
         * them also supplies the method word.
         */
        public final Class[] messageClasses;

        public Entry(String method, MethodCodec codec, Class... messageClasses) {
            Preconditions.checkNotNull(method);
            this.method = method;
            Preconditions.checkNotNull(codec);
            this.codec = codec;
            Preconditions.checkNotNull(messageClasses);
            this.messageClasses = messageClasses;
        }

        @Override
        public String toString() {
            return "Entry{method='" + method + '\'' +
                    ", codec=" + codec +
                    ", messageClasses=" + Arrays.toString(messageClasses) +
                    '}';
        }
    }
}
