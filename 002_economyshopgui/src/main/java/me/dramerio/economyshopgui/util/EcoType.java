package me.dramerio.economyshopgui.util;

import java.util.Objects;

/**
 * An economy and, where it has several, one of its currencies. Equal types name the same money.
 */
public class EcoType {

    private final EconomyType type;
    private final String currency;

    public EcoType(EconomyType type, String currency) {
        this.type = type;
        this.currency = currency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EcoType ecoType = (EcoType) o;
        return this.type == ecoType.type && Objects.equals(this.currency, ecoType.currency);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.type, this.currency);
    }
}
