/*
 * Handles the player-stock "reset" editshop subcommand, which clears per-player stock data for one
 * item, one section or all sections, and for one named player or all players. perform resolves a
 * section and item from args[3] and args[4] unless "*" is given, requires the item's stock mode to
 * equal 2, then calls resetItemStock on the limited-stock provider and reports the elapsed
 * milliseconds. getTabCompletion mirrors these arguments, suggesting online players, sections and
 * item locations, each with "*".
 */
package me.dramerio.economyshopgui.commands.editshop.subcommands.playerstock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.commands.editshop.Methods;
import me.dramerio.economyshopgui.commands.editshop.SubCommad;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.util.PermissionsCache;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class ResetStock extends SubCommad {

    private final Methods methods;
    private final EconomyShopGUI plugin;
    /**
     * These fields hold the arguments of the latest perform call and persist on the instance.
     */
    String section;
    String itemLoc;
    String playerName;

    public ResetStock(EconomyShopGUI plugin, Methods methods) {
        this.plugin = plugin;
        this.methods = methods;
    }

    @Override
    public String getName() {
        return "reset";
    }

    @Override
    public String getDescription() {
        return Lang.EDITSHOP_RESET_PLAYERSTOCK_COMMAND_DESC.get();
    }

    @Override
    public String getSyntax() {
        return Lang.EDITSHOP_RESET_PLAYERSTOCK_COMMAND_SYNTAX.get();
    }

    @Override
    public boolean hasPermission(CommandSender source) {
        // The permission node comes from getName: "EconomyShopGUI.eshop.playerstock.reset".
        return PermissionsCache.hasPermission(source, "EconomyShopGUI.eshop.playerstock." + this.getName());
    }

    @Override
    public void perform(Object logger, String[] args) {
        // The player is args[2], the section args[3] and the optional item args[4]. With fewer
        // than four arguments only the syntax is shown.
        if (args.length > 2) {
            // Only an exact "*" means all players and is stored as null.
            this.playerName = args[2].equals("*") ? null : args[2];
            if (args.length > 3) {
                // With "*" as the section, item handling is skipped and resetItemStock receives a
                // null section. For example, "reset * *" has null for both the section and the
                // player.
                String section = args[3].equals("*") ? null : args[3];
                if (section != null) {
                    // An unresolvable section name makes getSection return null, and the command
                    // stops without sending anything itself.
                    this.section = this.methods.getSection(logger, section);
                    if (this.section == null) {
                        return;
                    }
                } else this.section = null;

                if (this.section != null) {
                    // After a concrete section, the item argument is required; "*" there covers
                    // every item of that section.
                    if (args.length <= 4) {
                        SendMessage.sendMessage(logger, this.getSyntax());
                        return;
                    }

                    String itemLoc = args[4].equals("*") ? null : args[4];
                    if (itemLoc != null) {
                        this.itemLoc = this.methods.getItemLoc(logger, this.section, itemLoc);
                        if (this.itemLoc == null) {
                            return;
                        }

                        // Only items whose stock mode for the path "section.itemLoc" equals 2 may
                        // be reset, and that same 2 is passed to resetItemStock.
                        if (this.plugin.getLimitedStockProvider().getItemStockMode(this.section + "." + this.itemLoc) != 2) {
                            SendMessage.warnMessage("This item does not have any player stock limits", logger);
                            return;
                        }

                    } else this.itemLoc = null;
                }

                // Exceptions from the provider are caught, so the sender gets a warning and the
                // console gets the stack trace.
                try {
                    long start = System.currentTimeMillis();
                    // A named player is resolved through Bukkit.getOfflinePlayer and need not be
                    // online; null covers every player.
                    this.plugin.getLimitedStockProvider().resetItemStock(this.section, this.itemLoc, this.playerName == null ? null : Bukkit.getOfflinePlayer(this.playerName).getUniqueId(), 2);
                    // The elapsed time in milliseconds replaces %time%; for example, a reset
                    // taking 8 ms reports "8".
                    SendMessage.infoMessage(Lang.STOCK_LIMIT_RESET_SUCCESSFUL.get().replace("%time%", String.valueOf(System.currentTimeMillis() - start)), logger);
                } catch (Exception e) {
                    SendMessage.warnMessage("Failed to reset stock limit, see console for details", logger);
                    e.printStackTrace();
                }
            } else SendMessage.sendMessage(logger, this.getSyntax());
        } else SendMessage.sendMessage(logger, this.getSyntax());
    }

    @Override
    public List<String> getTabCompletion(String[] args) {
        // args.length counts the token being typed: 3 is the player, 4 the section and 5 the item.
        switch (args.length) {
            case 3 -> {
                if (!args[2].isEmpty()) {
                    List<String> list = this.plugin.getServer().getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                    // "*" is part of the list before filtering, so it appears only when the typed
                    // prefix matches it.
                    list.add("*");
                    List<String> completions = new ArrayList<>();
                    StringUtil.copyPartialMatches(args[2], list, completions);
                    Collections.sort(completions);
                    return completions;
                } else {
                    List<String> list = this.plugin.getServer().getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                    list.add("*");
                    return list;
                }
            }
            case 4 -> {
                if (!args[3].isEmpty()) {
                    List<String> completions = new ArrayList<>();
                    StringUtil.copyPartialMatches(args[3], this.plugin.getShopSections(), completions);
                    Collections.sort(completions);
                    // "*" is appended after sorting, so it always ends the section suggestions.
                    completions.add("*");
                    return completions;
                } else {
                    List<String> list = new ArrayList<>(this.plugin.getShopSections());
                    list.add("*");
                    return list;
                }
            }
            case 5 -> {
                // Item locations are offered only for an existing section that is not the
                // wildcard; otherwise null is returned.
                if (!args[3].equals("*") && this.plugin.getShopSections().contains(args[3])) {
                    if (!args[4].isEmpty()) {
                        List<String> completions = new ArrayList<>();
                        StringUtil.copyPartialMatches(args[4], this.plugin.getSection(args[3]).getItemLocs(), completions);
                        Collections.sort(completions);
                        completions.add("*");
                        return completions;
                    } else {
                        List<String> list = new ArrayList<>(this.plugin.getSection(args[3]).getItemLocs());
                        list.add("*");
                        return list;
                    }
                }
                return null;
            }
            default -> {
                return null;
            }
        }
    }
}
