package me.dramerio.economyshopgui.methodes;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Writes the plugin's messages to the server log, or sends them to whoever ran a command (its
 * "logger": a player or the console).
 */
public class SendMessage {

    public static void infoMessage(String message) {
        EconomyShopGUI.getInstance().getLogger().info(message);
    }

    public static void warnMessage(String message) {
        EconomyShopGUI.getInstance().getLogger().warning(message);
    }

    /** Sends the message to whoever ran the command. */
    public static void sendMessage(Object logger, String message) {
        ((CommandSender) logger).sendMessage(message);
    }

    public static void infoMessage(String message, Object logger) {
        sendMessage(logger, ChatColor.GREEN + message);
    }

    public static void warnMessage(String message, Object logger) {
        sendMessage(logger, ChatColor.RED + message);
    }

    public static void chatToPlayer(Player p, String message) {
        p.sendMessage(message);
    }

    /** Sends a chat component, e.g. text with a link to click. */
    public static void chatToPlayer(Player p, TextComponent message) {
        p.spigot().sendMessage(message);
    }

    public static void errorMessage(String message) {
        EconomyShopGUI.getInstance().getLogger().severe(message);
    }

    /**
     * Logged only when config.yml's "debug" is on.
     */
    public static void logDebugMessage(String message) {
        if (ConfigManager.getConfig().getBoolean("debug")) EconomyShopGUI.getInstance().getLogger().info("[DEBUG] " + message);
    }

    /**
     * Tells where in a section's file a value failed to load.
     */
    public static void errorSections(String section, String path) {
        errorMessage("Error in sections/" + section + ".yml at '" + path + "'");
    }

    /**
     * Tells where in a section's shop file a value failed to load.
     */
    public static void errorShops(String section, String path) {
        errorMessage("Error in shops/" + section + ".yml at '" + path + "'");
    }

    /**
     * Tells where in its section's shop file an item ("section.itemLoc") failed to load.
     */
    public static void errorItemShops(String itemPath) {
        String[] path = itemPath.split("\\.", 2);
        errorShops(path[0], path[1]);
    }

    /**
     * Sends the message to every online player and the console.
     */
    public static void broadcastMessage(String message) {
        Bukkit.broadcastMessage(message);
    }
}
