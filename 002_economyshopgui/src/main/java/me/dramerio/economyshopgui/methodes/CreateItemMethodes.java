package me.dramerio.economyshopgui.methodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import com.cryptomorin.xseries.XMaterial;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.util.ChatUtil;
import me.dramerio.economyshopgui.util.NBTUtils;
import me.dramerio.economyshopgui.util.SkullUtil;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Builds the plugin's items.
 */
public class CreateItemMethodes {

    private final GetSpawnerName spawnerName = new GetSpawnerName();

    /**
     * Fills the empty slots of the main menu: config.yml's "main-menu.fill-item", null without one.
     */
    public ItemStack fillItem;

    public CreateItemMethodes() {
        ConfigurationSection fill = ConfigManager.getConfig().getConfigurationSection("main-menu.fill-item");
        if (fill == null) return;
        try {
            this.fillItem = loadItem(fill, new ConfigManager.CFile(ConfigManager.CFile.Type.CONFIG, "config"), "main-menu.fill-item");
        } catch (ItemLoadException e) {
            SendMessage.warnMessage(e.getMessage());
        }
    }

    /**
     * A spawner named after the creature it spawns; the version handler tags it with the type.
     */
    public ItemStack createSpawner(EntityType type) {
        ItemStack spawner = XMaterial.SPAWNER.parseItem();
        ItemMeta meta = spawner.getItemMeta();
        meta.setDisplayName(this.spawnerName.getname(type.toString()));
        spawner.setItemMeta(meta);
        return spawner;
    }

    /**
     * An item of a section's file, e.g. its main-menu button ("item") or its "fill-item".
     */
    public ItemStack loadSectionItem(String section, String key) throws ItemLoadException {
        ConfigurationSection config = ConfigManager.getSection(section).getConfigurationSection(key);
        if (config == null)
            throw new ItemLoadException(Lang.ITEM_NOT_SET.get().replace("%item%", key).replace("%section%", section));
        return loadItem(config, new ConfigManager.CFile(ConfigManager.CFile.Type.SECTION, section), key);
    }

    /**
     * An item from its "material", "name", "lore", "enchantments" (NAME or NAME:level, e.g.
     * DAMAGE_ALL:2), a head's "skullowner" or "skull-texture", and "NBTData"; '&' colour codes are
     * translated.
     */
    public ItemStack loadItem(ConfigurationSection config, ConfigManager.CFile file, String path) throws ItemLoadException {
        ItemStack item = createItemMaterialFromString(null, config.getString("material"));
        if (item.getType() == Material.AIR) return item;
        ItemMeta meta = item.getItemMeta();
        if (config.getString("name") != null) meta.setDisplayName(ChatUtil.formatColors(config.getString("name")));
        if (!config.getStringList("lore").isEmpty()) meta.setLore(formatColors(config.getStringList("lore")));
        for (String enchantment : config.getStringList("enchantments")) {
            String[] parts = enchantment.split(":");
            Enchantment type = Enchantment.getByName(parts[0].toUpperCase(Locale.ENGLISH));
            if (type == null) throw new ItemLoadException(Lang.INVALID_ENCHANTMENT.get().replace("%enchantment%", enchantment));
            meta.addEnchant(type, parts.length > 1 ? Integer.parseInt(parts[1]) : 1, true);
        }
        if (item.getType().equals(XMaterial.PLAYER_HEAD.parseMaterial())) {
            if (config.getString("skullowner") != null)
                SkullUtil.setSkullTexture(item, (SkullMeta) meta, config.getString("skullowner"), true);
            else if (config.getString("skull-texture") != null)
                SkullUtil.setSkullTextureFromHash((SkullMeta) meta, config.getString("skull-texture"));
        }
        item.setItemMeta(meta);
        String nbt = NBTUtils.getNBT(item, config, file, path, false);
        return nbt == null ? item : setNBTData(item, nbt, true);
    }

    private static List<String> formatColors(List<String> lines) {
        List<String> lore = new ArrayList<>();
        for (String line : lines) lore.add(ChatUtil.formatColors(line));
        return lore;
    }

    /**
     * Stands in for an item that failed to load: a barrier that tells why, tagged as an error.
     */
    public ItemStack getInvalidItem(ItemLoadException e) {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Lang.ITEM_ERROR.get());
        meta.setLore(Collections.singletonList(ChatUtil.formatColors("&7" + e.getMessage())));
        item.setItemMeta(meta);
        return EconomyShopGUI.versionHandler == null ? item : EconomyShopGUI.versionHandler.setItemErrorToItem(item);
    }

    /**
     * One item of the named material, by its name in any server version (e.g. GRASS_BLOCK).
     */
    public static ItemStack createItemMaterialFromString(ShopItem shopItem, String material) throws ItemLoadException {
        Optional<XMaterial> xMaterial = material == null ? Optional.empty() : XMaterial.matchXMaterial(material);
        ItemStack item = xMaterial.isPresent() ? xMaterial.get().parseItem() : null;
        if (item == null)
            throw new ItemLoadException(Lang.INVALID_MATERIAL.get().replace("%material%", String.valueOf(material)));
        return item;
    }

    /**
     * Merges NBT data into the item through the version handler; without one the item is kept as it
     * is. For shop items the data's display name and lore are left out.
     */
    public static ItemStack setNBTData(ItemStack item, String nbt, boolean shopItem) throws ItemLoadException {
        return EconomyShopGUI.versionHandler == null ? item : EconomyShopGUI.versionHandler.addNBTtag(item, nbt, shopItem);
    }
}
