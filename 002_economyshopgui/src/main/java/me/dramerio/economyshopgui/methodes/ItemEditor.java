/*
 * Builds the in-game editor for shop items and applies what the editor changes. Settings are read
 * from the shop config under "pages.<itemLoc>" and shown as menu icons, each tagged with an option
 * key through versionHandler. Edits are written back, the shop is saved, and the affected item,
 * section or provider is reloaded. Toggle icons keep their current value in an NBT "value" string:
 * toggleOption cycles it, and the save*Options methods read it back from fixed inventory slots.
 * Edit requests go through openAvailableResultsForOption, which picks an anvil prompt, chat
 * conversation, value chooser or index chooser for each option, and loadItemChanges then refreshes
 * runtime state.
 */
package me.dramerio.economyshopgui.methodes;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.config.Config;
import me.dramerio.economyshopgui.inventorys.editor.items.AvailableActions;
import me.dramerio.economyshopgui.inventorys.editor.items.AvailableOptions;
import me.dramerio.economyshopgui.inventorys.editor.items.ChooseValue;
import me.dramerio.economyshopgui.inventorys.editor.items.ConclusionScreen;
import me.dramerio.economyshopgui.inventorys.editor.items.DynamicPricingOptions;
import me.dramerio.economyshopgui.inventorys.editor.items.FireworkOptions;
import me.dramerio.economyshopgui.inventorys.editor.items.IndexChooser;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.objects.shops.types.ShopCategory;
import me.dramerio.economyshopgui.providers.enchantments.SimpleEnchantment;
import me.dramerio.economyshopgui.util.AnvilGUI;
import me.dramerio.economyshopgui.util.ConvFactory;
import me.dramerio.economyshopgui.util.ItemBuilder;
import me.dramerio.economyshopgui.util.PotionTypes;
import me.dramerio.economyshopgui.util.TimeUtils;
import com.cryptomorin.xseries.XMaterial;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.potion.PotionEffect;

/**
 * Holds no editor session state of its own. Everything it reads or writes goes through
 * ConfigManager's shop configs and the plugin instance, so the shop config is the single source of
 * truth between menu screens.
 */
public class ItemEditor {

    /**
     * Starts the chat-based input used for free-text options and for adding or editing list
     * entries. Each call passes the option, the action, the full item path and the chosen index.
     */
    private final ConvFactory convFactory = new ConvFactory();
    /**
     * Gives access to versionHandler (NBT tags on icons), the sections and shop items, the stock
     * and dynamic pricing providers, and runTaskLater for reopening menus one tick later.
     */
    private final EconomyShopGUI plugin;

    public ItemEditor(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }

    /**
     * Config keys whose values are string lists. getAvailableActions checks this list to decide
     * that ADD stays available while a value exists, and that EDIT and REMOVE need at least one
     * entry. A list key missing here would be handled as a single value instead.
     */
    public final List<String> allListKeys = Arrays.asList("enchantments", "potiontypes", "buy-commands", "sell-commands", "recipes", "lore", "displaylore",
            "colors", "fade-colors");

    /**
     * Copies the item's shop stack. Unless the item failed to load or is display-only, its lore is
     * replaced with exactly two lines: buy price and sell price, both formatted for the item's
     * economy type. setLore overwrites any lore the copy already had.
     */
    public ItemStack getSelectedItem(ShopItem item) {
        ItemStack selectedItem = new ItemStack(item.getShopItem());
        if (!item.hasItemError() && !item.isDisplayItem()) {
            List<String> lore = new ArrayList<>(); // Create an empty list where we later on line by line add the units lore
            lore.add(Lang.BUY_PRICE.get().replace("%amounttopay%", this.plugin.formatPrice(item.getEcoType(), item.getBuyPrice())));
            lore.add(Lang.SELL_PRICE.get().replace("%amounttopay%", this.plugin.formatPrice(item.getEcoType(), item.getSellPrice())));
            ItemMeta meta = selectedItem.getItemMeta();
            meta.setLore(lore);
            selectedItem.setItemMeta(meta);
        }

        return selectedItem;
    }

    /**
     * Reads the firework menu back from fixed slots: 0 duration, 3 flicker, 4 trail, 5 shape. Each
     * slot holds the "value" NBT string written by toggleOption. The inventory holder must be a
     * FireworkOptions, or the casts throw ClassCastException. A duration tag that is not an
     * integer makes Integer.parseInt throw NumberFormatException.
     */
    public void saveFireworkOptions(Inventory inv) {
        boolean changes = false;
        // section and itemLoc together locate the item: the config path is "pages.<itemLoc>"
        // inside that section's shop file.
        String section = ((FireworkOptions) inv.getHolder()).getItem().section;
        String itemLoc = ((FireworkOptions) inv.getHolder()).getItem().itemLoc;

        // Duration
        int dur = Integer.parseInt(this.plugin.versionHandler.getESGUINbtString(inv.getItem(0), "value"));
        // The default of 1 means that an item with no stored duration, left at duration 1 in the
        // menu, counts as unchanged, so no key is written. Choosing 2 differs from 1, so
        // "duration: 2" is stored.
        if (dur != ConfigManager.getShop(section).getInt("pages." + itemLoc + ".duration", 1)) {
            ConfigManager.getShop(section).set("pages." + itemLoc + ".duration", dur);
            changes = true;
        }

        // Flicker
        boolean flicker = Boolean.parseBoolean(this.plugin.versionHandler.getESGUINbtString(inv.getItem(3), "value"));
        // Each option is compared before it is set, so only options that actually changed mark the
        // shop dirty.
        if (flicker != ConfigManager.getShop(section).getBoolean("pages." + itemLoc + ".flicker")) {
            ConfigManager.getShop(section).set("pages." + itemLoc + ".flicker", flicker);
            changes = true;
        }

        // Trail
        boolean trail = Boolean.parseBoolean(this.plugin.versionHandler.getESGUINbtString(inv.getItem(4), "value"));
        if (trail != ConfigManager.getShop(section).getBoolean("pages." + itemLoc + ".trail")) {
            ConfigManager.getShop(section).set("pages." + itemLoc + ".trail", trail);
            changes = true;
        }

        // Shape
        String shape = this.plugin.versionHandler.getESGUINbtString(inv.getItem(5), "value");
        // Compared against the default "BALL", so an item without a stored shape that stays on
        // BALL writes nothing. Moving to STAR stores "STAR".
        if (!shape.equals(ConfigManager.getShop(section).getString("pages." + itemLoc + ".shape", "BALL"))) {
            ConfigManager.getShop(section).set("pages." + itemLoc + ".shape", shape);
            changes = true;
        }

        // Saves and reloads once, however many options changed. The reload path is
        // "<section>.<itemLoc>".
        if (changes) {
            ConfigManager.saveShop(section);
            this.plugin.getSection(section).reloadItem(section + "." + itemLoc);
        }
    }

    /**
     * Reads the dynamic pricing menu, where slot 0 holds the enable flag as a "true"/"false" NBT
     * string. The holder must be a DynamicPricingOptions.
     */
    public void saveDynamicPricingOptions(Inventory inv) {
        boolean changes = false;
        String section = ((DynamicPricingOptions) inv.getHolder()).getItem().section;
        String itemLoc = ((DynamicPricingOptions) inv.getHolder()).getItem().itemLoc;

        // Dynamic pricing enabled
        boolean enable = Boolean.parseBoolean(this.plugin.versionHandler.getESGUINbtString(inv.getItem(0), "value"));
        // When the item has no value of its own, the default is the plugin-wide dynamicPricing
        // flag. A per-item key is written only if the chosen value differs from the one currently
        // in effect. For example, with the global flag on and the toggle on, nothing is stored.
        // The key "dynamic-pricing.enabled" contains a dot, so it nests under a dynamic-pricing
        // section.
        if (enable != ConfigManager.getShop(section).getBoolean("pages." + itemLoc + "." + Option.DYNAMIC_PRICING_ENABLE.getKey(), this.plugin.dynamicPricing)) {
            ConfigManager.getShop(section).set("pages." + itemLoc + "." + Option.DYNAMIC_PRICING_ENABLE.getKey(), enable);
            changes = true;
        }

        if (changes) {
            ConfigManager.saveShop(section);
            this.plugin.getSection(section).reloadItem(section + "." + itemLoc);
        }
    }

    /**
     * Saves the toggles on the main options menu whose changes are not written at click time. At
     * present that is only the enchantment glint in slot 10, which getAllKeys tags with its
     * current value.
     */
    public void saveUnsavedOptions(Inventory inv) {
        boolean changes = false;
        ShopItem item = ((AvailableOptions) inv.getHolder()).getItem();

        //Ench glint
        boolean enchGlint = Boolean.parseBoolean(this.plugin.versionHandler.getESGUINbtString(inv.getItem(10), "value"));
        if (enchGlint != ConfigManager.getShop(item.section).getBoolean("pages." + item.itemLoc + ".enchantment-glint")) {
            ConfigManager.getShop(item.section).set("pages." + item.itemLoc + ".enchantment-glint", enchGlint);
            changes = true;
        }

        if (changes) {
            ConfigManager.saveShop(item.section);
            // Reloads by item.getItemPath(), while the other save methods build
            // "<section>.<itemLoc>" themselves.
            this.plugin.getSection(item.section).reloadItem(item.getItemPath());
        }
    }

    /**
     * Takes the value stored on a clicked toggle icon and returns a new icon for the next value.
     * The next value is written into the icon's "value" NBT string, and the icon is tagged with
     * the option's key. Boolean toggles treat anything other than "true" as false, so a value of
     * "true" becomes "false", and "false", "" or any other text becomes "true".
     */
    public ItemStack toggleOption(String value, Option option) {
        ItemStack item = null;

        switch (option) {
            case ENCHANTMENT_GLINT:
                // The value is flipped before the icon is built, so the material (enchanted book
                // or plain book) and the green or red lore show the new state.
                value = value.equals("true") ? "false" : "true";
                ItemBuilder enchGlint = new ItemBuilder(value.equals("true") ? XMaterial.ENCHANTED_BOOK.parseItem() : XMaterial.BOOK.parseItem())
                        .withDisplayName(Lang.TOGGLE_OPTION_OF_ITEM.get().replace("%option%", option.getName()))
                        .withLore(Lang.CURRENT_VALUE.get().replace("%option%", option.getName()) + (value.equals("true") ? ChatColor.GREEN + value : ChatColor.RED + value));
                item = enchGlint.build();
                break;
            case FIREWORK_FLICKER:
                value = value.equals("true") ? "false" : "true";
                ItemBuilder flicker = new ItemBuilder(value.equals("true") ? XMaterial.GLOWSTONE_DUST.parseItem() : XMaterial.GUNPOWDER.parseItem())
                        .withDisplayName(Lang.TOGGLE_OPTION_OF_ITEM.get().replace("%option%", option.getName()))
                        .withLore(Lang.CURRENT_VALUE.get().replace("%option%", option.getName()) + (value.equals("true") ? ChatColor.GREEN + value : ChatColor.RED + value));
                item = flicker.build();
                break;
            case FIREWORK_TRAIL:
                value = value.equals("true") ? "false" : "true";
                ItemBuilder trail = new ItemBuilder(value.equals("true") ? XMaterial.DIAMOND_BLOCK.parseItem() : XMaterial.DIAMOND.parseItem())
                        .withDisplayName(Lang.TOGGLE_OPTION_OF_ITEM.get().replace("%option%", option.getName()))
                        .withLore(Lang.CURRENT_VALUE.get().replace("%option%", option.getName()) + (value.equals("true") ? ChatColor.GREEN + value : ChatColor.RED + value));
                item = trail.build();
                break;
            case FIREWORK_SHAPE:
                // The shape cycles BALL_LARGE → STAR → BURST → CREEPER → BALL → BALL_LARGE. Input
                // is matched case-insensitively and output is upper case. Any value not listed,
                // BALL included, becomes BALL_LARGE.
                value = value.equalsIgnoreCase("BALL_LARGE") ? "STAR" :
                        value.equalsIgnoreCase("STAR") ? "BURST" :
                                value.equalsIgnoreCase("BURST") ? "CREEPER"
                                        : value.equalsIgnoreCase("CREEPER") ? "BALL" : "BALL_LARGE";

                // Each shape has its own icon material. BALL, the last branch, uses FIREWORK_STAR.
                ItemBuilder shape = new ItemBuilder(value.equalsIgnoreCase("BALL_LARGE") ? XMaterial.FIRE_CHARGE.parseItem() :
                        value.equalsIgnoreCase("STAR") ? XMaterial.GOLD_NUGGET.parseItem() :
                                value.equalsIgnoreCase("BURST") ? XMaterial.FEATHER.parseItem() :
                                        value.equalsIgnoreCase("CREEPER") ? XMaterial.CREEPER_HEAD.parseItem() : XMaterial.FIREWORK_STAR.parseItem())
                        .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", option.getName()))
                        .withLore(Lang.CURRENT_VALUE.get().replace("%option%", option.getName()) + ChatColor.GREEN + value);
                item = shape.build();
                break;
            case FIREWORK_DURATION:
                // Duration cycles 1 → 2 → 3 → 1. Any value other than "1" or "2", such as "3" or
                // "5", goes back to "1".
                value = value.equals("1") ? String.valueOf(2) : value.equals("2") ? String.valueOf(3) : String.valueOf(1);
                // The stack amount is set to the duration, so the icon's count shows the value.
                // For "3", Integer.parseInt gives 3 items.
                ItemBuilder duration = new ItemBuilder(XMaterial.GUNPOWDER.parseItem())
                        .withDisplayName(Lang.TOGGLE_OPTION_OF_ITEM.get().replace("%option%", option.getName()))
                        .withLore(Lang.CURRENT_VALUE.get().replace("%option%", option.getName()) + ChatColor.GREEN + value)
                        .setAmount(Integer.parseInt(value));
                item = duration.build();
                break;
            case DYNAMIC_PRICING_ENABLE:
                value = value.equals("true") ? "false" : "true";
                // Uses the Lang entry for the dynamic pricing toggle rather than option.getName().
                // The icon gets an enchant glint only when the new value is "true".
                ItemBuilder enabled = new ItemBuilder(XMaterial.LEVER.parseItem())
                        .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_DYNAMIC_PRICING_ENABLE.get()))
                        .withLore(Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_DYNAMIC_PRICING_ENABLE.get()) + (value.equals("true") ? ChatColor.GREEN + "true" : ChatColor.RED + "false"));
                if (value.equals("true"))
                    enabled.withEnchantGlint();
                item = enabled.build();
                break;
        }

        // The NBT "value" set here is what saveFireworkOptions, saveDynamicPricingOptions and
        // saveUnsavedOptions later parse. The icon's look and its stored value must stay in step.
        return setEditOption(this.plugin.versionHandler.setESGUINbtString(item, "value", value), option);
    }

    @SuppressWarnings("deprecation")
    public List<ItemStack> getAllKeys(String section, String itemLoc) {
        ShopItem shopItem = this.plugin.getShopItem(section, itemLoc);
        Config config = ConfigManager.getShop(section);
        String itemPath = "pages." + itemLoc;

        // Icons are appended in display order. Which icons are included depends on the material
        // and the config, so the list length is not fixed, but the order of option groups is.
        List<ItemStack> allKeys = new ArrayList<>();

        // Material
        ItemBuilder material = new ItemBuilder(XMaterial.GRASS_BLOCK.parseItem())
                .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_MATERIAL.get()));
        // Both null and empty string are skipped, so an empty value shows no lore. getString is
        // called again for each check and for the lore line.
        if (config.getString(itemPath + ".material") != null && !config.getString(itemPath + ".material").isEmpty())
            material.setLore(Arrays.asList((Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_MATERIAL.get()) + config.getString(itemPath + ".material"))));
        allKeys.add(setEditOption(material.build(), Option.MATERIAL));

        // Displayname
        ItemBuilder displayname = new ItemBuilder(XMaterial.NAME_TAG.parseItem())
                .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_DISPLAYNAME.get()));
        if (config.getString(itemPath + ".displayname") != null && !config.getString(itemPath + ".displayname").isEmpty())
            displayname.setLore(Arrays.asList((Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_DISPLAYNAME.get()) + config.getString(itemPath + ".displayname"))));
        allKeys.add(setEditOption(displayname.build(), Option.DISPLAYNAME));

        // Name
        ItemBuilder name = new ItemBuilder(XMaterial.NAME_TAG.parseItem())
                .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_NAME.get()));
        if (config.getString(itemPath + ".name") != null && !config.getString(itemPath + ".name").isEmpty())
            name.setLore(Arrays.asList((Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_NAME.get()) + config.getString(itemPath + ".name"))));
        allKeys.add(setEditOption(name.build(), Option.NAME));

        // Buy price
        ItemBuilder buy = new ItemBuilder(XMaterial.GOLD_NUGGET.parseItem())
                .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_BUY_PRICE.get()));
        if (config.getString(itemPath + ".buy") != null && !config.getString(itemPath + ".buy").isEmpty())
            buy.setLore(Arrays.asList((Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_BUY_PRICE.get()) + config.getString(itemPath + ".buy"))));
        allKeys.add(setEditOption(buy.build(), Option.BUY_PRICE));

        // Sell price
        ItemBuilder sell = new ItemBuilder(XMaterial.GOLD_NUGGET.parseItem())
                .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_SELL_PRICE.get()));
        if (config.getString(itemPath + ".sell") != null && !config.getString(itemPath + ".sell").isEmpty())
            sell.setLore(Arrays.asList((Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_SELL_PRICE.get()) + config.getString(itemPath + ".sell"))));
        allKeys.add(setEditOption(sell.build(), Option.SELL_PRICE));

        // Lore
        ItemBuilder lore = new ItemBuilder(XMaterial.MOJANG_BANNER_PATTERN.parseItem())
                .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_LORE.get()))
                .hideFlags();
        // List options show a header line followed by one line per entry, each prefixed "- " with
        // '&' colour codes translated. For example, lore ["&aHello"] gives the header plus "-
        // Hello" in green.
        if (!config.getStringList(itemPath + ".lore").isEmpty()) {
            List<String> list = new ArrayList<>();
            list.add(Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_LORE.get()));
            config.getStringList(itemPath + ".lore").forEach(line -> list.add(ChatColor.translateAlternateColorCodes('&', "- " + line)));
            lore.setLore(list);
        }
        allKeys.add(setEditOption(lore.build(), Option.LORE));

        // Displaylore
        ItemBuilder displaylore = new ItemBuilder(XMaterial.MOJANG_BANNER_PATTERN.parseItem())
                .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_DISPLAYLORE.get()))
                .hideFlags();
        if (!config.getStringList(itemPath + ".displaylore").isEmpty()) {
            List<String> list = new ArrayList<>();
            list.add(Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_DISPLAYLORE.get()));
            config.getStringList(itemPath + ".displaylore").forEach(line -> list.add(ChatColor.translateAlternateColorCodes('&', "- " + line)));
            displaylore.setLore(list);
        }
        allKeys.add(setEditOption(displaylore.build(), Option.DISPLAYLORE));

        // Slot
        ItemBuilder slot = new ItemBuilder(XMaterial.TRIPWIRE_HOOK.parseItem())
                .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_SLOT.get()));
        if (config.getString(itemPath + ".slot") != null && !config.getString(itemPath + ".slot").isEmpty())
            slot.setLore(Arrays.asList((Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_SLOT.get()) + config.getString(itemPath + ".slot"))));
        allKeys.add(setEditOption(slot.build(), Option.SLOT));

        // Stack size
        ItemBuilder stackSize = new ItemBuilder(XMaterial.FEATHER.parseItem())
                .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_STACK_SIZE.get()));
        // The icon's stack count mirrors the configured stack-size, so a stored 32 shows as 32
        // items. The same applies only when a value is present.
        if (config.getString(itemPath + ".stack-size") != null && !config.getString(itemPath + ".stack-size").isEmpty()) {
            stackSize.setLore(Arrays.asList((Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_STACK_SIZE.get()) + config.getString(itemPath + ".stack-size"))));
            stackSize.setAmount(config.getInt(itemPath + ".stack-size", 16));
        }
        allKeys.add(setEditOption(stackSize.build(), Option.STACK_SIZE));

        // Enchantments
        ItemBuilder enchantment = new ItemBuilder(XMaterial.ENCHANTED_BOOK.parseItem())
                .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_ENCHANTMENT.get()));
        if (!config.getStringList(itemPath + ".enchantments").isEmpty()) {
            List<String> list = new ArrayList<>();
            list.add(Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_ENCHANTMENT.get()));
            config.getStringList(itemPath + ".enchantments").forEach(line -> list.add(ChatColor.translateAlternateColorCodes('&', "- " + line)));
            enchantment.setLore(list);
        }
        allKeys.add(setEditOption(enchantment.build(), Option.ENCHANTMENTS));

        // Enchantment glint
        boolean cEnchGlint = config.getBoolean(itemPath + ".enchantment-glint");
        ItemBuilder enchantmentGlint = new ItemBuilder(cEnchGlint ? XMaterial.ENCHANTED_BOOK.parseItem() : XMaterial.BOOK.parseItem())
                .withDisplayName(Lang.TOGGLE_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_ENCHANTMENT_GLINT.get()))
                .withLore(Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_ENCHANTMENT_GLINT.get()) + (cEnchGlint ? ChatColor.GREEN + "true" : ChatColor.RED + "false"));
        allKeys.add(setEditOption(this.plugin.versionHandler.setESGUINbtString(enchantmentGlint.build(), "value", String.valueOf(cEnchGlint)), Option.ENCHANTMENT_GLINT));

        // Firework
        if (isFirework(section, itemPath)) {
            ItemBuilder fireworkEffects = new ItemBuilder(XMaterial.FIREWORK_ROCKET.parseItem())
                    .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.FIREWORK_OPTIONS.get()));
            allKeys.add(setEditOption(fireworkEffects.build(), Option.FIREWORK));
        } else {
            ItemBuilder fireworkEffects = new ItemBuilder(XMaterial.FIREWORK_ROCKET.parseItem());
            // The multi-line Lang text is split on newlines. The first line becomes the display
            // name and the remaining lines become the lore.
            List<String> lines = getMultipleItemLore(Lang.DISABLED_FIREWORK_OPTIONS.get());
            fireworkEffects.setDisplayName(lines.get(0));
            fireworkEffects.setLore(lines.size() > 0 ? lines.subList(1, lines.size()) : lines);
            allKeys.add(fireworkEffects.build());
        }

        // Potion types
        if (isPotion(section, itemPath)) {
            ItemBuilder potiontype = new ItemBuilder(XMaterial.POTION.parseItem())
                    .withDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_POTIONTYPES.get()))
                    .hideFlags();
            if (!config.getStringList(itemPath + ".potiontypes").isEmpty()) {
                List<String> list = new ArrayList<>();
                list.add(Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_POTIONTYPES.get()));
                config.getStringList(itemPath + ".potiontypes").forEach(line -> list.add(ChatColor.translateAlternateColorCodes('&', "- " + line)));
                potiontype.setLore(list);
            }
            // The HEALING potion type only changes how the icon looks. It is not read from or
            // written to the item's config.
            allKeys.add(setEditOption(this.plugin.versionHandler.setPotionType(potiontype.build(), PotionTypes.HEALING), Option.POTIONTYPES));
        } else {
            ItemBuilder potiontype = new ItemBuilder(XMaterial.POTION.parseItem());
            List<String> lines = getMultipleItemLore(Lang.DISABLED_POTIONTYPES_OPTION.get());
            potiontype.setDisplayName(lines.get(0));
            potiontype.setLore(lines.size() > 0 ? lines.subList(1, lines.size()) : lines);
            potiontype.hideFlags();
            allKeys.add(potiontype.build());
        }

        // Spawner type
        if (isSpawner(section, itemPath)) {
            ItemBuilder spawnertype = new ItemBuilder(XMaterial.BLAZE_SPAWN_EGG.parseItem());
            spawnertype.setDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_SPAWNER_TYPE.get()));
            if (config.getString(itemPath + ".spawnertype") != null && !config.getString(itemPath + ".spawnertype").isEmpty())
                spawnertype.setLore(Arrays.asList((Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_SPAWNER_TYPE.get()) + config.getString(itemPath + ".spawnertype"))));
            allKeys.add(setEditOption(spawnertype.build(), Option.SPAWNERTYPE));
        } else {
            ItemBuilder spawnertype = new ItemBuilder(XMaterial.BLAZE_SPAWN_EGG.parseItem());
            List<String> lines = getMultipleItemLore(Lang.DISABLED_SPAWNER_TYPE_OPTION.get());
            spawnertype.setDisplayName(lines.get(0));
            spawnertype.setLore(lines.size() > 0 ? lines.subList(1, lines.size()) : lines);
            allKeys.add(spawnertype.build());
        }

        // Recipes
        if (isKnowledgeBook(section, itemPath)) {
            ItemBuilder recipe = new ItemBuilder(XMaterial.KNOWLEDGE_BOOK.parseItem());
            recipe.setDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_RECIPE.get()));
            if (!config.getStringList(itemPath + ".recipes").isEmpty()) {
                List<String> list = new ArrayList<>();
                list.add(Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_RECIPE.get()));
                config.getStringList(itemPath + ".recipes").forEach(line -> list.add(ChatColor.translateAlternateColorCodes('&', "- " + line)));
                recipe.setLore(list);
            }
            allKeys.add(setEditOption(recipe.build(), Option.RECIPES));
        } else {
            ItemBuilder recipe = new ItemBuilder(XMaterial.KNOWLEDGE_BOOK.parseItem());
            List<String> lines = getMultipleItemLore(Lang.DISABLED_RECIPE_OPTION.get());
            recipe.setDisplayName(lines.get(0));
            recipe.setLore(lines.size() > 0 ? lines.subList(1, lines.size()) : lines);
            allKeys.add(recipe.build());
        }

        // Skull owner
        if (isPlayerHead(section, itemPath)) {
            ItemBuilder skullowner = new ItemBuilder(XMaterial.PLAYER_HEAD.parseItem());
            skullowner.setDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_SKULLOWNER.get()));
            if (config.getString(itemPath + ".skullowner") != null && !config.getString(itemPath + ".skullowner").isEmpty())
                skullowner.setLore(Arrays.asList((Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_SKULLOWNER.get()) + config.getString(itemPath + ".skullowner"))));
            allKeys.add(setEditOption(skullowner.build(), Option.SKULLOWNER));
        } else {
            ItemBuilder skullowner = new ItemBuilder(XMaterial.PLAYER_HEAD.parseItem());
            List<String> lines = getMultipleItemLore(Lang.DISABLED_SKULLOWNER_OPTION.get());
            skullowner.setDisplayName(lines.get(0));
            skullowner.setLore(lines.size() > 0 ? lines.subList(1, lines.size()) : lines);
            allKeys.add(skullowner.build());
        }

        // Armor color
        if (isLeatherArmor(section, itemPath)) {
            ItemBuilder armorcolor = new ItemBuilder(XMaterial.LEATHER_CHESTPLATE.parseItem());
            armorcolor.setArmorColor(Color.fromRGB(39680));
            armorcolor.setDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_ARMORCOLOR.get()));
            if (config.getString(itemPath + ".armorcolor") != null && !config.getString(itemPath + ".armorcolor").isEmpty())
                armorcolor.setLore(Arrays.asList((Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_ARMORCOLOR.get()) + config.getString(itemPath + ".armorcolor"))));
            // hideFlags is applied only when the plugin's version value is at least 117.
            if (this.plugin.version >= 117)
                armorcolor.hideFlags();
            allKeys.add(setEditOption(armorcolor.build(), Option.ARMORCOLOR));
        } else {
            ItemBuilder armorcolor = new ItemBuilder(XMaterial.LEATHER_CHESTPLATE.parseItem());
            armorcolor.setArmorColor(Color.RED);
            List<String> lines = getMultipleItemLore(Lang.DISABLED_ARMORCOLOR_OPTION.get());
            armorcolor.setDisplayName(lines.get(0));
            armorcolor.setLore(lines.size() > 0 ? lines.subList(1, lines.size()) : lines);
            if (this.plugin.version >= 117)
                armorcolor.hideFlags();
            allKeys.add(armorcolor.build());
        }

        // NBT data
        ItemBuilder nbtData = new ItemBuilder(XMaterial.WRITABLE_BOOK.parseItem());
        nbtData.setDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_NBTDATA.get()));
        if (config.getString(itemPath + ".NBTData") != null && !config.getString(itemPath + ".NBTData").isEmpty())
            nbtData.setLore(Arrays.asList((Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_NBTDATA.get()) + config.getString(itemPath + ".NBTData"))));
        allKeys.add(setEditOption(nbtData.build(), Option.NBTDATA));

        // Buy commands
        ItemBuilder buyCommand = new ItemBuilder(XMaterial.CHAIN_COMMAND_BLOCK.parseItem());
        buyCommand.setDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_BUY_COMMANDS.get()));
        if (!config.getStringList(itemPath + ".buy-commands").isEmpty()) {
            List<String> list = new ArrayList<>();
            list.add(Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_BUY_COMMANDS.get()));
            // Command entries are prefixed "&f- " rather than "- ", so each line starts white
            // before any colour codes of its own.
            config.getStringList(itemPath + ".buy-commands").forEach(line -> list.add(ChatColor.translateAlternateColorCodes('&', "&f- " + line)));
            buyCommand.setLore(list);
        }
        allKeys.add(setEditOption(buyCommand.build(), Option.BUY_COMMANDS));

        // Sell commands
        ItemBuilder sellCommand = new ItemBuilder(XMaterial.CHAIN_COMMAND_BLOCK.parseItem());
        sellCommand.setDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_SELL_COMMANDS.get()));
        if (!config.getStringList(itemPath + ".sell-commands").isEmpty()) {
            List<String> list = new ArrayList<>();
            list.add(Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_SELL_COMMANDS.get()));
            config.getStringList(itemPath + ".sell-commands").forEach(line -> list.add(ChatColor.translateAlternateColorCodes('&', "&f- " + line)));
            sellCommand.setLore(list);
        }
        allKeys.add(setEditOption(sellCommand.build(), Option.SELL_COMMANDS));

        // Global stock options
        ItemBuilder globalStock = new ItemBuilder(XMaterial.ENDER_CHEST.parseItem());
        // Global and player stock exclude each other. If "stock-limit-player" exists at all
        // (contains checks only that the key is present), the global stock icon is shown disabled,
        // naming the conflicting option.
        if (config.contains(itemPath + ".stock-limit-player")) {
            List<String> lines = getMultipleItemLore(Lang.DISABLED_OPTION_CONFLICT.get().replace("%option%", Lang.GLOBAL_STOCK_OPTIONS.get()).replace("%option2%", Lang.OPTION_PLAYER_STOCK.get()));
            globalStock.setDisplayName(lines.get(0));
            globalStock.setLore(lines.size() > 0 ? lines.subList(1, lines.size()) : lines);
            allKeys.add(globalStock.build());
        } else {
            globalStock.setDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.GLOBAL_STOCK_OPTIONS.get()));
            allKeys.add(setEditOption(globalStock.build(), Option.GLOBAL_STOCK));
        }

        // Player stock options
        ItemBuilder playerStock = new ItemBuilder(XMaterial.CHEST.parseItem());
        // The mirror rule: a present "stock-limit-global" disables the player stock icon.
        if (config.contains(itemPath + ".stock-limit-global")) {
            List<String> lines = getMultipleItemLore(Lang.DISABLED_OPTION_CONFLICT.get().replace("%option%", Lang.PLAYER_STOCK_OPTIONS.get()).replace("%option2%", Lang.OPTION_GLOBAL_STOCK.get()));
            playerStock.setDisplayName(lines.get(0));
            playerStock.setLore(lines.size() > 0 ? lines.subList(1, lines.size()) : lines);
            allKeys.add(playerStock.build());
        } else {
            playerStock.setDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.PLAYER_STOCK_OPTIONS.get()));
            allKeys.add(setEditOption(playerStock.build(), Option.PLAYER_STOCK));
        }

        // Dynamic pricing options
        if (this.plugin.dynamicPricing) {
            ItemBuilder dynamicPricing = new ItemBuilder(shopItem.isDynamicPricing() ? XMaterial.COMPARATOR.parseItem() : XMaterial.REPEATER.parseItem());
            dynamicPricing.setDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.DYNAMIC_PRICING_OPTIONS.get()));
            if (shopItem.isDynamicPricing())
                dynamicPricing.withEnchantGlint();
            allKeys.add(setEditOption(dynamicPricing.build(), Option.DYNAMIC_PRICING));
        } else {
            ItemBuilder dynamicPricing = new ItemBuilder(shopItem.isDynamicPricing() ? XMaterial.COMPARATOR.parseItem() : XMaterial.REPEATER.parseItem());
            dynamicPricing.setDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.DYNAMIC_PRICING_OPTIONS.get()));
            dynamicPricing.addLore(CalculateAmount.splitLongString(Lang.DISABLED_DYNAMIC_PRICING_OPTION.get()));
            allKeys.add(dynamicPricing.build());
        }

        // Sub section
        ItemBuilder subSection = new ItemBuilder(shopItem.isLinked() ? XMaterial.ENDER_EYE.parseItem() : XMaterial.ENDER_PEARL.parseItem());
        subSection.setDisplayName(Lang.EDIT_OPTION_OF_ITEM.get().replace("%option%", Lang.OPTION_SUBSECTION.get()));
        if (shopItem.isLinked())
            subSection.setLore(Arrays.asList(Lang.CURRENT_VALUE.get().replace("%option%", Lang.OPTION_SUBSECTION.get()) + ChatColor.WHITE + shopItem.getSubSection()));
        allKeys.add(setEditOption(subSection.build(), Option.SUB_SECTION));

        return allKeys;
    }

    /**
     * Tags an icon with the option's config key through versionHandler. Option.getFromKey can map
     * that key back, since every key in Option is unique.
     */
    private ItemStack setEditOption(ItemStack item, Option option) {
        return this.plugin.versionHandler.setEditOption(item, option.getKey());
    }

    /**
     * Returns exactly three icons: index 0 add, 1 edit, 2 remove. Each is either an action-tagged
     * button or an untagged barrier. The incoming key is the human label, used in the button names
     * before it is mapped to a config key.
     */
    public List<ItemStack> getAvailableActions(String section, String path, String key) {
        List<ItemStack> allAvailableActions = new ArrayList<>();
        ItemBuilder disabled = new ItemBuilder(XMaterial.BARRIER.parseItem());
        disabled.setDisplayName(Lang.DISABLED_ACTION.get());
        ItemBuilder add = new ItemBuilder(XMaterial.EMERALD_BLOCK.parseItem());
        add.setDisplayName(Lang.ADD_ACTION.get().replace("%key%", key));
        ItemBuilder edit = new ItemBuilder(XMaterial.NAME_TAG.parseItem());
        edit.setDisplayName(Lang.EDIT_ACTION.get().replace("%key%", key));
        ItemBuilder remove = new ItemBuilder(XMaterial.REDSTONE_BLOCK.parseItem());
        remove.setDisplayName(Lang.REMOVE_ACTION.get().replace("%key%", key));

        // Maps four display labels to config keys: "global stock" → stock-limit-global, "player
        // stock" → stock-limit-player, "global stock timer" → auto-restock-global, "player stock
        // timer" → auto-restock-player. Any other label is used as the config key directly.
        key = key.equals("global stock") ? "stock-limit-global" : key.equals("player stock") ? "stock-limit-player" : key.equals("global stock timer") ? "auto-restock-global" : key.equals("player stock timer") ? "auto-restock-player" : key;

        // No value stored: only ADD is offered, and edit and remove are barriers.
        if (ConfigManager.getShop(section).get("pages." + path + "." + key) == null) { // If the key is null
            allAvailableActions.add(0, this.plugin.versionHandler.setAction(add.build(), "ADD"));
            allAvailableActions.add(1, disabled.build());
            allAvailableActions.add(2, disabled.build());
        } else if (this.allListKeys.contains(key)) { // If the key is a list object
            allAvailableActions.add(0, this.plugin.versionHandler.setAction(add.build(), "ADD"));
            // The "pages.<path>" section exists here, because the branch above already found a
            // value beneath it.
            if (ConfigManager.getShop(section).getConfigurationSection("pages." + path).getStringList(key).isEmpty()) {
                allAvailableActions.add(1, disabled.build());
                allAvailableActions.add(2, disabled.build());
            } else {
                allAvailableActions.add(1, this.plugin.versionHandler.setAction(edit.build(), "EDIT"));
                allAvailableActions.add(2, this.plugin.versionHandler.setAction(remove.build(), "REMOVE"));
            }
        } else {
            // Single values can't be added again, only edited or removed. The material can never
            // be removed, since an item needs one.
            allAvailableActions.add(0, disabled.build());
            allAvailableActions.add(1, this.plugin.versionHandler.setAction(edit.build(), "EDIT"));
            if (key.equalsIgnoreCase("material"))
                allAvailableActions.add(2, disabled.build());
            else
                allAvailableActions.add(2, this.plugin.versionHandler.setAction(remove.build(), "REMOVE"));
        }
        return allAvailableActions;
    }

    /**
     * Flattens its arguments into lines, splitting each one on "\n". For example, ("A\nB", "C")
     * gives [A, B, C]. String.split drops trailing empty pieces, so "A\n" gives just [A].
     */
    public List<String> getMultipleItemLore(String... lore) {
        List<String> lines = new ArrayList<>();
        for (String line : lore) {
            if (line.contains("\n"))
                lines.addAll(Arrays.asList(line.split("\n")));
            else
                lines.add(line);
        }
        return lines;
    }

    /**
     * Resolves the configured material name through XMaterial to a Bukkit Material. Returns null
     * when the value is missing or empty, when XMaterial knows no such name, or when parseItem
     * returns null on this server. itemPath is appended directly, so callers must already include
     * the "pages." prefix.
     */
    private Material getMaterial(String section, String itemPath) {
        String material = ConfigManager.getShop(section).getString(itemPath + ".material");
        if (material == null || material.isEmpty())
            return null;

        Optional<XMaterial> mat = XMaterial.matchXMaterial(material);
        if (!mat.isPresent())
            return null;
        ItemStack item = mat.get().parseItem();
        if (item == null)
            return null;

        return item.getType();
    }

    /**
     * True only when the resolved material equals FIREWORK_ROCKET. A missing or unresolvable
     * material gives false.
     */
    private boolean isFirework(String section, String itemPath) {
        Material mat = getMaterial(section, itemPath);
        if (mat == null)
            return false;

        return mat.equals(XMaterial.FIREWORK_ROCKET.parseMaterial());
    }

    private boolean isLeatherArmor(String section, String itemPath) {
        Material mat = getMaterial(section, itemPath);
        if (mat == null)
            return false;

        // Leather armour is recognised by building a stack and checking its meta type. That check
        // covers every dyeable leather piece without listing their materials.
        ItemStack item = new ItemStack(mat);
        return item.getItemMeta() instanceof LeatherArmorMeta;
    }

    private boolean isPlayerHead(String section, String itemPath) {
        Material mat = getMaterial(section, itemPath);
        if (mat == null)
            return false;

        // The Bukkit material is mapped back to XMaterial, so the comparison doesn't depend on
        // legacy material names.
        return XMaterial.matchXMaterial(mat).equals(XMaterial.PLAYER_HEAD);
    }

    private boolean isKnowledgeBook(String section, String itemPath) {
        Material mat = getMaterial(section, itemPath);
        if (mat == null)
            return false;

        return XMaterial.matchXMaterial(mat).equals(XMaterial.KNOWLEDGE_BOOK);
    }

    private boolean isSpawner(String section, String itemPath) {
        Material mat = getMaterial(section, itemPath);
        if (mat == null)
            return false;

        return XMaterial.matchXMaterial(mat).equals(XMaterial.SPAWNER);
    }

    /**
     * Delegates to PotionTypes.canHaveEffects, which decides which materials can carry potion
     * effects and so get the potion types option.
     */
    private boolean isPotion(String section, String itemPath) {
        Material mat = getMaterial(section, itemPath);
        if (mat == null)
            return false;

        return PotionTypes.canHaveEffects(mat);
    }

    /**
     * Builds an icon for one configured potion effect, returning the item's material with that
     * effect applied. If the material can't be resolved, or the effect name is unknown or
     * unsupported here, a barrier named after the effect text is returned. itemPath must include
     * the "pages." prefix, as in getMaterial.
     */
    public ItemStack getPotion(String potionEffect, String section, String itemPath) {
        ItemBuilder barrier = new ItemBuilder(Material.BARRIER);
        barrier.setDisplayName(potionEffect);

        Material mat = getMaterial(section, itemPath);
        if (mat == null)
            return barrier.build();

        Optional<PotionTypes> effect = PotionTypes.matchPotionType(potionEffect);
        if (effect.isPresent() && effect.get().isSupported()) {
            // The material string is matched again to detect splash potions. The Optional is
            // present because getMaterial already succeeded on the same string.
            boolean splash = XMaterial.matchXMaterial(ConfigManager.getShop(section).getString(itemPath + ".material")).get() == XMaterial.SPLASH_POTION;
            return effect.get().addEffect(new ItemStack(mat), splash);
        }
        return barrier.build();
    }

    /**
     * Asks the enchantment provider for a book showing the enchantment. An ItemLoadException is
     * caught and turned into a barrier named after the raw enchantment string.
     */
    public ItemStack getBook(String enchantment) {
        try {
            return this.plugin.enchantsProvider.getEnchant(enchantment).getBook();
        } catch (ItemLoadException e) {
            ItemBuilder barrier = new ItemBuilder(Material.BARRIER);
            barrier.setDisplayName(enchantment);
            return barrier.build();
        }
    }

    @SuppressWarnings("ConstantConditions")
    public SimpleEnchantment getChosenEnchantment(String section, String itemLoc, Integer index) {
        List<SimpleEnchantment> enchants = this.plugin.enchantsProvider.getEnchantsOfItem(this.plugin.getShopItem(section, itemLoc).getItemToGive());

        if (enchants.size() == 1)
            index = 0;

        if (index < 0 || index >= enchants.size())
            return null;
        return enchants.get(index);
    }

    @SuppressWarnings("OptionalGetWithoutIsPresent")
    public PotionEffect getChosenPotionEffectType(String section, String itemPath, int index) {
        if (ConfigManager.getShop(section).getStringList("pages." + itemPath + ".potiontypes").size() == 1)
            index = 0;

        if (index >= 0 && index < ConfigManager.getShop(section).getStringList("pages." + itemPath + ".potiontypes").size()) {
            Optional<PotionTypes> optional = PotionTypes.matchPotionType(ConfigManager.getShop(section).getStringList("pages." + itemPath + ".potiontypes").get(index));
            if (optional.isPresent() && optional.get().isSupported()) {
                return optional.get().parsePotionEffect();
            }
        }
        return null;
    }

    /**
     * Refreshes runtime state after the config has been written. The section name is the first
     * dot-separated part of itemPath, so "blocks.page1.items.3" reloads in section "blocks". A
     * SLOT change or REMOVE_ITEM rebuilds the whole section as a new ShopCategory. Other option
     * edits reload just the item, and ADD_ITEM adds the new item to its section.
     */
    public void loadItemChanges(Action action, Option option, String itemPath) {
        switch (action) {
            case EDIT:
            case ADD:
            case REMOVE:
                if (option == Option.SLOT) {
                    // Changing a slot can move items on a page, so the whole category is rebuilt
                    // rather than just this item.
                    this.plugin.addSection(itemPath.split("\\.")[0], new ShopCategory(this.plugin, itemPath.split("\\.")[0]));
                } else {
                    this.plugin.getSection(itemPath.split("\\.")[0]).reloadItem(itemPath);
                    // Stock options reload the limited stock provider, price options may reload
                    // dynamic pricing, and any other option only rebuilds the material index and
                    // returns.
                    switch (option) {
                        case PLAYER_STOCK_LIMIT:
                        case PLAYER_STOCK_TIMER:
                        case PLAYER_STOCK_FREQUENCY:
                        case GLOBAL_STOCK_LIMIT:
                        case GLOBAL_STOCK_TIMER:
                        case GLOBAL_STOCK_FREQUENCY:
                            // Stock limits and timers are tracked by the limited stock provider,
                            // so it must be reloaded before the item index is rebuilt.
                            this.plugin.getLimitedStockProvider().reload();
                            this.plugin.startupReload.getShopItemsByMaterialName();
                            return;
                        case BUY_PRICE:
                        case SELL_PRICE:
                            // Only logs a warning here. The break leads to the dynamic pricing
                            // reload below, which runs only if the item has dynamic pricing.
                            if (this.plugin.getShopItem(itemPath).isDynamicPricing())
                                SendMessage.warnMessage("Detected price change for item '" + itemPath + "', reloading DynamicPricing...");
                            break;
                        // Both dynamic pricing options break out of the inner switch to reach the
                        // provider reload below.
                        case DYNAMIC_PRICING_ENABLE:
                        case DYNAMIC_PRICING_MAX_STOCK:
                            break;
                        default:
                            this.plugin.startupReload.getShopItemsByMaterialName();
                            return;
                    }

                    // The item is looked up again after reloadItem, so the check uses the updated
                    // dynamic pricing flag.
                    if (this.plugin.getShopItem(itemPath).isDynamicPricing())
                        this.plugin.getDynamicPricingProvider().reload();
                }
                break;
            case ADD_ITEM:
                this.plugin.getSection(itemPath.split("\\.")[0]).addNewItem(itemPath);
                break;
            case REMOVE_ITEM:
                this.plugin.addSection(itemPath.split("\\.")[0], new ShopCategory(this.plugin, itemPath.split("\\.")[0]));
                break;
        }

        // Reached by SLOT, the price and dynamic pricing paths, ADD_ITEM and REMOVE_ITEM. The
        // stock and default branches already called this before returning.
        this.plugin.startupReload.getShopItemsByMaterialName();
    }

    /**
     * Finds the path, relative to "pages.", where a new item goes. With no pages it returns
     * "page1.items.1". Otherwise it takes the last key in the pages section and computes its
     * capacity as gui-rows (default 6) × 9, minus 9 if the navigation bar is enabled for this
     * section.
     */
    private String getNextAvailablePosition(String section) {
        Config config = ConfigManager.getShop(section);
        // The "pages" section must exist in the shop config, or getConfigurationSection returns
        // null before anything is counted.
        int pageCount = config.getConfigurationSection("pages").getKeys(false).size();
        if (pageCount == 0)
            return "page1.items.1";
        LinkedList<String> pages = new LinkedList<>(config.getConfigurationSection("pages").getKeys(false));
        String lastPage = pages.get(pageCount - 1);
        int size = (config.getInt("pages." + lastPage + ".gui-rows", 6) * 9) - (this.plugin.navBar.isEnabled(section) ? 9 : 0);
        // A full last page starts a new one named from the page count. For example, 2 pages, 6
        // rows, nav bar on: capacity is 45, and 45 items gives "page3.items.1".
        if (config.getConfigurationSection("pages." + lastPage + ".items").getKeys(false).size() >= size)
            return "page" + (pages.size() + 1) + ".items.1";
        Set<String> keys = config.getConfigurationSection("pages." + lastPage + ".items").getKeys(false);
        // The search starts at item count + 1 and skips numbers already used. For example, keys
        // {1, 2, 4} start at 4, which is taken, so the item goes in 5.
        int pos = keys.size() + 1;
        while (keys.contains(String.valueOf(pos)))
            pos++;
        return lastPage + ".items." + pos;
    }

    /**
     * A step-by-step wizard that calls itself again with each value it collects. Material null
     * opens the material chooser. A null buy price, then a null sell price, open anvil prompts.
     * Once all three are known it writes material, buy and sell at the next free position, saves,
     * and opens the conclusion screen for ADD_ITEM with the full "<section>.<path>".
     */
    public void openItemEditorCreateItem(Player player, ShopItem shopItem, String material, Double buyPrice, Double sellPrice) {
        if (material == null) {
            // An index of -1 means no list entry is targeted. The chooser is expected to call back
            // here with the chosen material.
            new ChooseValue(player, shopItem, Option.MATERIAL, Action.ADD, -1, 1);
            return;
        }

        if (buyPrice == null) {
            // Closing the buy-price anvil restarts the wizard with all values null, which goes
            // back to material selection.
            new AnvilGUI.Builder()
                    .onComplete((p, text) -> { //called when the inventory output slot is clicked
                        try {
                            Double price = Double.parseDouble(text);
                            // The next step opens one tick later, so the anvil closes before the
                            // next inventory opens.
                            this.plugin.runTaskLater(() -> openItemEditorCreateItem(player, shopItem, material, price, null), 1);
                            return AnvilGUI.Response.close();
                        } catch (NumberFormatException e) {
                            // A non-numeric entry keeps the anvil open and shows NO_VALID_AMOUNT
                            // as its text, so the player can retry.
                            return AnvilGUI.Response.text(Lang.NO_VALID_AMOUNT.get());
                        }
                    })
                    .onClose(p -> this.plugin.runTaskLater(() -> openItemEditorCreateItem(p, shopItem, null, null, null), 1))
                    .text(Lang.OPTION_BUY_PRICE.get())               //sets the text the GUI should start with
                    .itemLeft(new ItemStack(Material.PAPER)) //use a custom item for the first slot
                    .title(Lang.ANVILGUI_ENTER_VALUE.get().replace("%option%", Lang.OPTION_BUY_PRICE.get())) //set the title of the GUI
                    .plugin(this.plugin)
                    .open(player);
            return;
        }

        if (sellPrice == null) {
            // Closing the sell-price anvil keeps the material but drops the buy price, so the
            // wizard asks for the buy price again.
            new AnvilGUI.Builder()
                    .onComplete((p, text) -> { //called when the inventory output slot is clicked
                        try {
                            Double price = Double.parseDouble(text);
                            this.plugin.runTaskLater(() -> openItemEditorCreateItem(player, shopItem, material, buyPrice, price), 1);
                            return AnvilGUI.Response.close();
                        } catch (NumberFormatException e) {
                            return AnvilGUI.Response.text(Lang.NO_VALID_AMOUNT.get());
                        }
                    })
                    .onClose(p -> this.plugin.runTaskLater(() -> openItemEditorCreateItem(p, shopItem, material, null, null), 1))
                    .text(Lang.OPTION_SELL_PRICE.get())               //sets the text the GUI should start with
                    .itemLeft(new ItemStack(Material.PAPER)) //use a custom item for the first slot
                    .title(Lang.ANVILGUI_ENTER_VALUE.get().replace("%option%", Lang.OPTION_SELL_PRICE.get())) //set the title of the GUI
                    .plugin(this.plugin)
                    .open(player);
            return;
        }

        // The position is calculated only after all three inputs are known, and is read from the
        // config as it is now.
        String newPath = getNextAvailablePosition(shopItem.section);

        // The buy and sell prices are stored as Doubles. The material is stored exactly as the
        // chooser supplied it.
        ConfigManager.getShop(shopItem.section).set("pages." + newPath + ".material", material);
        ConfigManager.getShop(shopItem.section).set("pages." + newPath + ".buy", buyPrice);
        ConfigManager.getShop(shopItem.section).set("pages." + newPath + ".sell", sellPrice);
        ConfigManager.saveShop(shopItem.section);

        new ConclusionScreen(player, shopItem, null, Action.ADD_ITEM, shopItem.section + "." + newPath);
    }

    /**
     * Routes an option and action to its input screen, or removes the value directly. Input
     * screens write and save in their own callbacks, then open the conclusion screen one tick
     * later. Direct removals set removed, and the shared code after the switch saves once and
     * opens the conclusion screen. Options with no case here do nothing.
     */
    public void openAvailableResultsForOption(Player player, Option option, Action action, ShopItem shopItem, int index) {
        boolean removed = false;

        switch (option) {
            case MATERIAL:
                // Every material action, removal included, goes to the value chooser, so the
                // material can't be deleted through this path.
                new ChooseValue(player, shopItem, option, action, index, 1);
                return;
            case BUY_PRICE:
            case SELL_PRICE:
            case SLOT:
            case STACK_SIZE:
            case DYNAMIC_PRICING_MAX_STOCK:
                if (action != Action.REMOVE) {
                    // Numeric options use an anvil prompt. When not adding, the starting text is
                    // the current value: buy or sell price, stack size, or for SLOT the item's
                    // position in the section's item list. DYNAMIC_PRICING_MAX_STOCK, and any ADD,
                    // start with the option name.
                    new AnvilGUI.Builder()
                            .onComplete((p, text) -> { //called when the inventory output slot is clicked
                                try {
                                    Object value;
                                    // Prices parse as double, while slot, stack size and max stock
                                    // parse as int. Input like "12.5" therefore works for prices
                                    // but makes the others reply with NO_VALID_AMOUNT.
                                    if (option == Option.BUY_PRICE || option == Option.SELL_PRICE)
                                        value = Double.parseDouble(text);
                                    else
                                        value = Integer.parseInt(text);
                                    // The key may contain a dot, as with
                                    // "dynamic-pricing.max-stock", which then nests under the
                                    // item's dynamic-pricing section.
                                    ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), value);
                                    ConfigManager.saveShop(shopItem.section);
                                    this.plugin.runTaskLater(() -> new ConclusionScreen(player, shopItem, option, action, null), 1);
                                    return AnvilGUI.Response.close();
                                } catch (NumberFormatException e) {
                                    return AnvilGUI.Response.text(Lang.NO_VALID_AMOUNT.get());
                                }
                            })
                            .onClose(p -> this.plugin.runTaskLater(() -> new AvailableActions(player, shopItem, option), 1))
                            .text(action != Action.ADD ?
                                    option == Option.BUY_PRICE ? String.valueOf(shopItem.getBuyPrice()) :
                                            option == Option.SELL_PRICE ? String.valueOf(shopItem.getSellPrice()) :
                                                    option == Option.SLOT ? String.valueOf(this.plugin.getSection(shopItem.section).getItemLocs().indexOf(shopItem.itemLoc)) :
                                                            option == Option.STACK_SIZE ? String.valueOf(shopItem.getStackSize()) :
                                                                    option.getName() : option.getName())               //sets the text the GUI should start with
                            .itemLeft(new ItemStack(Material.PAPER)) //use a custom item for the first slot
                            .title(Lang.ANVILGUI_ENTER_VALUE.get().replace("%option%", option.getName())) //set the title of the GUI
                            .plugin(this.plugin)
                            .open(player);
                    return;
                }
                // REMOVE clears the key by setting it to null. The save and conclusion screen
                // happen after the switch.
                ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), null);
                removed = true;
                break;
            case NAME:
            case DISPLAYNAME:
            case NBTDATA:
            case PLAYER_STOCK_FREQUENCY:
            case GLOBAL_STOCK_FREQUENCY:
                if (action != Action.REMOVE) {
                    // The inventory is closed before the chat conversation starts, so the player
                    // can type the value in chat.
                    player.closeInventory();
                    convFactory.startConversation(player, option, action, shopItem.getItemPath(), index);
                } else {
                    ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), null);
                    removed = true;
                }
                break;
            case LORE:
            case DISPLAYLORE:
            case BUY_COMMANDS:
            case SELL_COMMANDS:
                // List options: ADD always goes to a conversation to append an entry. For EDIT, a
                // single-entry list skips choosing an index, and otherwise index -1 means the
                // IndexChooser must be shown first.
                if (action == Action.ADD) {
                    player.closeInventory();
                    convFactory.startConversation(player, option, action, shopItem.getItemPath(), index);
                } else if (action == Action.EDIT) {
                    // Check if the list of the value only contains 1 element, if true we can skip the choosing index one
                    if (ConfigManager.getShop(shopItem.section).getStringList("pages." + shopItem.itemLoc + "." + option.getKey()).size() == 1) {
                        player.closeInventory();
                        convFactory.startConversation(player, option, action, shopItem.getItemPath(), index);
                    } else {
                        // Check if there is already an index choosen (coming back from chooseIndex screen)
                        if (index == -1) {
                            new IndexChooser(player, shopItem, option, action);
                        } else {
                            player.closeInventory();
                            convFactory.startConversation(player, option, action, shopItem.getItemPath(), index);
                        }
                    }
                } else if (action == Action.REMOVE) {
                    // Removing the only entry deletes the whole key instead of leaving an empty
                    // list behind.
                    if (ConfigManager.getShop(shopItem.section).getStringList("pages." + shopItem.itemLoc + "." + option.getKey()).size() == 1) {
                        ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), null);
                        removed = true;
                        break;
                    } else {
                        // Check if there is already an index choosen (coming back from chooseIndex screen)
                        if (index == -1) {
                            new IndexChooser(player, shopItem, option, action);
                            return;
                        }
                        List<String> values = ConfigManager.getShop(shopItem.section).getStringList("pages." + shopItem.itemLoc + "." + option.getKey());
                        // index is an int, so List.remove removes by position, not by value. For
                        // example, index 1 on [a, b, c] leaves [a, c].
                        values.remove(index);
                        // getStringList's result is edited and then set back, so the change
                        // reaches the config before the save after the switch.
                        ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), values);
                        removed = true;
                    }
                }
                break;
            case ENCHANTMENTS:
            case POTIONTYPES:
            case RECIPES:
            case FIREWORK_COLORS:
            case FIREWORK_FADE_COLORS:
            case SUB_SECTION:
                // These options pick values from a chooser GUI instead of typed text. Otherwise
                // they follow the same single-entry and index -1 rules as the text lists above.
                if (action == Action.ADD) {
                    new ChooseValue(player, shopItem, option, action, index, 1);
                } else if (action == Action.EDIT) {
                    // Check if the list of the value only contains 1 element, if true we can skip the choosing index one
                    if (ConfigManager.getShop(shopItem.section).getStringList("pages." + shopItem.itemLoc + "." + option.getKey()).size() == 1) {
                        new ChooseValue(player, shopItem, option, action, index, 1);
                    } else {
                        // Check if there is already an index choosen (coming back from chooseIndex screen)
                        if (index == -1) {
                            new IndexChooser(player, shopItem, option, action);
                        } else {
                            new ChooseValue(player, shopItem, option, action, index, 1);
                        }
                    }
                } else if (action == Action.REMOVE) {
                    if (ConfigManager.getShop(shopItem.section).getStringList("pages." + shopItem.itemLoc + "." + option.getKey()).size() == 1) {
                        ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), null);
                        removed = true;
                        break;
                    } else {
                        // Check if there is already an index choosen (coming back from chooseIndex screen)
                        if (index == -1) {
                            new IndexChooser(player, shopItem, option, action);
                            return;
                        }
                        List<String> values = ConfigManager.getShop(shopItem.section).getStringList("pages." + shopItem.itemLoc + "." + option.getKey());
                        values.remove(index);
                        ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), values);
                        removed = true;
                    }
                }
                break;
            case SPAWNERTYPE:
                // The spawner type is chosen from a GUI. Only REMOVE clears it directly.
                if (action != Action.REMOVE) {
                    new ChooseValue(player, shopItem, option, action, index, 1);
                    return;
                }
                ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), null);
                removed = true;
                break;
            case SKULLOWNER:
                if (action != Action.REMOVE) {
                    // The skull owner is stored exactly as typed in the anvil, with no parsing.
                    // The prompt starts with the option name.
                    new AnvilGUI.Builder()
                            .onComplete((p, text) -> { //called when the inventory output slot is clicked
                                ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), text);
                                ConfigManager.saveShop(shopItem.section);
                                this.plugin.runTaskLater(() -> new ConclusionScreen(player, shopItem, option, action, null), 1);
                                return AnvilGUI.Response.close();
                            })
                            .onClose(p -> this.plugin.runTaskLater(() -> new AvailableActions(player, shopItem, option), 1))
                            .text(option.getName())               //sets the text the GUI should start with
                            .itemLeft(new ItemStack(Material.PAPER)) //use a custom item for the first slot
                            .title(Lang.ANVILGUI_ENTER_VALUE.get().replace("%option%", option.getName())) //set the title of the GUI
                            .plugin(this.plugin)
                            .open(player);
                    return;
                }
                ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), null);
                removed = true;
                break;
            case ARMORCOLOR:
                if (action != Action.REMOVE) {
                    new AnvilGUI.Builder()
                            .onComplete((p, text) -> { //called when the inventory output slot is clicked
                                // Normalises the colour input by removing every '#' and one
                                // leading "0x". For example, "#00FF00" and "0x00FF00" both become
                                // "00FF00".
                                text = text.replace("#", "");
                                if (text.startsWith("0x"))
                                    text = text.substring(2);

                                // Only a string of exactly six characters after normalising is
                                // stored. Any other length resets the anvil text to the sample
                                // "0x00FF00".
                                if (text.length() == 6) {
                                    ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), text);
                                    ConfigManager.saveShop(shopItem.section);
                                    this.plugin.runTaskLater(() -> new ConclusionScreen(player, shopItem, option, action, null), 1);
                                    return AnvilGUI.Response.close();
                                } else {
                                    return AnvilGUI.Response.text("0x00FF00");
                                }
                            })
                            .onClose(p -> this.plugin.runTaskLater(() -> new AvailableActions(player, shopItem, option), 1))
                            .text("0x00FF00")               //sets the text the GUI should start with
                            .itemLeft(new ItemStack(Material.PAPER)) //use a custom item for the first slot
                            .title(Lang.ANVILGUI_ENTER_VALUE.get().replace("%option%", option.getName())) //set the title of the GUI
                            .plugin(this.plugin)
                            .open(player);
                    return;
                }
                ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), null);
                removed = true;
                break;
            case PLAYER_STOCK_LIMIT:
            case GLOBAL_STOCK_LIMIT:
                if (action != Action.REMOVE) {
                    new AnvilGUI.Builder()
                            .onComplete((p, text) -> { //called when the inventory output slot is clicked
                                try {
                                    // The stock limit must parse as an int. Otherwise the anvil
                                    // stays open and shows NO_VALID_AMOUNT.
                                    ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), Integer.parseInt(text));
                                    ConfigManager.saveShop(shopItem.section);
                                    this.plugin.runTaskLater(() -> new ConclusionScreen(player, shopItem, option, action, null), 1);
                                    return AnvilGUI.Response.close();
                                } catch (NumberFormatException e) {
                                    return AnvilGUI.Response.text(Lang.NO_VALID_AMOUNT.get());
                                }
                            })
                            .onClose(p -> this.plugin.runTaskLater(() -> new AvailableActions(player, shopItem, option), 1))
                            .text(option.getName())               //sets the text the GUI should start with
                            .itemLeft(new ItemStack(Material.PAPER)) //use a custom item for the first slot
                            .title(Lang.ANVILGUI_ENTER_VALUE.get().replace("%option%", option.getName())) //set the title of the GUI
                            .plugin(this.plugin)
                            .open(player);
                    return;
                }
                ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), null);
                removed = true;
                break;
            case PLAYER_STOCK_TIMER:
            case GLOBAL_STOCK_TIMER:
                if (action != Action.REMOVE) {
                    new AnvilGUI.Builder()
                            .onComplete((p, text) -> { //called when the inventory output slot is clicked
                                try {
                                    // TimeUtils.getTime is called only to check the text. The raw
                                    // text, for example "5d 12h 30m 10s", is what gets stored. A
                                    // ParseException keeps the anvil open with NO_VALID_AMOUNT.
                                    TimeUtils.getTime(text);
                                    ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), text);
                                    ConfigManager.saveShop(shopItem.section);
                                    this.plugin.runTaskLater(() -> new ConclusionScreen(player, shopItem, option, action, null), 1);
                                    return AnvilGUI.Response.close();
                                } catch (ParseException e) {
                                    return AnvilGUI.Response.text(Lang.NO_VALID_AMOUNT.get());
                                }
                            })
                            .onClose(p -> this.plugin.runTaskLater(() -> new AvailableActions(player, shopItem, option), 1))
                            .text("5d 12h 30m 10s")               //sets the text the GUI should start with
                            .itemLeft(new ItemStack(Material.PAPER)) //use a custom item for the first slot
                            .title(Lang.ANVILGUI_ENTER_VALUE.get().replace("%option%", option.getName())) //set the title of the GUI
                            .plugin(this.plugin)
                            .open(player);
                    return;
                }
                ConfigManager.getShop(shopItem.section).set("pages." + shopItem.itemLoc + "." + option.getKey(), null);
                removed = true;
                break;
        }

        // Shared end for every direct removal: save once, then show the conclusion screen straight
        // away, with no one-tick delay because no anvil is closing.
        if (removed) {
            ConfigManager.saveShop(shopItem.section);
            new ConclusionScreen(player, shopItem, option, action, null);
        }
    }

    /**
     * EDIT, ADD and REMOVE act on one option of an existing item. ADD_ITEM and REMOVE_ITEM act on
     * whole items, and loadItemChanges handles them separately.
     */
    public enum Action {
        EDIT,
        ADD,
        REMOVE,
        ADD_ITEM,
        REMOVE_ITEM
    }

    /**
     * Pairs each editable setting with its config key, relative to the item's "pages.<itemLoc>"
     * path, and with a display label. Labels come from Lang.get() once, when the enum constants
     * are created.
     */
    public enum Option {
        MATERIAL("material", Lang.OPTION_MATERIAL.get()),
        BUY_PRICE("buy", Lang.OPTION_BUY_PRICE.get()),
        SELL_PRICE("sell", Lang.OPTION_SELL_PRICE.get()),
        NAME("name", Lang.OPTION_NAME.get()),
        DISPLAYNAME("displayname", Lang.OPTION_DISPLAYNAME.get()),
        LORE("lore", Lang.OPTION_LORE.get()),
        DISPLAYLORE("displaylore", Lang.OPTION_DISPLAYLORE.get()),
        HIDE_PRICING_LORE("hidePricingLore", Lang.OPTION_PRICING_LORE.get()),
        SLOT("slot", Lang.OPTION_SLOT.get()),
        STACK_SIZE("stack-size", Lang.OPTION_STACK_SIZE.get()),
        ENCHANTMENT_GLINT("enchantment-glint", Lang.OPTION_ENCHANTMENT_GLINT.get()),
        ENCHANTMENTS("enchantments", Lang.OPTION_ENCHANTMENT.get()),
        POTIONTYPES("potiontypes", Lang.OPTION_POTIONTYPES.get()),
        SPAWNERTYPE("spawnertype", Lang.OPTION_SPAWNER_TYPE.get()),
        RECIPES("recipes", Lang.OPTION_RECIPE.get()),
        SKULLOWNER("skullowner", Lang.OPTION_SKULLOWNER.get()),
        ARMORCOLOR("armorcolor", Lang.OPTION_ARMORCOLOR.get()),
        /**
         * FIREWORK, COMPONENTS, PLAYER_STOCK and GLOBAL_STOCK have a null label, so getName()
         * returns null for them.
         */
        FIREWORK("firework", null),
        FIREWORK_DURATION("duration", Lang.OPTION_FIREWORK_DURATION.get()),
        FIREWORK_COLORS("colors", Lang.OPTION_FIREWORK_COLORS.get()),
        FIREWORK_FADE_COLORS("fade-colors", Lang.OPTION_FIREWORK_FADE_COLORS.get()),
        FIREWORK_FLICKER("flicker", Lang.OPTION_FIREWORK_FLICKER.get()),
        FIREWORK_TRAIL("trail", Lang.OPTION_FIREWORK_TRAIL.get()),
        FIREWORK_SHAPE("shape", Lang.OPTION_FIREWORK_SHAPE.get()),
        /**
         * The sub-section option is stored under the key "section".
         */
        SUB_SECTION("section", Lang.OPTION_SUBSECTION.get()),
        NBTDATA("NBTData", Lang.OPTION_NBTDATA.get()),
        COMPONENTS("components", null),
        BUY_COMMANDS("buy-commands", Lang.OPTION_BUY_COMMANDS.get()),
        SELL_COMMANDS("sell-commands", Lang.OPTION_SELL_COMMANDS.get()),

        /**
         * PLAYER_STOCK and GLOBAL_STOCK only open submenus. The per-item values themselves are
         * stored under the LIMIT, TIMER and FREQUENCY keys below them.
         */
        PLAYER_STOCK("player-stock", null), // for item editor menu only
        PLAYER_STOCK_LIMIT("stock-limit-player", Lang.OPTION_PLAYER_STOCK_LIMIT.get()),
        PLAYER_STOCK_TIMER("auto-restock-player", Lang.OPTION_PLAYER_STOCK_RESTOCK_TIME.get()),
        PLAYER_STOCK_FREQUENCY("auto-restock-player-frequency", Lang.OPTION_PLAYER_STOCK_RESTOCK_FREQUENCY.get()),

        GLOBAL_STOCK("global-stock", null), // for item editor menu only
        GLOBAL_STOCK_LIMIT("stock-limit-global", Lang.OPTION_GLOBAL_STOCK_LIMIT.get()),
        GLOBAL_STOCK_TIMER("auto-restock-global", Lang.OPTION_GLOBAL_STOCK_RESTOCK_TIME.get()),
        GLOBAL_STOCK_FREQUENCY("auto-restock-global-frequency", Lang.OPTION_GLOBAL_STOCK_RESTOCK_FREQUENCY.get()),

        LEVEL_REQUIREMENT("level-requirement", Lang.OPTION_LEVEL_REQUIREMENT.get()),
        SKULL_TEXTURE("skull-texture", Lang.OPTION_SKULL_TEXTURE.get()),
        DYNAMIC_PRICING("dynamic-pricing", Lang.OPTION_DYNAMIC_PRICING.get()), // For item editor menu only
        /**
         * These two keys contain a dot and so live inside the item's dynamic-pricing config
         * section, next to each other.
         */
        DYNAMIC_PRICING_ENABLE("dynamic-pricing.enabled", Lang.OPTION_DYNAMIC_PRICING_ENABLE.get()),
        DYNAMIC_PRICING_MAX_STOCK("dynamic-pricing.max-stock", Lang.OPTION_DYNAMIC_PRICING_MAX_STOCK.get());

        /**
         * The config key, relative to the item path, that reads and writes use.
         */
        private final String key;
        /**
         * The localized label shown in menus and prompts. It is null for the menu-only entries.
         */
        private final String name;

        Option(String key, String name) {
            this.key = key;
            this.name = name;
        }

        /**
         * Linear, case-sensitive search over all constants. It returns null when nothing matches.
         * No two keys are equal, so at most one constant can match.
         */
        public static Option getFromKey(String key) {
            for (Option option : values())
                if (option.getKey().equals(key))
                    return option;
            return null;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }
    }
}
