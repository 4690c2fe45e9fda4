/*
 * Handles /sreload: after a permission check it calls EconomyShopGUI.reload and then confirms to
 * the sender.
 */
package me.dramerio.economyshopgui.commands;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Reloads the configuration, the shop layout and the providers; needs EconomyShopGUI.reload.
 */
public class Sreload implements CommandExecutor {

    private final EconomyShopGUI plugin;

    public Sreload(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Without the permission nothing reloads; returning true keeps Bukkit from printing the
        // command's usage text.
        if (!sender.hasPermission("EconomyShopGUI.reload")) {
            sender.sendMessage(Lang.NO_PERMISSIONS.get());
            return true;
        }
        // Runs on the command's thread, and the confirmation follows only once reload returns
        // without throwing.
        this.plugin.reload();
        sender.sendMessage(Lang.RELOADED.get());
        return true;
    }
}
