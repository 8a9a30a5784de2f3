/*
 * StrictHostCheckCommand.accept casts its handler here, then calls applyStrictHostCheck.
 */
package com.elrorio.ftcl.commands.model;

public interface StrictHostCheckHandler {

    void applyStrictHostCheck(StrictHostCheckCommand command) throws Exception;
}
