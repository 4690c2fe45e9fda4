package me.dramerio.economyshopgui.objects.titles;

import me.dramerio.economyshopgui.providers.PlaceholderAPIHook;

import org.bukkit.entity.Player;

/**
 * The title of a shop page; %page% and %pages% become the page number and the page count.
 */
public class ShopTitle {

    private final String title;

    public ShopTitle(String title) {
        this.title = title;
    }

    public String getTitle(Player p, int page, int pages) {
        return PlaceholderAPIHook.translate(p, this.title.replace("%page%", String.valueOf(page)).replace("%pages%", String.valueOf(pages)));
    }
}
