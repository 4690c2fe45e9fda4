package me.dramerio.economyshopgui.database;

import java.util.LinkedHashSet;
import java.util.Set;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.database.queries.Query;

/**
 * Collects the changes of a provider that keeps its values in memory and writes them to the
 * database in one go: every minute, and when saveLast is called.
 */
public class SQLBatch {

    /**
     * Which tables the queries write: those of the item stock or those of the sell limits.
     */
    public enum Type {
        STOCK,
        SELL_LIMIT
    }

    private final Database database;
    private final Type type;
    /** In the order of their last change, so a later change of the same row is written last. */
    private final Set<Query> queries = new LinkedHashSet<>();

    public SQLBatch(EconomyShopGUI plugin, Database database, Type type) {
        this.database = database;
        this.type = type;
        plugin.runTaskTimer(this::saveLast, 1200, 1200);
    }

    public void addQuery(Query query) {
        this.queries.remove(query);
        this.queries.add(query);
    }

    /**
     * Writes the queries collected so far.
     */
    public void saveLast() {
        if (this.queries.isEmpty()) return;
        Set<Query> queries = new LinkedHashSet<>(this.queries);
        this.queries.clear();
        this.database.executeBatch(this.type, queries);
    }
}
