package com.elrorio.inet.sftp;

public class RequestException extends SftpException {
    private final int code;

    public RequestException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
