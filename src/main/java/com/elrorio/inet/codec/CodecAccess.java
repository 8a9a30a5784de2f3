package com.elrorio.inet.codec;

/**
 * Tag type of the package-private {@link CodecException} constructor.
 */
class CodecAccess {

    /**
     * No instances are made. Only the type itself is used, as a constructor tag.
     */
    private CodecAccess() {
    }

}
