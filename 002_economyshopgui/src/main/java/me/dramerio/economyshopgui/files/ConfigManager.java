package me.dramerio.economyshopgui.files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.config.Config;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.objects.shops.ShopType;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Loads the plugin's files from its data folder, writing the shipped defaults of missing ones first:
 * config.yml, and the shop layout: one file per section in sections/ (its settings and main-menu
 * button) and one per section in shops/ (its items).
 */
public class ConfigManager {

    /** The sections of the layout that ships with the plugin. */
    private static final String[] DEFAULT_SECTIONS = {"Blocks", "Mobs"};

    private static Config config;
    private static final Map<String, Config> sections = new LinkedHashMap<>();
    private static final Map<String, Config> shops = new LinkedHashMap<>();

    private final EconomyShopGUI plugin;

    public ConfigManager(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads config.yml. A setting that it lacks takes its shipped value: an imported config.yml
     * holds only the settings that were imported.
     */
    public void loadConfig() {
        config = load("config.yml");
        YamlConfiguration shipped = new YamlConfiguration();
        try (InputStream in = this.plugin.getResource("config.yml")) {
            shipped.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | InvalidConfigurationException e) {
            SendMessage.warnMessage("Could not read the shipped config.yml: " + e.getMessage());
        }
        for (String key : shipped.getKeys(false))
            if (!config.contains(key)) config.set(key, shipped.get(key));
    }

    /**
     * Loads every section of sections/ with its shop file; the shipped layout is written first when
     * sections/ does not exist yet.
     */
    public void loadLayout() {
        File folder = new File(this.plugin.getDataFolder(), "sections");
        if (!folder.exists()) {
            for (String section : DEFAULT_SECTIONS) {
                saveDefault("sections/" + section + ".yml");
                saveDefault("shops/" + section + ".yml");
            }
        }
        sections.clear();
        shops.clear();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return;
        Arrays.sort(files);
        for (File file : files) {
            String section = file.getName().substring(0, file.getName().length() - 4);
            sections.put(section, new Config(file));
            shops.put(section, new Config(new File(this.plugin.getDataFolder(), "shops/" + file.getName())));
        }
    }

    /**
     * A new items file of a section, shops/<section>.yml, not yet loaded into the layout.
     */
    public Config createShopConfig(String section) {
        return new Config(new File(this.plugin.getDataFolder(), "shops/" + section + ".yml"));
    }

    /**
     * A new settings file of a section, sections/<section>.yml, not yet loaded into the layout.
     */
    public Config createSectionConfig(String section) {
        return new Config(new File(this.plugin.getDataFolder(), "sections/" + section + ".yml"));
    }

    private Config load(String name) {
        saveDefault(name);
        return new Config(new File(this.plugin.getDataFolder(), name));
    }

    /**
     * Writes the shipped file of that name to the data folder, unless it is there already.
     */
    public void saveDefault(String name) {
        if (!new File(this.plugin.getDataFolder(), name).exists()) this.plugin.saveResource(name, false);
    }

    public static Config getConfig() {
        return config;
    }

    /**
     * The settings file of a section; null for a section that has none.
     */
    public static Config getSection(String section) {
        return sections.get(section);
    }

    /**
     * The items file of a section; null for a section that has none.
     */
    public static Config getShop(String section) {
        return shops.get(section);
    }

    public static Set<String> getShops() {
        return shops.keySet();
    }

    public static void saveShop(String section) {
        shops.get(section).save();
    }

    /**
     * A section with rotating-shop-settings is a rotating shop, any other a category.
     */
    public ShopType getShopType(String section) {
        return getSection(section).contains("rotating-shop-settings") ? ShopType.ROTATING : ShopType.CATEGORY;
    }

    /**
     * The page keys of a category's shop file in file order; without withEmpty, only the pages that
     * have items.
     */
    public List<String> getPages(String section, boolean withEmpty) {
        List<String> pages = new ArrayList<>();
        ConfigurationSection config = getShop(section).getConfigurationSection("pages");
        if (config != null)
            for (String page : config.getKeys(false))
                if (withEmpty || config.isConfigurationSection(page + ".items")) pages.add(page);
        return pages;
    }

    /**
     * The locations ("page1.items.3") of a category's items, page by page.
     */
    public List<String> getItemsRaw(String section) {
        List<String> items = new ArrayList<>();
        for (String page : getPages(section, false))
            for (String item : getShop(section).getConfigurationSection("pages." + page + ".items").getKeys(false))
                items.add(page + ".items." + item);
        return items;
    }

    /**
     * The locations ("items.3") of the items a rotating shop draws from.
     */
    public List<String> getRotatingItemsRaw(String section) {
        List<String> items = new ArrayList<>();
        ConfigurationSection config = getShop(section).getConfigurationSection("items");
        if (config != null)
            for (String item : config.getKeys(false)) items.add("items." + item);
        return items;
    }

    /**
     * Names one of the plugin's files, for the item loaders that report where a value came from.
     */
    public static class CFile {

        public enum Type {
            CONFIG,
            SECTION,
            SHOP
        }

        private final Type type;
        private final String name;

        public CFile(Type type, String name) {
            this.type = type;
            this.name = name;
        }

        @Override
        public String toString() {
            return this.type == Type.CONFIG ? this.name + ".yml" : this.type.name().toLowerCase() + "s/" + this.name + ".yml";
        }
    }
}
