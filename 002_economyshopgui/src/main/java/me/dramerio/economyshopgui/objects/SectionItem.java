/*
 * Holds the display item for one shop section, the slots it occupies, and the positions of
 * placeholders in its text. The constructor loads the item, using the invalid item if loading
 * fails, and records placeholder positions, where -1 means the display name and 0 and up are lore
 * line indexes. getItem(Player) returns the shared item when there are no placeholders and
 * otherwise a clone with only those positions rewritten.
 */
package me.dramerio.economyshopgui.objects;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.objects.shops.ShopType;
import me.dramerio.economyshopgui.objects.shops.types.RotatingShop;
import me.dramerio.economyshopgui.providers.PlaceholderAPIHook;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SectionItem {

    private final boolean rotating;
    private final Set<Integer> placeholders;
    private final Set<Integer> slots = new HashSet<>();
    private ItemStack item;
    public String section;

    public SectionItem(EconomyShopGUI plugin, String section) {
        this.section = section;

        try {
            this.item = plugin.createItem.loadSectionItem(this.section, "item");
        } catch (ItemLoadException e) {
            SendMessage.warnMessage(e.getMessage());
            SendMessage.errorSections(section, "item");
            this.item = plugin.createItem.getInvalidItem(e);
        }

        // Copied into a mutable set so that checkPlaceholder can add the positions of
        // %nextRotation%.
        this.placeholders = new HashSet<>(PlaceholderAPIHook.getPlaceholders(this.item).keySet());
        // The assignment inside the condition sets rotating; only rotating shops are scanned for
        // %nextRotation%.
        if (this.rotating = (plugin.getConfigManager().getShopType(this.section) == ShopType.ROTATING)) {
            this.checkPlaceholder(this.item, "%nextRotation%");
        }

        // A display-only section is removed from the shop sections, but this item is still kept
        // and shown.
        if (ConfigManager.getSection(this.section).getBoolean("display-item"))
            plugin.removeShopSection(section); // Remove the section as it is only a display item
    }

    public void addSlot(int slot) {
        this.slots.add(slot);
    }

    public Set<Integer> getSlots() {
        return this.slots;
    }

    public ItemStack getItem() {
        return this.item;
    }

    public ItemStack getItem(Player p) {
        if (!this.placeholders.isEmpty()) {
            // The clone keeps the shared item unchanged between players.
            return this.parsePlaceholders(p, this.item.clone());
        } else return this.item;
    }

    private ItemStack parsePlaceholders(Player p, ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        // The cast assumes a rotating section is registered as a RotatingShop; other sections
        // replace %nextRotation% with an empty string.
        String nextRotation = this.rotating ? ((RotatingShop) EconomyShopGUI.getInstance().getSection(this.section)).getNextRotation() : "";

        if (this.placeholders.contains(-1)) {
            meta.setDisplayName(PlaceholderAPIHook.translate(p, meta.getDisplayName()).replace("%nextRotation%", nextRotation));
        }

        if (meta.hasLore()) {
            List<String> lore = meta.getLore();
            for (Integer i : this.placeholders) {
                if (i == -1) continue;

                // Each recorded index must still be a valid line in the lore, because lines are
                // replaced by position.
                lore.set(i, PlaceholderAPIHook.translate(p, lore.get(i)).replace("%nextRotation%", nextRotation));
            }
            meta.setLore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Adds -1 when the display name contains the placeholder and adds each matching lore line's
     * index; an item without meta adds nothing.
     */
    private void checkPlaceholder(ItemStack item, String placeholder) {
        if (!item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        if (meta.hasDisplayName() && meta.getDisplayName().contains(placeholder))
            this.placeholders.add(-1);

        if (meta.hasLore()) {
            for (int i = 0; i < meta.getLore().size(); i++) {
                if (meta.getLore().get(i).contains(placeholder)) this.placeholders.add(i);
            }
        }
    }
}
