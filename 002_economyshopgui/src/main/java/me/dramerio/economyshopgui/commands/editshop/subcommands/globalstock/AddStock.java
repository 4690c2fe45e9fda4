/*
 * Implements the global stock "add" subcommand, which raises an item's global stock by a given
 * amount. Arguments are read as section, item location and integer amount: the first two are
 * resolved by Methods, where a null result stops the command, and a missing argument sends the
 * syntax line. The new stock is found by reading the current stock for the item path and adding
 * the amount, and the sum is written back through the limited stock provider. Tab completion
 * offers sections, that section's item locations and sample amounts.
 */
package me.dramerio.economyshopgui.commands.editshop.subcommands.globalstock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.commands.editshop.Methods;
import me.dramerio.economyshopgui.commands.editshop.SubCommad;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.util.PermissionsCache;

import org.bukkit.command.CommandSender;
import org.bukkit.util.StringUtil;

public class AddStock extends SubCommad {
    private final Methods methods;
    private final EconomyShopGUI plugin;
    String section;
    String itemLoc;
    /**
     * Parsed from the fifth argument on each call and added to the stock read from the provider.
     */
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
        return Lang.EDITSHOP_ADD_GLOBALSTOCK_COMMAND_DESC.get();
    }

    @Override
    public String getSyntax() {
        return Lang.EDITSHOP_ADD_GLOBALSTOCK_COMMAND_SYNTAX.get();
    }

    @Override
    public boolean hasPermission(CommandSender source) {
        return PermissionsCache.hasPermission(source, "EconomyShopGUI.eshop.globalstock." + this.getName());
    }

    @Override
    public void perform(Object logger, String[] args) {
        if (args.length > 2) {
            // A null section or item location ends the command at once, before any later argument
            // is looked at.
            this.section = (methods.getSection(logger, args[2]));
            if (this.section == null) return;
            if (args.length > 3) {
                this.itemLoc = this.methods.getItemLoc(logger, this.section, args[3]);
                if (this.itemLoc == null) return;
                if (args.length > 4) {
                    try {
                        // A sign is accepted, so "-5" parses and lowers the stock, while
                        // non-numeric text gets the invalid-amount message.
                        this.amount = Integer.parseInt(args[4]);
                    } catch (NumberFormatException e) {
                        SendMessage.sendMessage(logger, Lang.NO_VALID_AMOUNT.get());
                        return;
                    }

                    // One key of the form "section.itemLoc" is used for the read, the write and
                    // the success message.
                    String path = this.section + "." + this.itemLoc;
                    // The stock is read and written back in one step, e.g. a current stock of 20
                    // with amount 5 writes 25, and amount -5 writes 15; the write passes null as
                    // the second argument and mode 1.
                    this.plugin.getLimitedStockProvider().setItemStock(path, null, 1, this.plugin.getLimitedStockProvider().getItemStock(path) + this.amount);
                    // The same success text as the set command is reused, with %itemPath% replaced
                    // by the path key.
                    SendMessage.sendMessage(logger, Lang.GLOBALSTOCK_SET_SUCCESSFUL.get().replace("%itemPath%", path));
                } else SendMessage.sendMessage(logger, this.getSyntax());
            } else SendMessage.sendMessage(logger, this.getSyntax());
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

                    return completions;
                } else return this.plugin.getShopSections();
            case 4:
                if (!this.plugin.getShopSections().contains(args[2])) return null;
                else if (!args[3].isEmpty()) {
                    List<String> completions = new ArrayList<>();
                    StringUtil.copyPartialMatches(args[3], this.plugin.getSection(args[2]).getItemLocs(), completions);
                    Collections.sort(completions);
                    return completions;
                } else return new ArrayList<>(this.plugin.getSection(args[2]).getItemLocs());
            case 5:
                // These are only samples; any integer typed in the fifth slot is accepted by
                // perform.
                return Arrays.asList("1", "5", "10", "25");
        }
        return null;
    }
}
