package com.elrorio.inet.auth;

import com.elrorio.inet.auth.codec.CodecFactory;
import com.elrorio.inet.auth.codec.CompositeCodec;
import com.elrorio.inet.auth.codec.CredentialReader;
import com.elrorio.inet.auth.http.connect.messages.CommandResponse;
import com.elrorio.inet.proxy.ProxyType;
import com.elrorio.inet.util.ConnectAttempt;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelInputStream;
import com.elrorio.util.address.channel.ChannelOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * HTTP CONNECT through a proxy, with Basic proxy credentials when a user is given. The request is written here with
 * its own words (CredentialWriter's formats and charset are emptied literals); the status line is read by the
 * codec's CredentialReader, then the header lines up to the empty line.
 */
public class HttpConnectClient implements ProxyType {

    private final CompositeCodec codec = CodecFactory.create();

    @Override
    public void authenticate(ByteChannel channel, TransportAddress relayAddress, String username, String password) throws IOException {
        InputStream in = new ChannelInputStream(channel);
        OutputStream out = new ChannelOutputStream(channel);
        // ISO-8859-1 turns each char of the request into exactly one byte.
        out.write(ConnectAttempt.httpConnectRequest(relayAddress.getHost(), relayAddress.getPort(), username, password)
                .getBytes(StandardCharsets.ISO_8859_1));
        // Flushed before reading, so the request goes out before the reply is awaited.
        out.flush();
        CommandResponse response = (CommandResponse) codec.read(in);
        // Reads and drops the header lines up to the empty line. This leaves the channel at the
        // first byte after the reply headers.
        while (!CredentialReader.readLine(in).isEmpty()) {
            // header lines of the reply
        }
        // Only 2xx codes count as success. The headers are consumed before this check, so the
        // channel is past them in both cases.
        if (response.code / 100 != 2) {
            throw new ProxyException(response.code + " " + response.message);
        }
    }
}
