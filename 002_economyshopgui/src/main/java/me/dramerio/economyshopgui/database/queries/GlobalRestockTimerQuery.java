package me.dramerio.economyshopgui.database.queries;

/**
 * Stores when an item's used-up global amount is restocked (milliseconds since 1970); the amount is 0.
 */
public record GlobalRestockTimerQuery(String itemPath, long restock) implements Query {

    @Override
    public String format(String table) {
        return "REPLACE INTO " + table + " VALUES(" + Query.quote(this.itemPath) + ", 0, " + Query.quote(this.restock) + ");";
    }
}
