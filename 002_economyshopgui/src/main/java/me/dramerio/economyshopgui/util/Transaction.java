package me.dramerio.economyshopgui.util;

public class Transaction {

    /**
     * Whether the player buys or sells.
     */
    public enum Mode {
        BUY,
        SELL
    }
}
