package me.dramerio.economyshopgui.database;

import java.sql.SQLException;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

/**
 * A connection pool over the configured database, and the one connection of it that every query
 * uses until the plugin closes it.
 */
public class Connection {

    private final HikariDataSource dataSource;
    private final java.sql.Connection connection;

    public Connection(HikariConfig config) throws SQLException {
        config.setMaximumPoolSize(1);
        this.dataSource = new HikariDataSource(config);
        this.connection = this.dataSource.getConnection();
    }

    public java.sql.Connection get() {
        return this.connection;
    }

    public void close() throws SQLException {
        try {
            this.connection.close();
        } finally {
            this.dataSource.close();
        }
    }
}
