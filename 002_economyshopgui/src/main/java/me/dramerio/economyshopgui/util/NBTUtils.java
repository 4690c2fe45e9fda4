package me.dramerio.economyshopgui.util;

import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;

public class NBTUtils {

    /**
     * Rewrites NBT data written for another server version; the shop files are saved after loading
     * when one is set. This server reads the data as it is written, so none is set.
     */
    public static Object fixer = null;

    /**
     * The "NBTData" of an item's configuration, null when it has none. It must be a compound,
     * written in braces.
     */
    public static String getNBT(ItemStack item, ConfigurationSection config, ConfigManager.CFile file, String path, boolean navItem) throws ItemLoadException {
        if (!config.contains("NBTData")) return null;
        String nbt = config.getString("NBTData");
        if (nbt == null || nbt.isEmpty())
            throw new ItemLoadException(Lang.NBTDATA_NULL.get() + " (" + file + ": " + path + ")");
        if (nbt.charAt(0) != '{' || nbt.charAt(nbt.length() - 1) != '}')
            throw new ItemLoadException(Lang.NBTDATA_NEEDS_CURLY_BRACKETS.get() + " (" + file + ": " + path + ")");
        return nbt;
    }
}
