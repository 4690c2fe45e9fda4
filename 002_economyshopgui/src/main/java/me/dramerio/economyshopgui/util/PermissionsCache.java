package me.dramerio.economyshopgui.util;

import org.bukkit.entity.Player;

public class PermissionsCache {

    /**
     * Whether the player holds the permission now; permissions can change at any time, so nothing
     * is kept between calls.
     */
    public static boolean hasPermission(Player p, String permission) {
        return p.hasPermission(permission);
    }
}
