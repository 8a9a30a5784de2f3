package com.elrorio.inet.auth.http.connect.messages;

/**
 * The CONNECT request: the address to reach and the proxy credentials (user may be null).
 */
public class FormattedCommand extends CommandMessage {

    public final String host;
    public final int port;
    public final String username;
    public final String password;

    public FormattedCommand(String host, int port, String username, String password) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    /**
     * Leaves the password out. A null username prints as 'null'.
     */
    @Override
    public String toString() {
        return "FormattedCommand{host='" + host + "', port=" + port + ", username='" + username + "'}";
    }
}
