/*
 * Handles the player-stock "add" editshop subcommand, which writes a stock amount for one shop
 * item, either for a named player or for all players. perform reads the player, section, item and
 * amount from args[2] to args[5], resolving section and item through Methods and parsing the
 * amount as an integer. It then hands the "section.itemLoc" path, the player's UUID or null, the
 * value 2 and the amount to the limited-stock provider's setItemStock. Replies use the
 * PLAYERSTOCK_SET messages, and getTabCompletion suggests players plus "all", sections, item
 * locations and sample amounts.
 */
package me.dramerio.economyshopgui.commands.editshop.subcommands.playerstock;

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
import me.dramerio.economyshopgui.util.PermissionsCache;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class AddStock extends SubCommad {

    private final Methods methods;
    private final EconomyShopGUI plugin;
    /**
     * These fields store the arguments of the most recent perform call on the instance rather than
     * in locals.
     */
    String section;
    String itemLoc;
    String playerName;
    int amount;

    public AddStock(EconomyShopGUI plugin, Methods methods) {
        this.plugin = plugin;
        this.methods = methods;
    }

    @Override
    public String getName() {
        return "add";
    }

    @Override
    public String getDescription() {
        return Lang.EDITSHOP_SET_PLAYERSTOCK_COMMAND_DESC.get();
    }

    @Override
    public String getSyntax() {
        return Lang.EDITSHOP_SET_PLAYERSTOCK_COMMAND_SYNTAX.get();
    }

    @Override
    public boolean hasPermission(CommandSender source) {
        // The permission node comes from getName: "EconomyShopGUI.eshop.playerstock.add".
        return PermissionsCache.hasPermission(source, "EconomyShopGUI.eshop.playerstock." + this.getName());
    }

    @Override
    public void perform(Object logger, String[] args) {
        // Each missing argument, from the player up to the amount, falls through to the matching
        // else branch, which prints the syntax.
        if (args.length > 2) {
            // The "all" keyword is matched case-insensitively and becomes a null name, meaning
            // every player.
            this.playerName = args[2].equalsIgnoreCase("all") ? null : args[2];
            if (args.length > 3) {
                // When the section or item cannot be resolved, Methods returns null and the
                // command ends there without printing the syntax.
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
                            // For example, "25" is stored as 25, while "abc" or an out-of-range
                            // number such as "3000000000" triggers NO_VALID_AMOUNT and nothing is
                            // written.
                            this.amount = Integer.parseInt(args[5]);
                        } catch (NumberFormatException e) {
                            SendMessage.sendMessage(logger, Lang.NO_VALID_AMOUNT.get());
                            return;
                        }

                        // The item is addressed by the joined path, so section "ores" with item
                        // "3" gives "ores.3", the same string that fills %itemPath% below. A named
                        // player becomes a UUID through Bukkit.getOfflinePlayer, and null means
                        // all players.
                        this.plugin.getLimitedStockProvider().setItemStock(this.section + "." + this.itemLoc, this.playerName == null ? null : Bukkit.getOfflinePlayer(this.playerName).getUniqueId(), 2, this.amount);
                        if (this.playerName == null) SendMessage.sendMessage(logger, Lang.PLAYERSTOCK_SET_ALL_PLAYERS.get().replace("%itemPath%", this.section + "." + this.itemLoc));
                        else SendMessage.sendMessage(logger, Lang.PLAYERSTOCK_SET_SUCCESSFUL.get().replace("%player%", this.playerName).replace("%itemPath%", this.section + "." + this.itemLoc));
                    } else SendMessage.sendMessage(logger, this.getSyntax());
                } else SendMessage.sendMessage(logger, this.getSyntax());
            } else SendMessage.sendMessage(logger, this.getSyntax());
        } else SendMessage.sendMessage(logger, this.getSyntax());
    }

    @Override
    public List<String> getTabCompletion(String[] args) {
        // The switch is keyed by the number of typed tokens, so case 3 completes the player, 4 the
        // section, 5 the item and 6 the amount.
        switch (args.length) {
            case 3:
                if (!args[2].isEmpty()) {
                    List<String> list = this.plugin.getServer().getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                    // "all" is added before filtering, so it survives only if it matches the typed
                    // prefix.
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
                // Item suggestions need args[3] to be an existing section; otherwise null is
                // returned.
                if (this.plugin.getShopSections().contains(args[3])) {
                    if (!args[4].isEmpty()) {
                        List<String> completions = new ArrayList<>();
                        StringUtil.copyPartialMatches(args[4], this.plugin.getSection(args[3]).getItemLocs(), completions);
                        Collections.sort(completions);
                        return completions;
                    } else return new ArrayList<>(this.plugin.getSection(args[3]).getItemLocs());
                } else return null;
            case 6:
                // These are sample amounts only; perform accepts any value that parseInt can read.
                return Arrays.asList("1", "5", "10", "25");
            default:
                return null;
        }
    }
}
