/*
 * Contract for the body of one extended request type: read is given the id already taken from the
 * stream, and write emits only the bytes after the type string.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtended;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshFxpExtendedCodec$TypeCodec {

    SshFxpExtended read(InputStream in, int id) throws IOException;

    void write(SshFxpExtended message, OutputStream out) throws IOException;
}
