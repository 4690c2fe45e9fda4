/*
 * Starts a console server with the plugin through ServerFixture, checks that enabling writes the
 * default config.yml and sets the static economy, then closes the fixture and checks that stopping
 * undoes all of it.
 */
package me.dramerio.economyshopgui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EconomyShopGUITest {

    @TempDir
    Path folder;

    @Test
    void startWritesDefaultsAndHooksTheEconomyAndStopUndoesIt() throws Exception {
        ServerFixture fixture = new ServerFixture(folder);
        EconomyShopGUI plugin = EconomyShopGUI.getInstance();
        assertTrue(plugin.isEnabled());
        assertTrue(Files.exists(fixture.dataFolder.resolve("config.yml")));
        assertNotNull(EconomyShopGUI.economy);

        // close() stops the whole server, so the plugin is disabled and both statics, the instance
        // and the economy, must be null again afterwards.
        fixture.close();
        assertFalse(plugin.isEnabled());
        assertNull(EconomyShopGUI.getInstance());
        assertNull(EconomyShopGUI.economy);
    }
}
