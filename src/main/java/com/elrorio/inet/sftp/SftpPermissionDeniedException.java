/*
 * Permission-denied request failure that carries the SFTP permission-denied status code, a message
 * formatted from the affected resource, and the resource itself.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.v3.messages.StatusCode;
import com.elrorio.util.PublicApi;

@PublicApi
public class SftpPermissionDeniedException extends RequestException {
    private static final String messageFormat;
    private String resource;

    static {
        // Builds the format at class load by XOR-ing each character with a five-character key,
        // repeated by index modulo 5.
        char[] tchars = "".toCharArray();
        int i = tchars.length;
        for (int j = 0; j < i; ++j) {
            tchars[j] = (char) (tchars[j] ^ (char) ("nt6wi".charAt(j % 5) & 0xFFFF));
        }
        messageFormat = new String(tchars).intern();
    }

    public SftpPermissionDeniedException(String aResource){
        // The resource is the only argument passed to String.format.
        super(StatusCode.SSH_FX_PERMISSION_DENIED.code, String.format(messageFormat, aResource));
        resource = aResource;
    }

    public String getResource(){
        return resource;
    }

}
