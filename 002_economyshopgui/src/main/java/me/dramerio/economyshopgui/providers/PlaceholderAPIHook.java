package me.dramerio.economyshopgui.providers;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * PlaceholderAPI's placeholders in the plugin's texts. This build does not hook PlaceholderAPI, so
 * texts stay as they are and hold none of its placeholders.
 */
public class PlaceholderAPIHook {

    public static boolean hasPlaceholders(String s) {
        return false;
    }

    public static String translate(Player p, String s) {
        return s;
    }

    /**
     * The lines of the item's text that hold placeholders: -1 for the name, else the lore index.
     */
    public static Map<Integer, String> getPlaceholders(ItemStack item) {
        return new HashMap<>();
    }
}
