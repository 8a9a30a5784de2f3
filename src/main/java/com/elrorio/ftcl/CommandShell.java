package com.elrorio.ftcl;

public interface CommandShell {

    String getName();

    Command2 getCommand(String name);

    Command2[] getCommands();

    void addCommand(String line);
}
