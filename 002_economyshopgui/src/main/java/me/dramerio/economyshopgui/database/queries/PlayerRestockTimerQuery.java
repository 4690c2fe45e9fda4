package me.dramerio.economyshopgui.database.queries;

/**
 * Stores when a player's used-up amount of an item is restocked (milliseconds since 1970); the
 * amount is 0.
 */
public record PlayerRestockTimerQuery(String itemPath, String uuid, long restock) implements Query {

    @Override
    public String format(String table) {
        return "REPLACE INTO " + table + " VALUES(" + Query.quote(this.itemPath) + ", " + Query.quote(this.uuid) + ", 0, " + Query.quote(this.restock) + ");";
    }
}
