package me.dramerio.economyshopgui.util;

/**
 * The commands a shop item runs when it is bought or sold, and the list they are kept in.
 */
public enum CommandType {
    BUY("buy-commands"),
    SELL("sell-commands");

    private final String compound;

    CommandType(String compound) {
        this.compound = compound;
    }

    public String getCompound() {
        return this.compound;
    }
}
