/*
 * Implements the dynamic pricing "reset" edit-shop subcommand. perform refuses to run unless the
 * plugin's dynamicPricing flag is on, then either wipes all dynamic pricing data or resets a
 * single item addressed as section.itemLoc. Section and item arguments are resolved through the
 * shared Methods helper, and a null result from it stops the command. A full reset requested by a
 * player goes through a chat ConfirmRequest, while any other sender resets at once.
 * getTabCompletion suggests sections plus "all" for the third argument and that section's item
 * locations for the fourth.
 */
package me.dramerio.economyshopgui.commands.editshop.subcommands.dynamicPricing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.commands.editshop.Methods;
import me.dramerio.economyshopgui.commands.editshop.SubCommad;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.util.ConfirmRequest;
import me.dramerio.economyshopgui.util.PermissionsCache;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class ResetDynamicPricing extends SubCommad {

    private final EconomyShopGUI plugin;
    private final Methods methods;
    /**
     * Written by each perform call and overwritten on the next one; the item path sent to the
     * provider is built from these two fields.
     */
    String section;
    String itemLoc;

    public ResetDynamicPricing(EconomyShopGUI plugin, Methods methods) {
        this.plugin = plugin;
        this.methods = methods;
    }

    @Override
    public String getName() {
        return "reset";
    }

    @Override
    public String getDescription() {
        return Lang.EDITSHOP_RESET_DYNAMICPRICING_SUBCOMMAND_DESC.get();
    }

    @Override
    public String getSyntax() {
        return Lang.EDITSHOP_RESET_DYNAMICPRICING_SUBCOMMAND_SYNTAX.get();
    }

    @Override
    public boolean hasPermission(CommandSender source) {
        return PermissionsCache.hasPermission(source, "EconomyShopGUI.eshop.dynamicpricing" + this.getName());
    }

    @Override
    public void perform(Object logger, String[] args) {
        if (!this.plugin.dynamicPricing) {
            SendMessage.sendMessage(logger, ChatColor.RED + "DynamicPricing needs to be enabled to use this command, you may enable it inside the config.yml or per item/section.");
            return;
        }

        // The section name sits in args[2], so with two or fewer arguments only the syntax line is
        // sent.
        if (args.length > 2) {
            // Both "all" and "*" select the full reset, although tab completion only suggests
            // "all".
            if (args[2].equalsIgnoreCase("all") ||args[2].equalsIgnoreCase("*")) {
                // Only a player can answer in chat, so only players get the yes/no prompt, and the
                // reset runs inside the callback only on a confirmed answer.
                if (logger instanceof Player) {
                    new ConfirmRequest(this.plugin, ChatColor.RED + "Are you sure you want to continue? This will reset all dynamic pricing data from the database.\n" +
                            ChatColor.GREEN + "Enter 'yes' or 'no' in chat to continue", (Player) logger, confirmed -> {
                        if (confirmed) {
                            this.plugin.resetDynamicPricing(logger);
                        }
                    });
                } else {
                    this.plugin.resetDynamicPricing(logger);
                }
                // Returning here keeps "all" or "*" from being looked up as a section name.
                return;
            }

            this.section = this.methods.getSection(logger, args[2]);
            if (this.section == null) return;

            // A section given without an item falls through to the syntax message, so this command
            // has no section-wide reset.
            if (args.length > 3) {
                this.itemLoc = this.methods.getItemLoc(logger, this.section, args[3]);
                if (this.itemLoc == null) return;

                // The provider key joins section and item location with a dot, e.g. section
                // "blocks" and item "5" give "blocks.5", and the same string fills %itemPath%.
                this.plugin.getDynamicPricingProvider().resetDynamicPricing(this.section + "." + itemLoc);
                SendMessage.sendMessage(logger, Lang.DYNAMICPRICING_RESET_SPECIFIC_ITEM.get().replace("%itemPath%", this.section + "." + this.itemLoc));
            } else SendMessage.sendMessage(logger, this.getSyntax());
        } else SendMessage.sendMessage(logger, this.getSyntax());
    }

    @Override
    public List<String> getTabCompletion(String[] args) {
        switch (args.length) {
            case 3:
                // "all" is added before filtering, so it is only offered when it matches the typed
                // prefix, and the matches come back sorted.
                if (!args[2].isEmpty()) {
                    List<String> list = new ArrayList<>(this.plugin.getShopSections());
                    list.add("all");
                    List<String> completions = new ArrayList<>();
                    StringUtil.copyPartialMatches(args[2], list, completions);
                    Collections.sort(completions);
                    return completions;
                }
                // With nothing typed yet, the unsorted section list plus "all" is returned.
                List<String> list = new ArrayList<>(this.plugin.getShopSections());
                list.add("all");
                return list;
            case 4:
                // Item suggestions need an exact, case-sensitive section name; an unknown section
                // gives null.
                if (!this.plugin.getShopSections().contains(args[2])) return null;
                else if (!args[3].isEmpty()) {
                    List<String> completions = new ArrayList<>();
                    StringUtil.copyPartialMatches(args[3], this.plugin.getSection(args[2]).getItemLocs(), completions);
                    Collections.sort(completions);
                    return completions;
                } else return this.plugin.getSection(args[2]).getItemLocs();
        }
        return null;
    }
}
