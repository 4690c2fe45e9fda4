// Stand-in of the game server's API (Bukkit): an executor that also completes.
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {
}
