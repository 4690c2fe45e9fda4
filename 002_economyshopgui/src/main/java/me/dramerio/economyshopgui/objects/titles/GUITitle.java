package me.dramerio.economyshopgui.objects.titles;

import me.dramerio.economyshopgui.providers.PlaceholderAPIHook;

import org.bukkit.entity.Player;

/**
 * The title of one of the plugin's menus.
 */
public class GUITitle {

    private final String title;

    public GUITitle(String title) {
        this.title = title;
    }

    public String getTitle(Player p) {
        return PlaceholderAPIHook.translate(p, this.title);
    }
}
