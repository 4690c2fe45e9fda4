/*
 * Shows money balances. With no arguments it shows the sender's own balance (bal permission); with
 * one argument it shows a named online player's balance (balothers permission). The world check
 * runs before either permission check, so a disabled world blocks both forms. The disabled-world
 * list is static and shared by all instances through setDisabledWorlds.
 */
package me.dramerio.economyshopgui.commands;

import java.util.ArrayList;
import java.util.List;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Money implements CommandExecutor {

    EconomyShopGUI plugin;

    public Money(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }

    // Worlds in which this command is disabled
    private static List<String> disabledWorlds = new ArrayList<String>();

    /**
     * The reference is kept as given; null disables the command in every world.
     */
    public static void setDisabledWorlds(List<String> newDisabledWorlds) {
        disabledWorlds = newDisabledWorlds;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (hasAccesInWorld(player)) {
                // Each argument count checks its own permission, so a player may be allowed to see
                // their own balance but not others'.
                if (args.length == 0) {
                    if (sender.hasPermission("EconomyShopGUI.bal")) {
                        player.sendMessage(Lang.CHECK_BALANCE.get().replace("%amountofmoney%", EconomyShopGUI.formatPrice(EconomyShopGUI.getInstance().economy.getBalance(player))));
                    } else {
                        player.sendMessage(Lang.NO_PERMISSIONS.get());
                    }
                } else if (args.length == 1) {
                    if (sender.hasPermission("EconomyShopGUI.balothers")) {
                        // Only online players resolve; any other name gets the not-online message.
                        Player playertocheck = Bukkit.getPlayer(args[0]);
                        if (playertocheck != null) {
                            player.sendMessage(Lang.CHECK_BALANCE_OTHER_PLAYER.get().replace("%playername%", playertocheck.getName()).replace("%amountofmoney%", EconomyShopGUI.formatPrice(EconomyShopGUI.getInstance().economy.getBalance(playertocheck))));
                        } else {
                            player.sendMessage(Lang.PLAYER_NOT_ONLINE.get());
                        }
                    } else {
                        player.sendMessage(Lang.NO_PERMISSIONS.get());
                    }
                } else {
                    // Two or more arguments return false, which makes Bukkit print the command's
                    // usage.
                    return false;
                }
            }
        } else {
            // Non-player senders only get a line on standard output.
            System.out.println(Lang.REAL_PLAYER.get());
        }

        return true;
    }

    /**
     * Returns true only for a non-null list that lacks the world's exact name; otherwise it tells
     * the player the command is disabled there.
     */
    private boolean hasAccesInWorld(Player player){
        if(disabledWorlds != null && !disabledWorlds.contains(player.getWorld().getName())){
            return true;
        } else {
            player.sendMessage(Lang.COMMAND_DISABLED_IN_WORLD.get());
            return false;
        }
    }

}
