package com.elrorio.ftcl;

public interface Command2 {

    String getName();

    String getDescription();

    String getUsage();

    void execute(String[] arguments);
}
