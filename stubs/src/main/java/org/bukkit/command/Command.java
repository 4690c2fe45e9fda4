// Stand-in of the game server's API (Bukkit): a command with its aliases and usage text.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private final String usage;
    private final List<String> aliases;

    protected Command(String name, String usage, List<String> aliases) {
        this.name = name;
        this.usage = usage == null ? "/" + name : usage;
        this.aliases = new ArrayList<>(aliases);
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public List<String> getAliases() {
        return aliases;
    }

    /**
     * Whether the command was registered with the map; the map keeps its entries, as the server's
     * does, so there is nothing else to undo.
     */
    public boolean unregister(SimpleCommandMap commandMap) {
        return commandMap.getCommand(name) == this;
    }
}
