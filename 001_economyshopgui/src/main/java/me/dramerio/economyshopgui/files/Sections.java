/*
 * Keeps sections.yml from the plugin's data folder in two static fields that every caller shares;
 * setupsectionsfile must run before getsections, save or reload, because both fields start null.
 */
package me.dramerio.economyshopgui.files;

import java.io.File;
import java.io.IOException;

import me.dramerio.economyshopgui.EconomyShopGUI;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Sections {

    private static File file;

    private static FileConfiguration SectionsConfig;

    public static void setupsectionsfile(){
        file = new File(EconomyShopGUI.getInstance().getDataFolder(),"sections.yml");
        SectionsConfig = YamlConfiguration.loadConfiguration(file);

    }

    public static FileConfiguration getsections(){
        return SectionsConfig;
    }

    public static void save(){
        try {
            SectionsConfig.save(file);
        }catch (IOException e){
            System.out.println(Lang.COULD_NOT_SAVE_SECTIONS0YML.get());
        }
    }

    public static void reload() {
        // Replaces the field with a fresh load, so a configuration that getsections returned
        // earlier keeps its old values.
        SectionsConfig = YamlConfiguration.loadConfiguration(file);
    }
}
