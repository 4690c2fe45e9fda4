package me.dramerio.economyshopgui.database.queries;

/**
 * Deletes every player's amounts of the items of a section.
 */
public record RemovePlayerStocksQuery(String section) implements Query {

    @Override
    public String format(String table) {
        return "DELETE FROM " + table + " WHERE " + Query.inSection(this.section) + ";";
    }
}
