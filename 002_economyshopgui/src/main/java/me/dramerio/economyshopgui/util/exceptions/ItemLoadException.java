package me.dramerio.economyshopgui.util.exceptions;

/**
 * An item could not be built from its configuration; the message says why.
 */
public class ItemLoadException extends Exception {

    public ItemLoadException(String message) {
        super(message);
    }
}
