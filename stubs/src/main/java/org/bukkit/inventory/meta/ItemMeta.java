// Stand-in of the game server's API (Bukkit): an item's meta, a view of its NBT tag: the display name
// is display.Name, the lore display.Lore, the enchantments ench.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    protected final Map<String, Object> tag;

    protected ItemMeta(Map<String, Object> tag) {
        this.tag = tag == null ? new LinkedHashMap<>() : tag;
    }

    /** The meta of the material's kind over that tag (the stand-in's own member, for ItemStack). */
    public static ItemMeta of(Material type, Map<String, Object> tag) {
        switch (type) {
            case POTION:
            case SPLASH_POTION:
            case LINGERING_POTION:
            case TIPPED_ARROW:
                return new PotionMeta(tag);
            case SKULL_ITEM:
                return new SkullMeta(tag);
            default:
                return new ItemMeta(tag);
        }
    }

    /** The tag this meta shows (the stand-in's own member, for ItemStack). */
    public Map<String, Object> getTag() {
        return tag;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> display(boolean create) {
        Object display = tag.get("display");
        if (display == null && create) tag.put("display", display = new LinkedHashMap<String, Object>());
        return (Map<String, Object>) display;
    }

    private void setDisplay(String key, Object value) {
        if (value != null) display(true).put(key, value);
        else if (display(false) != null) {
            display(false).remove(key);
            if (display(false).isEmpty()) tag.remove("display");
        }
    }

    public boolean hasDisplayName() {
        return display(false) != null && display(false).get("Name") != null;
    }

    public String getDisplayName() {
        return hasDisplayName() ? (String) display(false).get("Name") : null;
    }

    public void setDisplayName(String name) {
        setDisplay("Name", name);
    }

    public boolean hasLore() {
        return display(false) != null && display(false).get("Lore") != null;
    }

    @SuppressWarnings("unchecked")
    public List<String> getLore() {
        return hasLore() ? new ArrayList<>((List<String>) display(false).get("Lore")) : null;
    }

    public void setLore(List<String> lore) {
        setDisplay("Lore", lore == null ? null : new ArrayList<Object>(lore));
    }

    /** The enchantments by level, from the tag's ench list ({id, lvl}). */
    @SuppressWarnings("unchecked")
    public Map<Enchantment, Integer> getEnchants() {
        Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        if (tag.get("ench") instanceof List)
            for (Map<String, Object> e : (List<Map<String, Object>>) tag.get("ench"))
                enchants.put(Enchantment.getById(((Number) e.get("id")).intValue()), ((Number) e.get("lvl")).intValue());
        return enchants;
    }

    /** Adds the enchantment at that level, or changes its level (this stand-in restricts no level). */
    @SuppressWarnings("unchecked")
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        List<Map<String, Object>> list = tag.get("ench") instanceof List ? (List<Map<String, Object>>) tag.get("ench") : new ArrayList<>();
        list.removeIf(e -> ((Number) e.get("id")).intValue() == enchantment.getId());
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", (short) enchantment.getId());
        e.put("lvl", (short) level);
        list.add(e);
        tag.put("ench", list);
        return true;
    }
}
