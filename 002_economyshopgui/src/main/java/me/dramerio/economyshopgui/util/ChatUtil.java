package me.dramerio.economyshopgui.util;

import org.bukkit.ChatColor;

public class ChatUtil {

    /**
     * Translates the '&' colour and format codes of a configured text.
     */
    public static String formatColors(String s) {
        return ChatColor.translateAlternateColorCodes('&', s);
    }
}
