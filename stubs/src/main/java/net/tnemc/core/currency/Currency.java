// Stand-in of TheNewEconomy's API: a currency.
package net.tnemc.core.currency;

import java.util.UUID;

public class Currency {
    private final String identifier;
    private final UUID uid;
    private final int decimalPlaces;
    private final String display;
    private final String displayPlural;

    public Currency(String identifier, int decimalPlaces, String display, String displayPlural) {
        this.identifier = identifier;
        this.uid = UUID.nameUUIDFromBytes(identifier.getBytes());
        this.decimalPlaces = decimalPlaces;
        this.display = display;
        this.displayPlural = displayPlural;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UUID getUid() {
        return uid;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public String getDisplay() {
        return display;
    }

    public String getDisplayPlural() {
        return displayPlural;
    }
}
