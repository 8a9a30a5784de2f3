/*
 * Contract for a named shell that looks up registered commands and accepts input lines.
 */
package com.elrorio.ftcl;

public interface CommandShell {

    String getName();

    ShellCommand getCommand(String name);

    ShellCommand[] getCommands();

    void addCommand(String line);
}
