package me.dramerio.economyshopgui.methodes;

import me.dramerio.economyshopgui.EconomyShopGUI;

/**
 * Writes the plugin's messages to the server log.
 */
public class SendMessage {

    public static void infoMessage(String message) {
        EconomyShopGUI.getInstance().getLogger().info(message);
    }

    public static void warnMessage(String message) {
        EconomyShopGUI.getInstance().getLogger().warning(message);
    }

    public static void errorMessage(String message) {
        EconomyShopGUI.getInstance().getLogger().severe(message);
    }
}
