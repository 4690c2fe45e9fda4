// Stand-in of the game server's API (Bukkit): suggests arguments; null lets the server suggest player names.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
