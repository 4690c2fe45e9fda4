// Stand-in of EssentialsX's item database: an item name, with an optional ":<data>", names the
// material whose name it is, case, '_' and spaces aside (goldingot, gold_ingot and GOLD INGOT
// are GOLD_INGOT; wool:14 is WOOL with data 14).
package com.earth2me.essentials;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class ItemDb {
    private final Essentials plugin;

    ItemDb(Essentials plugin) {
        this.plugin = plugin;
    }

    /** The database is loaded while the plug-in is enabled. */
    public boolean isReady() {
        return plugin.isEnabled();
    }

    /** One item of that name; an unknown name or data value throws. */
    public ItemStack get(String id) throws Exception {
        String[] parts = id.split(":", 2);
        String name = simple(parts[0]);
        short data = parts.length > 1 ? Short.parseShort(parts[1]) : 0;
        for (Material material : Material.values())
            if (material != Material.AIR && simple(material.name()).equals(name)) return new ItemStack(material, 1, data);
        throw new Exception("Unknown item name: " + id);
    }

    private static String simple(String name) {
        return name.replace("_", "").replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
