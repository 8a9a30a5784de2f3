package com.elrorio.inet.ftps;

/** One reply on the FTP control connection: the three-digit code and the whole (possibly multi-line) text. */
public class Response {
    private final int code;
    private final String text;

    public Response(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    /** 1yz: the command has started, a further reply follows. */
    public boolean isPreliminary() {
        // Any code below 200 counts, so with three-digit codes this is exactly the 1yz range.
        return code < 200;
    }

    /** 4yz and 5yz. */
    public boolean isNegative() {
        return code >= 400;
    }

    @Override
    public String toString() {
        return text;
    }
}
