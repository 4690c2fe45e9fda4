/*
 * Implements the update subcommand of /editshop, which hands a player who runs it to UpdateHandler
 * and refuses the console.
 */
package me.dramerio.economyshopgui.commands.editshop.subcommands;

import java.util.Collections;
import java.util.List;

import me.dramerio.economyshopgui.commands.editshop.SubCommad;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.methodes.UpdateHandler;
import me.dramerio.economyshopgui.util.PermissionsCache;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /editshop update: checks the update server for a newer version; the player who runs it gets the
 * answer.
 */
public class Update extends SubCommad {

    @Override
    public String getName() {
        return "update";
    }

    @Override
    public String getDescription() {
        return Lang.EDITSHOP_UPDATE_SUBCOMMAND_DESC.get();
    }

    @Override
    public String getSyntax() {
        return Lang.EDITSHOP_UPDATE_SUBCOMMAND_SYNTAX.get();
    }

    @Override
    public boolean hasPermission(CommandSender source) {
        // The permission node is built from getName(), so renaming the subcommand also renames the
        // permission it needs.
        return PermissionsCache.hasPermission(source, "EconomyShopGUI.eshop." + this.getName());
    }

    @Override
    public void perform(Object logger, String[] args) {
        // Only a player can receive the update check; any other sender gets the REAL_PLAYER
        // message instead.
        if (logger instanceof Player) UpdateHandler.checkForUpdate((Player) logger);
        else SendMessage.sendMessage(logger, Lang.REAL_PLAYER.get());
    }

    @Override
    public List<String> getTabCompletion(String[] args) {
        // An empty list, not null, so the server offers no player names after "update".
        return Collections.emptyList();
    }
}
