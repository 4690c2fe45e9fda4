package me.dramerio.economyshopgui.util.exceptions;

/**
 * An item of another plugin's layout uses a setting that this plugin has no counterpart of, so it
 * is not imported; the message says which.
 */
public class UnsupportedItemFlagException extends ItemImportException {

    public UnsupportedItemFlagException(String message) {
        super(message);
    }
}
