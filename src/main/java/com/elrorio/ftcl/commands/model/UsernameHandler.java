/*
 * UsernameCommand.accept casts its handler here, then calls applyUsername with itself.
 */
package com.elrorio.ftcl.commands.model;

public interface UsernameHandler {

    void applyUsername(UsernameCommand command) throws Exception;
}
