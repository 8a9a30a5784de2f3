package com.elrorio.ftcl.commands.model;

import com.elrorio.filetransfer.AftpSecurityMode;
import com.elrorio.filetransfer.Protocol;
import com.elrorio.filetransfer.TransferMode;
import com.elrorio.ftcl.commands.FtclTransferParameters;
import com.elrorio.ftcl.protocol.commands.ConcatExpression;
import com.elrorio.ftcl.protocol.commands.LiteralExpression;
import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.util.Duration;
import com.elrorio.util.Timeout;

import java.io.File;

/**
 * The settings a script can set, each kept in the script variables under its name.
 */
public enum Option {
    /**
     * Each constant's string is both the variable key and the text forName matches,
     * case-sensitively. Renaming one changes which script variables it picks up.
     */
    PROTOCOL("protocol"),
    SFTP("sftp"),
    HOSTNAME("host"),
    PORT("port"),
    CONNECTION_TIMEOUT("timeout"),
    USERNAME("user"),
    PASSWORD("password"),
    LOCAL_PATH("localpath"),
    TRANSFER_MODE("mode"),
    PASSIVE("passive"),
    WIRE_ENCODING("encoding"),
    DEBUG("debug"),
    DEBUG_FILE("debugfile"),
    FLAG("flag"),
    SIZE_LIMIT("sizelimit"),
    INTERVAL("interval"),
    SECURITY_MODE("securitymode"),
    STRICT_HOST_CHECK("stricthostcheck"),
    ARGS("args"),
    COUNT("count");

    public final String name;

    Option(String name) {
        this.name = name;
    }

    public void store(Object value, OptionMap variables) {
        variables.put(name, value);
    }

    /**
     * Linear scan over all constants; an unknown name throws IllegalArgumentException carrying
     * that name.
     */
    public static Option forName(String name) {
        for (Option option : values()) {
            if (option.name.equals(name))
                return option;
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Converts text typed for a variable into the value its option keeps; other variables keep the text.
     */
    public static Object convert(String name, String text) {
        Option option;
        try {
            option = forName(name);
        } catch (IllegalArgumentException e) {
            // Names that are not options are plain variables and keep the raw text.
            return text;
        }
        switch (option) {
            case SFTP:
            case PASSIVE:
            case DEBUG:
            case FLAG:
            case STRICT_HOST_CHECK:
                // Boolean.valueOf never throws. Only "true", in any case, gives true, so "yes" or
                // "1" gives false.
                return Boolean.valueOf(text);
            case PORT:
            case COUNT:
                // Unparsable text such as "21x" throws NumberFormatException to the caller.
                return Integer.valueOf(text);
            case CONNECTION_TIMEOUT:
            case SIZE_LIMIT:
            case INTERVAL:
                // Unparsable text throws NumberFormatException here as well.
                return Long.valueOf(text);
            case DEBUG_FILE:
                // The debug file is kept as an expression rather than a string, and apply leaves
                // it to the caller.
                return new ConcatExpression(new LiteralExpression(text));
            default:
                return text;
        }
    }

    /**
     * Puts the variable's value into the settings where the variable is an option (the debug file is opened by the caller).
     */
    public static void apply(String name, OptionMap variables, FtclTransferParameters settings) {
        Option option;
        try {
            option = forName(name);
        } catch (IllegalArgumentException e) {
            // Variables that are not options leave the settings unchanged.
            return;
        }
        // The casts below assume the value has the type convert produces for this option; any
        // other type throws ClassCastException.
        Object value = variables.get(name);
        switch (option) {
            case PROTOCOL:
                settings.setProtocol(Protocol.forName((String) value));
                break;
            case SFTP:
                // false leaves the protocol as it is, and null throws on unboxing. PROTOCOL and
                // SFTP both set the protocol, so whichever is applied last wins.
                if ((Boolean) value)
                    settings.setProtocol(Protocol.SFTP);
                break;
            case HOSTNAME:
                settings.setHostname((String) value);
                break;
            case PORT:
                settings.setPort((Integer) value);
                break;
            case CONNECTION_TIMEOUT:
                settings.setConnectionTimeout(new Timeout((Long) value));
                break;
            case USERNAME:
                settings.setUsername((String) value);
                break;
            case PASSWORD:
                settings.setPassword((String) value);
                break;
            case LOCAL_PATH:
                settings.setLocalPath(new File((String) value));
                break;
            case TRANSFER_MODE:
                settings.setTransferMode(TransferMode.forName((String) value));
                break;
            case PASSIVE:
                settings.setPassive((Boolean) value);
                break;
            case WIRE_ENCODING:
                settings.setWireEncoding((String) value);
                break;
            case DEBUG:
                settings.setUseDebugMode((Boolean) value);
                break;
            case FLAG:
                settings.setKeepAlive((Boolean) value);
                break;
            case SIZE_LIMIT:
                settings.setProxySettings(Duration.ofMillis((Long) value));
                break;
            case INTERVAL:
                settings.setSshSettings(Duration.ofMillis((Long) value));
                break;
            case SECURITY_MODE:
                settings.setSecurityMode(AftpSecurityMode.forName((String) value));
                break;
            case STRICT_HOST_CHECK:
                settings.setStrictHostCheck((Boolean) value);
                break;
            case ARGS:
                // Whitespace-separated list: "  v1  v2 " gives ["v1", "v2"]. Blank text gives a
                // single empty string.
                settings.setProtocolVersions(((String) value).trim().split("\\s+"));
                break;
            case COUNT:
                // The stored Integer is widened to Long for this setter.
                settings.setTimeout(Long.valueOf((Integer) value));
                break;
            default:
                break;
        }
    }
}
