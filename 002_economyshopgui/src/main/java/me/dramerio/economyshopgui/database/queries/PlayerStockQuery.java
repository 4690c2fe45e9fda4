package me.dramerio.economyshopgui.database.queries;

/**
 * Sets a player's amount of an item; the player's restock time is cleared.
 */
public record PlayerStockQuery(String itemPath, String uuid, int amount) implements Query {

    @Override
    public String format(String table) {
        return "REPLACE INTO " + table + "(item, uuid, amount) VALUES(" + Query.quote(this.itemPath) + ", " + Query.quote(this.uuid) + ", " + Query.quote(this.amount) + ");";
    }
}
