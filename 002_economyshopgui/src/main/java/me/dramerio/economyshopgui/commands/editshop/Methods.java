package me.dramerio.economyshopgui.commands.editshop;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;

/**
 * Resolves the sections and items that the arguments of an /editshop subcommand name; what names
 * nothing is told to the sender and gives null.
 */
public class Methods {

    private final EconomyShopGUI plugin;

    public Methods(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }

    /**
     * The loaded section of that name.
     */
    public String getSection(Object logger, String input) {
        if (this.plugin.getSection(input) != null) return input;
        SendMessage.sendMessage(logger, Lang.SECTION_NOT_FOUND.get().replace("%section%", input));
        return null;
    }

    /**
     * The item of the section at that location ("page1.items.3"), as tab completion offers it.
     */
    public String getItemLoc(Object logger, String section, String input) {
        if (this.plugin.getSection(section).getItemLocs().contains(input)) return input;
        SendMessage.sendMessage(logger, Lang.ITEM_NOT_FOUND_IN_SECTION.get().replace("%item%", input).replace("%section%", section));
        return null;
    }
}
