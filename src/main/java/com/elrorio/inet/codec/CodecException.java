package com.elrorio.inet.codec;

class CodecException extends Exception {

    private CodecException() {
    }

    CodecException(CodecAccess access) {
        this();
    }

}
