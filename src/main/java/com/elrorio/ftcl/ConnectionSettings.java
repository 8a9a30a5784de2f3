/*
 * Turns command-line arguments into an immutable set of connection values and converts them into
 * transfer parameters. parse hands ten named option requests and twenty generic ones to the shared
 * RequestParser in one array. It then reads the named requests into constructor arguments and
 * collects any generic requests that were set into an OptionMap. The named requests are static,
 * and parse reads its results back from them, so every call uses the same request objects.
 * toSessionConfig maps the stored values onto FtclTransferParameters, choosing protocol and
 * passive mode from nullable Booleans.
 */
package com.elrorio.ftcl;

import com.elrorio.filetransfer.Protocol;
import com.elrorio.ftcl.commands.FtclTransferParameters;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;
import com.elrorio.util.check.NameRequest;
import com.elrorio.util.cli.options.OptionRequest;
import com.elrorio.util.check.Request;
import com.elrorio.util.cli.options.RequestParser;
import com.elrorio.util.check.ValidationException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ConnectionSettings {

    /**
     * The host is read with getValue, and every other option with getValueOrDefault(null), so only
     * the host must be present. A timeout, when set, is taken as a millisecond count and wrapped
     * by ProxyConfig.ofMillis; otherwise it stays null.
     */
    public static ConnectionSettings parse(String[] args) throws ValidationException {
        RequestParser parser = RequestParser.getInstance();

        List<OptionRequest> descriptorList = createDescriptorList();
        // The generic requests are created fresh on each call, while the named ones are static;
        // both reach the parser in a single array.
        parser.parse(args, toDescriptorArray(descriptorList));

        OptionMap optionMap = collectOptions(descriptorList);

        return new ConnectionSettings(hostOption.getValue(), userOption.getValueOrDefault(null),
                portOption.getValueOrDefault(null),
                timeoutOption.isSet() ? ProxyConfig.ofMillis(timeoutOption.getValue().longValue()) : null,
                null, passwordOption.getValueOrDefault(null),
                secureOption.getValueOrDefault(null), directoryOption.getValueOrDefault(null),
                passiveOption.getValueOrDefault(null), keyOption.getValueOrDefault(null),
                optionMap);
    }

    /**
     * Arrays.asList returns a fixed-size list, so its elements are copied into a LinkedList before
     * addAll appends the generic requests. Calling addAll on the asList view itself would throw
     * UnsupportedOperationException. The named requests come first in the resulting array.
     */
    private static Request[] toDescriptorArray(List<OptionRequest> descriptorList) {
        List<Request> requests = new LinkedList<Request>(Arrays.asList(
                hostOption, userOption,
                portOption, timeoutOption, passwordOption, keyOption,
                passiveOption, directoryOption, secureOption, charsetOption));
        requests.addAll(descriptorList);
        return requests.toArray(new Request[requests.size()]);
    }

    private static List<OptionRequest> createDescriptorList() {
        // The list is presized to listSize (20) and filled with that many requests built from the
        // same constant argument.
        List<OptionRequest> requests = new ArrayList<OptionRequest>(listSize);
        for (int i = 0; i < listSize; i++) {
            requests.add(new OptionRequest(emptyString));
        }
        return requests;
    }

    private static OptionMap collectOptions(List<OptionRequest> options) {
        OptionMap optionMap = new OptionMap();
        // Only requests the parser marked as set are copied, each keyed by its own name; when none
        // is set, an empty map is returned.
        for (OptionRequest option : options) {
            if (option.isSet()) {
                optionMap.put(option.getName(), option.getValue());
            }
        }
        return optionMap;
    }

    public ConnectionSettings(String host, String user, Integer port, ProxyConfig timeout,
                              String remoteDirectory, String password,
                              Boolean secure, String localDirectory,
                              Boolean passive, String key, OptionMap options) {
        // host is the only argument checked for null; every other argument is stored as given and
        // may be null.
        Preconditions.checkNotNull(host);
        this.host = host;
        this.user = user;
        this.port = port;
        this.timeout = timeout;
        this.remoteDirectory = remoteDirectory;
        this.password = password;
        this.secure = secure;
        this.localPath = localDirectory;
        this.passive = passive;
        this.key = key;
        this.options = options;
    }

    public FtclTransferParameters toSessionConfig() {
        // The protocol is SFTP only when secure is TRUE; null or FALSE give FTP. The passive
        // expression defaults to true: null gives true, TRUE gives true and FALSE gives false.
        FtclTransferParameters parameters = new FtclTransferParameters(secure != null && secure ? Protocol.SFTP : Protocol.FTP, host,
                port, timeout,
                user, password,
                null, null,
                null, null,
                null, null, emptyString, !(passive != null && !passive), null, null,
                null, null, null, null, null, null, null);
        // The local directory is applied afterwards through a setter, and only when one was given.
        if (localPath != null) parameters.setLocalDirectory(new File(localPath));
        return parameters;
    }

    @Override
    public String toString() {
        // The password is shown as "****" whenever it is set and as null otherwise, so its text is
        // never included; every other field, including key, is printed as stored.
        return strings[4] + host + '\'' + strings[0] + user +
                '\'' + strings[5] + port + strings[2] + timeout +
                strings[8] + remoteDirectory + '\'' + strings[6] + (password == null ? null : "****") + '\'' +
                strings[1] + secure + strings[10] + localPath + '\'' +
                strings[3] + passive + strings[7] + key + '\'' + strings[9] + options +
                '}';
    }

    /**
     * These public final fields are assigned once by the constructor and read directly by callers.
     */
    public final String host;
    public final String user;
    public final Integer port;
    public final ProxyConfig timeout;
    public final String remoteDirectory;
    public final String password;
    public final Boolean secure;
    public final String localPath;
    public final Boolean passive;
    public final String key;
    public final OptionMap options;

    /**
     * These request descriptors are created once in the static initializer; parse passes them to
     * the parser and reads their values back.
     */
    private static final NameRequest<String> hostOption;
    private static final NameRequest<String> userOption;
    private static final NameRequest<Integer> portOption;
    private static final NameRequest<Long> timeoutOption;
    private static final NameRequest<String> passwordOption;
    private static final NameRequest<String> keyOption;
    private static final NameRequest<Boolean> passiveOption;
    private static final NameRequest<String> directoryOption;
    private static final NameRequest<Boolean> secureOption;
    private static final NameRequest<String> charsetOption;

    public static final String label;

    private static final String emptyString = "";
    /**
     * This is the number of generic option requests added to each parse.
     */
    private static final int listSize = 20;

    /**
     * These eleven labels are read only by toString, which uses them in an order that differs from
     * their index order.
     */
    private static final String[] strings;

    static {
        // Every literal passes through unmask and then decode while the class initializes, before
        // parse or toString can run.
        label = decode(unmask(""));

        String[] decoded = new String[11];
        decoded[0] = decode(unmask(""));
        decoded[1] = decode(unmask(""));
        decoded[2] = decode(unmask(""));
        decoded[3] = decode(unmask(""));
        decoded[4] = decode(unmask(""));
        decoded[5] = decode(unmask(""));
        decoded[6] = decode(unmask(""));
        decoded[7] = decode(unmask(""));
        decoded[8] = decode(unmask(""));
        decoded[9] = decode(unmask(""));
        decoded[10] = decode(unmask(""));
        strings = decoded;

        // hostOption is the only request created with true as the second argument; all the others
        // pass false.
        hostOption = NameRequest.ofString(decode(unmask("")), true);
        userOption = NameRequest.ofString(decode(unmask("")), false);
        portOption = NameRequest.ofInteger(decode(unmask("")), false);
        timeoutOption = NameRequest.ofLong(decode(unmask("")), false);
        passwordOption = NameRequest.ofString(decode(unmask("")), false);
        keyOption = NameRequest.ofString(decode(unmask("")), false);
        passiveOption = NameRequest.ofBoolean(decode(unmask("")), false);
        directoryOption = NameRequest.ofString(decode(unmask("")), false);
        secureOption = NameRequest.ofBoolean(decode(unmask("")), false);
        charsetOption = NameRequest.ofString(decode(unmask("")), false);
    }

    // first step of decoding an obfuscated string literal
    private static char[] unmask(String encoded) {
        // Only a one-character input gets an extra XOR with 0x28 here; longer inputs pass through
        // unchanged. A single character is therefore XORed with 0x28 and then with 119 in decode.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(char[] chars) {
        // Masks cycle by index % 5; for example, index 8 gives 8 % 5 = 3 and uses mask 63. The
        // array is changed in place, and unmask always supplies a fresh one from toCharArray.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 74;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 63;
                    break;
                default:
                    mask = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal decoded results share one String instance.
        return new String(chars).intern();
    }
}
