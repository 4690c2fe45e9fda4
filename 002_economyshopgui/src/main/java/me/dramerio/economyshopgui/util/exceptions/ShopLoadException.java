package me.dramerio.economyshopgui.util.exceptions;

/**
 * A shop section could not be loaded; the message says why.
 */
public class ShopLoadException extends Exception {

    public ShopLoadException(String message) {
        super(message);
    }
}
