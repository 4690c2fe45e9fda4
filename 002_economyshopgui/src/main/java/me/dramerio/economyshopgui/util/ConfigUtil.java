/*
 * Saves a YAML configuration to a file, logging a write failure instead of throwing it.
 */
package me.dramerio.economyshopgui.util;

import java.io.File;
import java.io.IOException;

import me.dramerio.economyshopgui.methodes.SendMessage;

import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigUtil {

    /**
     * Writes the configuration to the file; a failure is logged.
     */
    public static void save(YamlConfiguration config, File file) {
        try {
            config.save(file);
        } catch (IOException e) {
            // Callers are not told of the failure; only this warning shows it.
            SendMessage.warnMessage("Could not save " + file.getName() + ": " + e.getMessage());
        }
    }
}
