package me.dramerio.economyshopgui.util.exceptions;

/**
 * An item of another plugin's layout could not be imported; the message says why.
 */
public class ItemImportException extends Exception {

    public ItemImportException(String message) {
        super(message);
    }
}
