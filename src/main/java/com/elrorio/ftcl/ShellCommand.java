/*
 * Contract for one named command with help text, executed on an argument array.
 */
package com.elrorio.ftcl;

public interface ShellCommand {

    String getName();

    String getDescription();

    String getUsage();

    void execute(String[] arguments);
}
