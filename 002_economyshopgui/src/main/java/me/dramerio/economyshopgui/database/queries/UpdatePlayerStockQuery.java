package me.dramerio.economyshopgui.database.queries;

/**
 * Sets the amount of an item for every player who has one stored.
 */
public record UpdatePlayerStockQuery(String itemPath, int amount) implements Query {

    @Override
    public String format(String table) {
        return "UPDATE " + table + " SET amount = " + Query.quote(this.amount) + " WHERE item = " + Query.quote(this.itemPath) + ";";
    }
}
