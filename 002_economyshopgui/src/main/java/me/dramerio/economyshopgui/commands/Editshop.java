package me.dramerio.economyshopgui.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.commands.editshop.Methods;
import me.dramerio.economyshopgui.commands.editshop.SubCommad;
import me.dramerio.economyshopgui.commands.editshop.subcommands.Import;
import me.dramerio.economyshopgui.commands.editshop.subcommands.Update;
import me.dramerio.economyshopgui.commands.editshop.subcommands.dynamicPricing.ResetDynamicPricing;
import me.dramerio.economyshopgui.commands.editshop.subcommands.globalstock.SetStock;
import me.dramerio.economyshopgui.files.Lang;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.util.StringUtil;

/**
 * /editshop (alias /eshop): args[0] names a group of subcommands (args[1] then names one of them) or
 * a subcommand without a group. Each subcommand checks its own permission; without a subcommand the
 * sender gets the list of those it may use.
 */
public class Editshop implements TabExecutor {

    /** The subcommands by group, in the order they are listed; those without a group under null. */
    private final Map<String, List<SubCommad>> subCommands = new LinkedHashMap<>();

    public Editshop(EconomyShopGUI plugin) {
        Methods methods = new Methods(plugin);
        add(null, new Update());
        add("dynamicpricing", new ResetDynamicPricing(plugin, methods));
        add("globalsell", new me.dramerio.economyshopgui.commands.editshop.subcommands.globalsell.SetLimit(plugin, methods));
        add("globalsell", new me.dramerio.economyshopgui.commands.editshop.subcommands.globalsell.ResetLimit(plugin, methods));
        add("globalstock", new SetStock(plugin, methods));
        add("globalstock", new me.dramerio.economyshopgui.commands.editshop.subcommands.globalstock.AddStock(plugin, methods));
        add("globalstock", new me.dramerio.economyshopgui.commands.editshop.subcommands.globalstock.ResetStock(plugin, methods));
        add("playersell", new me.dramerio.economyshopgui.commands.editshop.subcommands.playersell.SetLimit(plugin, methods));
        add("playersell", new me.dramerio.economyshopgui.commands.editshop.subcommands.playersell.ResetLimit(plugin, methods));
        add("playerstock", new me.dramerio.economyshopgui.commands.editshop.subcommands.playerstock.AddStock(plugin, methods));
        add("playerstock", new me.dramerio.economyshopgui.commands.editshop.subcommands.playerstock.ResetStock(plugin, methods));
        add(null, new Import(plugin, methods));
    }

    private void add(String group, SubCommad subCommand) {
        this.subCommands.computeIfAbsent(group, g -> new ArrayList<>()).add(subCommand);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        SubCommad subCommand = find(args);
        if (subCommand == null) {
            List<SubCommad> allowed = this.subCommands.values().stream().flatMap(List::stream).filter(c -> c.hasPermission(sender)).toList();
            if (allowed.isEmpty()) sender.sendMessage(Lang.NO_PERMISSIONS.get());
            for (SubCommad c : allowed) sender.sendMessage(ChatColor.YELLOW + c.getSyntax() + ChatColor.GRAY + " - " + c.getDescription());
        } else if (!subCommand.hasPermission(sender)) {
            sender.sendMessage(Lang.NO_PERMISSIONS.get());
        } else subCommand.perform(sender, args);
        return true;
    }

    /**
     * The subcommand that args[0] names, or that args[1] names in the group args[0] names; null for
     * none.
     */
    private SubCommad find(String[] args) {
        if (args.length == 0) return null;
        for (SubCommad c : this.subCommands.getOrDefault(null, List.of()))
            if (c.getName().equalsIgnoreCase(args[0])) return c;
        if (args.length == 1) return null;
        for (SubCommad c : this.subCommands.getOrDefault(args[0].toLowerCase(Locale.ENGLISH), List.of()))
            if (c.getName().equalsIgnoreCase(args[1])) return c;
        return null;
    }

    /** The names of the group's subcommands that the sender may use. */
    private Stream<String> allowed(CommandSender sender, String group) {
        return this.subCommands.getOrDefault(group, List.of()).stream().filter(c -> c.hasPermission(sender)).map(SubCommad::getName);
    }

    /**
     * Offers the groups and the subcommands without a group, then the names in the group, then what
     * the subcommand offers; only what the sender may use.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            allowed(sender, null).forEach(options::add);
            this.subCommands.keySet().stream().filter(group -> group != null && allowed(sender, group).findAny().isPresent()).forEach(options::add);
        } else if (args.length == 2 && this.subCommands.containsKey(args[0].toLowerCase(Locale.ENGLISH))) {
            allowed(sender, args[0].toLowerCase(Locale.ENGLISH)).forEach(options::add);
        } else {
            SubCommad subCommand = find(args);
            return subCommand != null && subCommand.hasPermission(sender) ? subCommand.getTabCompletion(args) : options;
        }
        List<String> completions = StringUtil.copyPartialMatches(args[args.length - 1], options, new ArrayList<>());
        Collections.sort(completions);
        return completions;
    }
}
