/*
 * Keeps shops.yml from the plugin's data folder in two static fields that every caller shares;
 * setupshopfile must run before getshops, save or reload, because both fields start null.
 */
package me.dramerio.economyshopgui.files;

import java.io.File;
import java.io.IOException;

import me.dramerio.economyshopgui.EconomyShopGUI;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Shops {

    private static File file;

    private static FileConfiguration ShopsConfig;

    public static void setupshopfile(){
        file = new File(EconomyShopGUI.getInstance().getDataFolder(),"shops.yml");
        ShopsConfig = YamlConfiguration.loadConfiguration(file);

    }

    public static FileConfiguration getshops(){
        return ShopsConfig;
    }

    public static void save(){
        try {
            ShopsConfig.save(file);
        }catch (IOException e){
            // A failed save is only logged as a warning, so the in-memory changes stay and callers
            // are not told.
            EconomyShopGUI.getInstance().getLogger().warning(Lang.COULD_NOT_SAVE_SHOPS0YML.get());
        }
    }

    public static void reload() {
        ShopsConfig = YamlConfiguration.loadConfiguration(file);
    }
}
