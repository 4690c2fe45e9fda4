package me.dramerio.economyshopgui.util;

import org.bukkit.command.CommandSender;

public class PermissionsCache {

    /**
     * Whether the sender holds the permission now; permissions can change at any time, so nothing
     * is kept between calls.
     */
    public static boolean hasPermission(CommandSender p, String permission) {
        return p.hasPermission(permission);
    }
}
