package me.dramerio.economyshopgui.database.queries;

/**
 * Deletes the global amounts of the items of a section.
 */
public record RemoveStockQuery(String section) implements Query {

    @Override
    public String format(String table) {
        return "DELETE FROM " + table + " WHERE " + Query.inSection(this.section) + ";";
    }
}
