package me.dramerio.economyshopgui.database.queries;

/**
 * A change of a stock or sell-limit table, queued in a batch. Which table it writes is decided by
 * the database from the batch's type and the query's class; equal queries make the same change.
 */
public interface Query {

    /**
     * The statement for the given table, with its values written in.
     */
    String format(String table);

    /**
     * The value as an SQL string literal; a quote inside it is doubled.
     */
    static String quote(Object value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * The condition that holds for the items of the section (their path starts with "section.").
     */
    static String inSection(String section) {
        return "substr(item, 1, " + (section.length() + 1) + ") = " + quote(section + ".");
    }
}
