package me.dramerio.economyshopgui.database.queries;

import me.dramerio.economyshopgui.providers.ScheduleManager;

/**
 * Stores when an item's cron restock schedule fires next (milliseconds since 1970).
 */
public record RestockScheduleQuery(ScheduleManager.Item item, long nextFire) implements Query {

    @Override
    public String format(String table) {
        return "REPLACE INTO " + table + " VALUES(" + Query.quote(this.item.getItemPath()) + ", " + Query.quote(this.item.mode) + ", " + Query.quote(this.nextFire) + ");";
    }
}
