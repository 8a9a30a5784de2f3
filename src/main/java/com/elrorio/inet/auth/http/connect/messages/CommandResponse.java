/*
 * Holds one parsed proxy status line; HttpConnectClient accepts codes 200 to 299 and throws
 * ProxyException with code and message otherwise.
 */
package com.elrorio.inet.auth.http.connect.messages;

/**
 * The proxy's status line: code and reason.
 */
public class CommandResponse extends CommandMessage {

    public final int code;
    public final String message;

    public CommandResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "CommandResponse{code=" + code + ", message='" + message + "'}";
    }
}
