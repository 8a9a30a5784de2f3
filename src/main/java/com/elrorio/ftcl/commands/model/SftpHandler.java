/*
 * SftpCommand.accept casts its handler to this and calls applySftpFlag.
 */
package com.elrorio.ftcl.commands.model;

public interface SftpHandler {

    void applySftpFlag(SftpCommand command) throws Exception;
}
