package me.dramerio.economyshopgui.util.exceptions;

/**
 * An economy could not be hooked; the message says why.
 */
public class EconomyLoadException extends Exception {

    public EconomyLoadException(String message) {
        super(message);
    }
}
