package me.dramerio.economyshopgui.database.queries;

/**
 * Sets the global amount of an item; its restock time is cleared.
 */
public record ItemStockQuery(String itemPath, int amount) implements Query {

    @Override
    public String format(String table) {
        return "REPLACE INTO " + table + "(item, amount) VALUES(" + Query.quote(this.itemPath) + ", " + Query.quote(this.amount) + ");";
    }
}
