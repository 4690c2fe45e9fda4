/*
 * Handles the player-sell "reset" editshop subcommand, which clears recorded player sell-limit
 * data for one item, a whole shop section or every section, and for one named player or all
 * players. perform reads positional arguments from args[2] onward, resolves the section and item
 * through Methods, requires the item's sell-limit mode to equal 2, then calls the limited-sell
 * provider and reports how long the reset took. getTabCompletion suggests online player names,
 * shop sections and item locations, adding "*" as the wildcard choice at each step.
 */
package me.dramerio.economyshopgui.commands.editshop.subcommands.playersell;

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

public class ResetLimit extends SubCommad {

    private final Methods methods;
    private final EconomyShopGUI plugin;
    /**
     * These fields hold the parsed arguments of the most recent perform call and live as long as
     * the instance, since perform writes them instead of using locals.
     */
    String section;
    String itemLoc;
    String playerName;

    public ResetLimit(EconomyShopGUI plugin, Methods methods) {
        this.plugin = plugin;
        this.methods = methods;
    }

    @Override
    public String getName() {
        return "reset";
    }

    @Override
    public String getDescription() {
        return Lang.EDITSHOP_RESET_PLAYERSELL_COMMAND_DESC.get();
    }

    @Override
    public String getSyntax() {
        return Lang.EDITSHOP_RESET_PLAYERSELL_COMMAND_SYNTAX.get();
    }

    @Override
    public boolean hasPermission(CommandSender source) {
        // The permission node is built from getName, giving
        // "EconomyShopGUI.eshop.playersell.reset".
        return PermissionsCache.hasPermission(source, "EconomyShopGUI.eshop.playersell." + this.getName());
    }

    @Override
    public void perform(Object logger, String[] args) {
        // args[0] and args[1] are not read here: the player is args[2], the section args[3] and
        // the item args[4]. With no player or no section argument only the syntax is printed.
        if (args.length > 2) {
            // Only an exact "*" is a wildcard; null then stands for all players in the reset call.
            this.playerName = args[2].equals("*") ? null : args[2];
            if (args.length > 3) {
                String section = args[3].equals("*") ? null : args[3];
                if (section != null) {
                    // Methods.getSection yields null for a section it cannot resolve, and the
                    // command then stops without sending anything itself.
                    this.section = this.methods.getSection(logger, section);
                    if (this.section == null) {
                        return;
                    }
                } else this.section = null;

                if (this.section != null) {
                    // Once a concrete section is named, the item argument becomes mandatory. For
                    // example, "reset Steve Blocks" only prints the syntax, while "reset Steve
                    // Blocks *" resets Steve's limits for every item in Blocks.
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

                        // The provider is keyed by the joined path "section.itemLoc". Only items
                        // whose sell-limit mode equals 2 continue; the same 2 is passed to the
                        // reset call below.
                        if (this.plugin.getLimitedSellProvider().getSellLimitMode(this.section + "." + this.itemLoc) != 2) {
                            SendMessage.warnMessage("This item does not have any player sell limits", logger);
                            return;
                        }

                    } else this.itemLoc = null;
                }

                // Any exception from the provider is caught so the sender still gets a reply,
                // while printStackTrace sends the details to the console.
                try {
                    long start = System.currentTimeMillis();
                    // A named player is turned into a UUID through Bukkit.getOfflinePlayer, so
                    // that player need not be online.
                    this.plugin.getLimitedSellProvider().resetItemLinit(this.section, this.itemLoc, this.playerName == null ? null : Bukkit.getOfflinePlayer(this.playerName).getUniqueId(), 2);
                    // The milliseconds spent in the reset call replace %time%; for example, a
                    // start 12 ms before this line gives "12".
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
        // args.length counts the token being typed, so case 3 completes args[2], case 4 args[3]
        // and case 5 args[4].
        switch (args.length) {
            case 3 -> {
                if (!args[2].isEmpty()) {
                    List<String> list = this.plugin.getServer().getOnlinePlayers().stream().map(Player::getName).collect(Collectors.toList());
                    // "*" joins the player list before filtering, so it appears only when the
                    // typed prefix matches it.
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
                    // Here "*" is appended after filtering and sorting, so it is always offered
                    // last whatever prefix was typed.
                    completions.add("*");
                    return completions;
                } else {
                    List<String> list = new ArrayList<>(this.plugin.getShopSections());
                    list.add("*");
                    return list;
                }
            }
            case 5 -> {
                // Item locations are listed only for an existing section that is not the wildcard;
                // otherwise null is returned.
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
