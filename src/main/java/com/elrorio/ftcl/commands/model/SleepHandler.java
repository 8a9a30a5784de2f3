/*
 * SleepCommand.accept casts its handler here and calls sleep with itself.
 */
package com.elrorio.ftcl.commands.model;

public interface SleepHandler {

    void sleep(SleepCommand command) throws Exception;
}
