package me.dramerio.economyshopgui.commands.editshop;

import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * A subcommand of /editshop. Its args are all the arguments of /editshop: args[0] names its group,
 * or the subcommand itself when it has none, and args[1] names it in its group.
 */
public abstract class SubCommad {

    /** The name that /editshop is given to run it. */
    public abstract String getName();

    public abstract String getDescription();

    public abstract String getSyntax();

    /** Whether the sender may run it; /editshop neither lists nor runs it for others. */
    public abstract boolean hasPermission(CommandSender source);

    /**
     * Runs it; logger is whoever ran it (a player or the console), who gets its messages.
     */
    public abstract void perform(Object logger, String[] args);

    /** The suggestions for the last argument; null lets the server suggest player names. */
    public abstract List<String> getTabCompletion(String[] args);
}
