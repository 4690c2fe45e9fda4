package me.dramerio.economyshopgui.files;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.config.Config;

/**
 * Loads the plugin's files from its data folder, writing the shipped defaults of missing ones first.
 */
public class ConfigManager {

    private static Config config;
    private static final Map<String, Config> shops = new HashMap<>();

    private final EconomyShopGUI plugin;

    public ConfigManager(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }

    public void loadConfig() {
        config = load("config.yml");
    }

    private Config load(String name) {
        File file = new File(this.plugin.getDataFolder(), name);
        if (!file.exists()) this.plugin.saveResource(name, false);
        return new Config(file);
    }

    public static Config getConfig() {
        return config;
    }

    /**
     * The file of a shop section; null for a section that has none.
     */
    public static Config getShop(String section) {
        return shops.get(section);
    }
}
