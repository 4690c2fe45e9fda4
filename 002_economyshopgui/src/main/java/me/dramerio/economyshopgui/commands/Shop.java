package me.dramerio.economyshopgui.commands;

import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.objects.MainMenu;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the main menu of the shop.
 */
public class Shop implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) new MainMenu((Player) sender);
        else sender.sendMessage(Lang.REAL_PLAYER.get());
        return true;
    }
}
