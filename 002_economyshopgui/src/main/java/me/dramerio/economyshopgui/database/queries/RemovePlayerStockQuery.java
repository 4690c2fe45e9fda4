package me.dramerio.economyshopgui.database.queries;

/**
 * Deletes a player's amounts: of every item, or of the items of one section.
 */
public record RemovePlayerStockQuery(String uuid, String section) implements Query {

    @Override
    public String format(String table) {
        return "DELETE FROM " + table + " WHERE uuid = " + Query.quote(this.uuid) + (this.section == null ? "" : " AND " + Query.inSection(this.section)) + ";";
    }
}
