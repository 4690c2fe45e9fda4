package me.dramerio.economyshopgui.methodes;

import java.util.ArrayList;
import java.util.List;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.objects.User;

import org.bukkit.configuration.ConfigurationSection;

public class CalculateAmount {

    /**
     * The size of a chest for that many items and a navigation row: whole rows of 9, at most 54.
     */
    public static int getSlots(int items) {
        return Math.min(54, (items + 8) / 9 * 9 + 9);
    }

    /**
     * The size of the main menu for the user; with resize-gui on, Bedrock players get 54 slots.
     */
    public static int getMainInvSlots(User user) {
        EconomyShopGUI plugin = EconomyShopGUI.getInstance();
        return plugin.resizeGUI && user.isBedrock() ? 54 : plugin.mainMenuSize;
    }

    /**
     * The size of a page of that many search results and the navigation row; with resize-gui on,
     * Bedrock players get 54 slots.
     */
    public static int getInvSlots(User user, int items) {
        return EconomyShopGUI.getInstance().resizeGUI && user.isBedrock() ? 54 : getSlots(items);
    }

    /**
     * The item locations of a category page by slot, null where a slot stays empty. An item with a
     * "slot" (1 for the page's first slot) takes that slot, the others take the free slots in file
     * order; what does not fit in the slots is left out with a warning.
     */
    public List<String> loadItemsInOrder(String section, String page, int slots) {
        String[] order = new String[slots];
        ConfigurationSection items = ConfigManager.getShop(section).getConfigurationSection("pages." + page + ".items");
        List<String> unplaced = new ArrayList<>();
        for (String key : items.getKeys(false)) {
            int slot = items.getInt(key + ".slot", 0) - 1;
            if (slot >= 0 && slot < slots && order[slot] == null) order[slot] = page + ".items." + key;
            else unplaced.add(page + ".items." + key);
        }
        int free = 0;
        for (String itemLoc : unplaced) {
            while (free < slots && order[free] != null) free++;
            if (free == slots) {
                SendMessage.warnMessage("Item '" + itemLoc + "' of shop '" + section + "' does not fit on its page");
                continue;
            }
            order[free] = itemLoc;
        }
        int last = slots;
        while (last > 0 && order[last - 1] == null) last--;
        List<String> result = new ArrayList<>();
        for (int i = 0; i < last; i++) result.add(order[i]);
        return result;
    }
}
