/*
 * Implements the global stock "reset" subcommand, which clears global stock data for every
 * section, for one section, or for one item. A "*" in the section or item slot means all and
 * becomes null before the provider call, while real names are resolved through Methods, which
 * returns null to stop the command. A named item must report stock mode 1 from the limited stock
 * provider, otherwise a warning is sent and nothing is reset. The provider call is timed and the
 * elapsed milliseconds fill the success message, while an exception turns into a warning and a
 * stack trace. Tab completion always appends "*".
 */
package me.dramerio.economyshopgui.commands.editshop.subcommands.globalstock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.commands.editshop.Methods;
import me.dramerio.economyshopgui.commands.editshop.SubCommad;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.util.PermissionsCache;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class ResetStock extends SubCommad {

    private final Methods methods;
    private final EconomyShopGUI plugin;
    /**
     * Overwritten by each perform call; the values from the last call remain in the fields
     * afterwards.
     */
    String section;
    String itemLoc;
    /**
     * When non-null, this name is turned into an offline player's UUID for the reset; when null, a
     * null UUID is passed.
     */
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
        return Lang.EDITSHOP_RESET_GLOBALSTOCK_COMMAND_DESC.get();
    }

    @Override
    public String getSyntax() {
        return Lang.EDITSHOP_RESET_GLOBALSTOCK_COMMAND_SYNTAX.get();
    }

    @Override
    public boolean hasPermission(CommandSender source) {
        return PermissionsCache.hasPermission(source, "EconomyShopGUI.eshop.globalstock." + this.getName());
    }

    @Override
    public void perform(Object logger, String[] args) {
        if (args.length > 2) {
            // "*" becomes null, which skips section lookup and item handling below.
            String section = args[2].equals("*") ? null : args[2];
            if (section != null) {
                this.section = this.methods.getSection(logger, section);
                if (this.section == null) return;
            } else this.section = null;

            // A named section needs a fourth argument, either an item location or "*"; a section
            // alone only gets the syntax line.
            if (this.section != null) {
                if (args.length > 3) {
                    String itemLoc = args[3].equals("*") ? null : args[3];
                    if (itemLoc != null) {
                        this.itemLoc = this.methods.getItemLoc(logger, this.section, itemLoc);
                        if (this.itemLoc == null) {
                            return;
                        } else if (this.plugin.getLimitedStockProvider().getItemStockMode(this.section + "." + this.itemLoc) != 1) {
                            SendMessage.warnMessage("This item does not have any global stock limits", logger);
                            return;
                        }
                    } else this.itemLoc = null;
                } else {
                    SendMessage.sendMessage(logger, this.getSyntax());
                    return;
                }
            }

            try {
                // Only the provider call is timed, e.g. a call taking 120 ms puts "120" into
                // %time%.
                long start = System.currentTimeMillis();
                // The trailing 1 matches the mode value required by the item check above.
                this.plugin.getLimitedStockProvider().resetItemStock(this.section, this.itemLoc, playerName == null ? null : Bukkit.getOfflinePlayer(playerName).getUniqueId(), 1);
                SendMessage.infoMessage(Lang.STOCK_LIMIT_RESET_SUCCESSFUL.get().replace("%time%", String.valueOf(System.currentTimeMillis() - start)), logger);
            } catch (Exception e) {
                SendMessage.warnMessage("Failed to reset stock limit, see console for details", logger);
                e.printStackTrace();
            }

        } else SendMessage.sendMessage(logger, this.getSyntax());

    }

    @Override
    public List<String> getTabCompletion(String[] args) {
        switch (args.length) {
            case 3:
                if (!args[2].isEmpty()) {
                    List<String> completions = new ArrayList<>();
                    StringUtil.copyPartialMatches(args[2], this.plugin.getShopSections(), completions);
                    Collections.sort(completions);
                    // "*" is appended after sorting, so it is always last and offered regardless
                    // of the typed prefix.
                    completions.add("*");

                    return completions;
                } else {
                    List<String> list = new ArrayList<>(this.plugin.getShopSections());
                    list.add("*");

                    return list;
                }
            case 4:
                // There are no item suggestions after "*" or after a section name that is not an
                // exact, case-sensitive match.
                if (args[2].equals("*") || !this.plugin.getShopSections().contains(args[2])) return null;
                else if (!args[3].isEmpty()) {
                    List<String> completions = new ArrayList<>();
                    StringUtil.copyPartialMatches(args[3], this.plugin.getSection(args[2]).getItemLocs(), completions);
                    Collections.sort(completions);
                    completions.add("*");

                    return completions;
                } else {
                    // The item list is copied before "*" is added, so the section's own list stays
                    // unchanged.
                    List<String> list = new ArrayList<>(this.plugin.getSection(args[2]).getItemLocs());
                    list.add("*");

                    return list;
                }
            default:
                return null;
        }
    }
}
