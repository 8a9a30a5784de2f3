package com.elrorio.ftcl;

import com.elrorio.ftcl.commands.script.ScriptParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The shells' common part: the registered commands by name, and the running of one input line.
 */
public abstract class ShellBase implements CommandShell {
    private final Map<String, Command2> commands = new LinkedHashMap<String, Command2>();

    protected ShellBase() {
    }

    protected void registerCommand(Command2 command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
    }

    @Override
    public Command2 getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Command2[] getCommands() {
        return commands.values().toArray(new Command2[0]);
    }

    /**
     * Runs one input line: the first word names the command, the others are its arguments
     * ({@code "..."} keeps spaces in one argument). An unknown name, {@code help} or {@code ?}
     * prints the commands' usage.
     */
    @Override
    public void addCommand(String line) {
        List<String> words = ScriptParser.split(line);
        if (words.isEmpty())
            return;
        Command2 command = getCommand(words.get(0));
        if (command == null) {
            printUsage();
            return;
        }
        try {
            command.execute(words.subList(1, words.size()).toArray(new String[0]));
        } catch (RuntimeException e) {
            System.out.println(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    protected void printUsage() {
        for (Command2 command : commands.values())
            System.out.printf("%-10s %-28s %s%n", command.getName(), command.getUsage(), command.getDescription());
    }
}
