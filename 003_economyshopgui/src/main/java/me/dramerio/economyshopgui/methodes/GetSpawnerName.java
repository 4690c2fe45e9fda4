/*
 * Builds a colored chat label such as "[Zombie spawner]" from a spawner type name.
 */
package me.dramerio.economyshopgui.methodes;

import org.bukkit.ChatColor;

public class GetSpawnerName {

    public String getname (String spawnertype) {
        // Capitalizes only the first letter, so "CAVE_SPIDER" becomes "Cave_spider"; the input
        // must not be empty.
        String output = spawnertype.toLowerCase().substring(0,1).toUpperCase() + spawnertype.toLowerCase().substring(1);
        return ChatColor.DARK_GRAY + "[" + ChatColor.RED + output + ChatColor.RESET + " spawner" + ChatColor.DARK_GRAY + "]";
    }
}
