package me.dramerio.economyshopgui.objects.mappings;

import java.util.EnumMap;
import java.util.Map;

import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.methodes.SendMessage;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.inventory.ClickType;

/**
 * Which action each click type on a shop item does: a section's own click-mappings, or those of
 * config.yml. A click type that is not mapped does nothing.
 */
public class ClickMappings {

    private final Map<ClickType, ClickAction> actions = new EnumMap<>(ClickType.class);

    /**
     * The mappings of config.yml.
     */
    public ClickMappings() {
        this(ConfigManager.getConfig().getConfigurationSection("click-mappings"));
    }

    /**
     * The click-mappings of a section's file.
     */
    public ClickMappings(String section) {
        this(ConfigManager.getSection(section).getConfigurationSection("click-mappings"));
    }

    private ClickMappings(ConfigurationSection config) {
        if (config == null) return;
        for (String click : config.getKeys(false)) {
            try {
                this.actions.put(ClickType.valueOf(click.toUpperCase()), ClickAction.valueOf(config.getString(click).toUpperCase()));
            } catch (IllegalArgumentException | NullPointerException e) {
                SendMessage.warnMessage("Invalid click mapping '" + click + ": " + config.getString(click) + "' in " + config.getCurrentPath());
            }
        }
    }

    public ClickAction getAction(ClickType clickType) {
        return this.actions.getOrDefault(clickType, ClickAction.NONE);
    }
}
