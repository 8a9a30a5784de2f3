/*
 * Writes the default client identification line with SshIdentificationCodec, then checks its shape
 * and that its key-exchange form matches the written line.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SshIdentificationCodecTest {

    @Test
    void theDefaultConfigurationsLineCarriesASoftwareVersionAndIsHashedAsWritten() throws Exception {
        // as SessionConnector builds it: protocol 2.0 with the default configuration's (emptied) software version
        IdentificationString client = new IdentificationString(null, "2.0",
                SshConfiguration.defaultClientConfiguration().identificationString.softwareVersion, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new SshIdentificationCodec().write(client, out);
        String line = out.toString(StandardCharsets.UTF_8);
        // The line must be "SSH-2.0-", at least one printable non-space ASCII character, then CR
        // LF; the line itself is the failure message.
        assertTrue(line.matches("SSH-2\\.0-[\\x21-\\x7e]+\r\n"), line);
        // The form hashed into the Diffie-Hellman exchange is the written line without its
        // trailing CR LF.
        assertEquals(line.substring(0, line.length() - 2),
                new String(SshIdentificationCodec.formatForDHKeyExchange(client), StandardCharsets.UTF_8));
    }
}
