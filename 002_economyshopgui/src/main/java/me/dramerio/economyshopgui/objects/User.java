package me.dramerio.economyshopgui.objects;

import java.util.UUID;

/**
 * What the plugin keeps of an online player between its menus.
 */
public class User {

    private final UUID uuid;
    private boolean pr;
    private boolean openNewGUI;

    public User(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Bedrock players joining through Geyser/Floodgate have ids whose upper half is zero.
     */
    public boolean isBedrock() {
        return this.uuid.getMostSignificantBits() == 0;
    }

    /**
     * The plain mode, switched by a nav-bar item with action TOGGLE_MODE: its menus skip the
     * server-internal lore formatting.
     */
    public boolean isPr() {
        return this.pr;
    }

    public void togglePr() {
        this.pr = !this.pr;
    }

    /**
     * Set when one of the plugin's menus opens, so that the menu it replaces is not taken as
     * closed.
     */
    public void setOpenNewGUI(boolean openNewGUI) {
        this.openNewGUI = openNewGUI;
    }
}
