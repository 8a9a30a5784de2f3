/*
 * SizeLimitCommand.accept casts its handler here and calls applySizeLimit with itself.
 */
package com.elrorio.ftcl.commands.model;

public interface SizeLimitHandler {

    void applySizeLimit(SizeLimitCommand command) throws Exception;
}
