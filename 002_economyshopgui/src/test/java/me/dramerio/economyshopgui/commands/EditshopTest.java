/*
 * Starts a server without extra files, joins a player without permissions, and checks the help,
 * tab completion and update check of /editshop, which also answers as eshop. The update check
 * finishes on later server ticks, so tickUntil keeps ticking until the awaited message arrives.
 * The system property update.version changes the result of the check, and it is cleared after each
 * test so that it does not reach later tests in the same JVM.
 */
package me.dramerio.economyshopgui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.dramerio.economyshopgui.ServerFixture;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditshopTest {

    @TempDir
    Path folder;
    ServerFixture fixture;
    Player steve;

    @BeforeEach
    void start() throws Exception {
        fixture = new ServerFixture(folder);
        steve = fixture.server.join("Steve");
    }

    @AfterEach
    void stop() {
        fixture.close();
        System.clearProperty("update.version");
    }

    /**
     * Ticks the server until Steve was sent a message starting with the text; returns how many ticks
     * that took.
     */
    private int tickUntil(String text) {
        // A wall-clock limit of 30 seconds makes a message that never comes fail the test, with
        // the messages received so far, instead of looping forever.
        long deadline = System.currentTimeMillis() + 30_000;
        int ticks = 0;
        while (steve.getReceivedMessages().stream().noneMatch(m -> m.startsWith(text))) {
            assertTrue(System.currentTimeMillis() < deadline, "no '" + text + "' in " + steve.getReceivedMessages());
            fixture.server.tick();
            ticks++;
        }
        return ticks;
    }

    @Test
    void listsAndCompletesOnlyWhatTheSenderMayUse() {
        // Without permission both the bare command and a subcommand are refused, and completion
        // offers nothing.
        assertEquals(List.of("§cYou don't have permission to do that."), fixture.command(steve, "editshop"));
        assertEquals(List.of("§cYou don't have permission to do that."), fixture.command(steve, "eshop update"));
        assertEquals(List.of(), fixture.server.tabComplete(steve, "eshop "));

        steve.addPermission("EconomyShopGUI.eshop.update");
        // With only the update permission the help lists just that subcommand, and an unknown or
        // unpermitted argument falls back to the same help.
        List<String> help = List.of("§e/editshop update§7 - Checks for a new version of the plugin");
        assertEquals(help, fixture.command(steve, "editshop"));
        assertEquals(help, fixture.command(steve, "eshop globalsell nothing"));
        // The typed "U" matches "update" regardless of case.
        assertEquals(List.of("update"), fixture.server.tabComplete(steve, "eshop U"));
        assertEquals(List.of(), fixture.server.tabComplete(steve, "eshop update "));
    }

    @Test
    void newerVersionShowsItsDetailsAndTheLinkThenExpires() {
        steve.addPermission("EconomyShopGUI.eshop.update");
        fixture.command(steve, "eshop update");
        // The ticks counted here measure how long the validation link stays open.
        int ticks = tickUntil("§cThe validation expired");

        List<String> messages = steve.getReceivedMessages();
        // Exactly four messages: checking, the new version's details, the validation link and its
        // expiry.
        assertEquals(4, messages.size(), messages.toString());
        assertEquals("§aChecking for updates...", messages.get(0));
        assertTrue(messages.get(1).matches("§aVersion 1\\.1\\.0 is available \\(\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\): §eVersion 1\\.1\\.0 §7- The changes of version 1\\.1\\.0"), messages.get(1));
        assertTrue(messages.get(2).matches(".*Click here to validate .* \\(click: http://localhost:2096/val/authorize/\\?token=[0-9a-f-]{36}\\)"), messages.get(2));
        // The link expires no sooner than 6000 ticks after it was sent.
        assertTrue(ticks >= 6000, ticks + " ticks");
        // Without validation nothing is placed in the plugins folder's update folder.
        assertFalse(Files.exists(folder.resolve("plugins/update")));
    }

    @Test
    void sameOrOlderVersionIsNoNewVersion() {
        steve.addPermission("EconomyShopGUI.eshop.update");
        // 0.9.10 is older, though a part of it has two digits
        for (String version : List.of("1.0.0", "0.9.10")) {
            // The list is cleared on each pass so that the two messages counted belong to this
            // version only: checking and latest version.
            System.setProperty("update.version", version);
            steve.getReceivedMessages().clear();
            fixture.command(steve, "eshop update");
            tickUntil("§aYou are running the latest version.");
            assertEquals(2, steve.getReceivedMessages().size());
        }
    }

    @Test
    void updateServerDownCouldNotCheck() {
        // With the update server stopped the check fails, giving two messages: checking and the
        // failure.
        fixture.server.getUpdateServer().stop();
        steve.addPermission("EconomyShopGUI.eshop.update");
        fixture.command(steve, "eshop update");
        tickUntil("§cCould not check for updates");
        assertEquals(2, steve.getReceivedMessages().size());
    }
}
