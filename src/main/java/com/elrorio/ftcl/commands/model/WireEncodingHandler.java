/*
 * WireEncodingCommand.accept casts its handler here, then calls applyWireEncoding.
 */
package com.elrorio.ftcl.commands.model;

public interface WireEncodingHandler {

    void applyWireEncoding(WireEncodingCommand command) throws Exception;
}
