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
    private final Map<String, ShellCommand> commands = new LinkedHashMap<String, ShellCommand>();

    protected ShellBase() {
    }

    protected void registerCommand(ShellCommand command) {
        // Names are matched case-insensitively. Registering a name again replaces that command but
        // keeps its place in the listing.
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
    }

    @Override
    public ShellCommand getCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public ShellCommand[] getCommands() {
        return commands.values().toArray(new ShellCommand[0]);
    }

    /**
     * Runs one input line: the first word names the command, the others are its arguments
     * ({@code "..."} keeps spaces in one argument). An unknown name, {@code help} or {@code ?}
     * prints the commands' usage.
     */
    @Override
    public void addCommand(String line) {
        List<String> words = ScriptParser.split(line);
        // Blank lines are ignored.
        if (words.isEmpty())
            return;
        ShellCommand command = getCommand(words.get(0));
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
        for (ShellCommand command : commands.values())
            System.out.printf("%-10s %-28s %s%n", command.getName(), command.getUsage(), command.getDescription());
    }
}
