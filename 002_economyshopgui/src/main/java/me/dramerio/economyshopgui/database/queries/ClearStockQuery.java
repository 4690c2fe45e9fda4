package me.dramerio.economyshopgui.database.queries;

/**
 * Deletes the global amount of every item.
 */
public record ClearStockQuery() implements Query {

    @Override
    public String format(String table) {
        return "DELETE FROM " + table + ";";
    }
}
