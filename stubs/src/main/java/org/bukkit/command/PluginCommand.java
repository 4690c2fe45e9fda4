// Stand-in of the game server's API (Bukkit): a command declared in a plug-in's plugin.yml.
package org.bukkit.command;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.StringUtil;

public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, List<String> aliases, Plugin plugin) {
        super(name, usage, aliases);
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the executor; when it returns false, or none is set, the sender gets the usage text. */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!plugin.isEnabled()) return false;
        boolean done = executor != null && executor.onCommand(sender, this, label, args);
        if (!done) {
            for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        }
        return done;
    }

    /** The executor's completions, or online player names when it has none or returns null. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter c = executor instanceof TabCompleter ? (TabCompleter) executor : null;
        List<String> result = c == null ? null : c.onTabComplete(sender, this, alias, args);
        if (result == null) {
            result = new java.util.ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers())
                if (StringUtil.startsWithIgnoreCase(p.getName(), args[args.length - 1])) result.add(p.getName());
        }
        return result;
    }
}
