/*
 * Handles the player-sell "set" editshop subcommand, which sets a sell-limit amount on one shop
 * item for a named player or for all players. perform walks the positional arguments args[2] to
 * args[5] (player, section, item, amount), checks each through Methods or integer parsing, and
 * stops at the first failure. It then passes the looked-up ShopItem to the limited-sell provider
 * and confirms with a language message. No wildcard exists for the section or item, and the player
 * wildcard is "all", not "*".
 */
package me.dramerio.economyshopgui.commands.editshop.subcommands.playersell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.commands.editshop.Methods;
import me.dramerio.economyshopgui.commands.editshop.SubCommad;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.util.PermissionsCache;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class SetLimit extends SubCommad {

    private final Methods methods;
    private final EconomyShopGUI plugin;
    /**
     * These fields hold the arguments parsed by the latest perform call and stay on the instance
     * between calls.
     */
    String section;
    String itemLoc;
    String playerName;
    int amount;

    public SetLimit(EconomyShopGUI plugin, Methods methods) {
        this.plugin = plugin;
        this.methods = methods;
    }

    @Override
    public String getName() {
        return "set";
    }

    @Override
    public String getDescription() {
        return Lang.EDITSHOP_SET_PLAYERSELL_COMMAND_DESC.get();
    }

    @Override
    public String getSyntax() {
        return Lang.EDITSHOP_SET_PLAYERSELL_COMMAND_SYNTAX.get();
    }

    @Override
    public boolean hasPermission(CommandSender source) {
        // The permission node is derived from getName: "EconomyShopGUI.eshop.playersell.set".
        return PermissionsCache.hasPermission(source, "EconomyShopGUI.eshop.playersell." + this.getName());
    }

    @Override
    public void perform(Object logger, String[] args) {
        if (args.length > 2) {
            // "all" is compared ignoring case, so "ALL" also selects every player, and the null
            // name marks that case for the provider.
            this.playerName = args[2].equalsIgnoreCase("all") ? null : args[2];
            if (args.length > 3) {
                // When getSection or getItemLoc cannot resolve the name, it returns null and
                // perform returns without printing the syntax.
                this.section = this.methods.getSection(logger, args[3]);
                if (this.section == null) {
                    return;
                }
                if (args.length > 4) {
                    this.itemLoc = this.methods.getItemLoc(logger, this.section, args[4]);
                    if (this.itemLoc == null) {
                        return;
                    }
                    if (args.length > 5) {
                        try {
                            // parseInt accepts a sign, so "-5" becomes -5. Text such as "ten", or
                            // a value past Integer.MAX_VALUE like "3000000000", throws and
                            // produces the NO_VALID_AMOUNT message instead.
                            this.amount = Integer.parseInt(args[5]);
                        } catch (NumberFormatException e) {
                            SendMessage.sendMessage(logger, Lang.NO_VALID_AMOUNT.get());
                            return;
                        }

                        // The ShopItem is looked up with the section and item location validated
                        // above, and its getItemPath fills %itemPath% in the reply.
                        ShopItem shopItem = this.plugin.getShopItem(this.section, this.itemLoc);
                        // A named player is resolved to a UUID by Bukkit.getOfflinePlayer, so
                        // offline players can be targeted; null means all players.
                        this.plugin.getLimitedSellProvider().setLimit(shopItem, this.playerName == null ? null : Bukkit.getOfflinePlayer(this.playerName).getUniqueId(), this.amount);
                        // The all-players reply has no %player% placeholder, so only the item path
                        // is substituted there.
                        if (this.playerName == null) SendMessage.sendMessage(logger, Lang.PLAYERSELL_SET_ALL_PLAYERS.get().replace("%itemPath%", shopItem.getItemPath()));
                        else SendMessage.sendMessage(logger, Lang.PLAYERSELL_SET_SUCCESSFUL.get().replace("%player%", this.playerName).replace("%itemPath%", shopItem.getItemPath()));
                    } else SendMessage.sendMessage(logger, this.getSyntax());
                } else SendMessage.sendMessage(logger, this.getSyntax());
            } else SendMessage.sendMessage(logger, this.getSyntax());
        } else SendMessage.sendMessage(logger, this.getSyntax());
    }

    @Override
    public List<String> getTabCompletion(String[] args) {
        // args.length counts the token being typed: 3 is the player, 4 the section, 5 the item and
        // 6 the amount.
        switch (args.length) {
            case 3:
                if (!args[2].isEmpty()) {
                    List<String> list = this.plugin.getServer().getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                    // "all" is added before the prefix filter, so it is suggested only when what
                    // was typed matches it.
                    list.add("all");
                    List<String> completions = new ArrayList<>();
                    StringUtil.copyPartialMatches(args[2], list, completions);
                    Collections.sort(completions);
                    return completions;
                } else {
                    List<String> list = this.plugin.getServer().getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                    list.add("all");
                    return list;
                }
            case 4:
                if (!args[3].isEmpty()) {
                    List<String> completions = new ArrayList<>();
                    StringUtil.copyPartialMatches(args[3], this.plugin.getShopSections(), completions);
                    Collections.sort(completions);
                    return completions;
                } else return this.plugin.getShopSections();
            case 5:
                // Item locations are suggested only when args[3] is a known section name;
                // otherwise null is returned.
                if (this.plugin.getShopSections().contains(args[3])) {
                    if (!args[4].isEmpty()) {
                        List<String> completions = new ArrayList<>();
                        StringUtil.copyPartialMatches(args[4], this.plugin.getSection(args[3]).getItemLocs(), completions);
                        Collections.sort(completions);
                        return completions;
                    } else return this.plugin.getSection(args[3]).getItemLocs();
                } else return null;
            case 6:
                // These are fixed sample amounts; perform still accepts any integer.
                return Arrays.asList("1", "5", "10", "25");
            default:
                return null;
        }
    }
}
