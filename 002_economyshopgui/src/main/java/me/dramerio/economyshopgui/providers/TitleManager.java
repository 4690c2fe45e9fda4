package me.dramerio.economyshopgui.providers;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.objects.titles.GUITitle;

import org.bukkit.entity.Player;

public class TitleManager {

    /**
     * The plugin's menus that are not shop pages, each with its title.
     */
    public enum Menu {
        MAIN_MENU(Lang.INVENTORY_MAIN_SHOP_TITLE),
        /** %search-query% is the text searched for. */
        SHOPSEARCH_RESULT(Lang.SHOPSEARCH_RESULT_TITLE);

        private final Lang title;

        Menu(Lang title) {
            this.title = title;
        }
    }

    public static String get(Menu menu, Player p) {
        return new GUITitle(EconomyShopGUI.getInstance().getInvTitle(menu.title.get())).getTitle(p);
    }
}
