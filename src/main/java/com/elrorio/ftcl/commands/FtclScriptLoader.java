package com.elrorio.ftcl.commands;

import com.elrorio.ftcl.protocol.commands.OptionMap;

import java.io.InputStream;

/**
 * <p>Reads, parses and performs file transfer scripts.</p>
 */
public interface FtclScriptLoader {

    /**
     * <p>Reads transfer script from given stream and processes the parsed commands.</p>
     * @param scriptStream stream of script to read and process
     * @param parameters file transfer session parameters
     * @param options script options
     * @throws FtclException on parse or processing errors
     */
    void load(InputStream scriptStream, FtclTransferParameters parameters, OptionMap options) throws FtclException;
}
