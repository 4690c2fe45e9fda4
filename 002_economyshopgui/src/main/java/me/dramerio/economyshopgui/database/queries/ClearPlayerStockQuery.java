package me.dramerio.economyshopgui.database.queries;

/**
 * Deletes every player's amount of every item.
 */
public record ClearPlayerStockQuery() implements Query {

    @Override
    public String format(String table) {
        return "DELETE FROM " + table + ";";
    }
}
