package me.dramerio.economyshopgui.commands;

import java.util.Arrays;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.objects.MainMenu;
import me.dramerio.economyshopgui.objects.ShopSearch;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Opens the main menu of the shop; "search <text>" opens the shop items that the text finds, when
 * the search is on.
 */
public class Shop implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) sender.sendMessage(Lang.REAL_PLAYER.get());
        else if (args.length > 1 && args[0].equalsIgnoreCase("search") && EconomyShopGUI.getInstance().shopSearch)
            new ShopSearch((Player) sender, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
        else new MainMenu((Player) sender);
        return true;
    }
}
