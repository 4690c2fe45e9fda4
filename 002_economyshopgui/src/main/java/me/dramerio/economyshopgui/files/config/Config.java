/*
 * Binds a YAML configuration to one file: the constructor loads the file if it exists, and a load
 * error only logs a warning, leaving the object usable. save() writes the current contents back to
 * that same file.
 */
package me.dramerio.economyshopgui.files.config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.util.ConfigUtil;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file of the plugin's data folder, loaded when it is created; a missing file starts empty.
 */
public class Config extends YamlConfiguration {

    private final File file;

    public Config(File file) {
        this.file = file;
        // A missing file is not created here; it starts empty and is first written by save().
        if (!file.exists()) return;
        try {
            load(file);
        } catch (IOException | InvalidConfigurationException e) {
            SendMessage.warnMessage("Could not load " + file.getName() + ": " + e.getMessage());
        }
    }

    public void save() {
        ConfigUtil.save(this, this.file);
    }

    public Path getFilePath() {
        return this.file.toPath();
    }
}
