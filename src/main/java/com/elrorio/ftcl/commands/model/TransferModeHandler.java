/*
 * TransferModeCommand.accept casts its handler here, then calls applyTransferMode.
 */
package com.elrorio.ftcl.commands.model;

public interface TransferModeHandler {

    void applyTransferMode(TransferModeCommand command) throws Exception;
}
