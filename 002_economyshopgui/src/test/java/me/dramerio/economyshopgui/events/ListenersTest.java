/*
 * Tests of the plugin's event handling: placing spawner items, shift-clicking a tagged spawner in
 * an anvil, and the greeting sent to a returning player. Each test opens its own ServerFixture in
 * try-with-resources, so the fixture closes even when an assertion fails. The last test passes a
 * map that replaces config.yml, to turn the greeting off.
 */
package me.dramerio.economyshopgui.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.ServerFixture;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListenersTest {

    @TempDir
    Path folder;

    @Test
    void aPlacedSpawnerTakesTheTypeItsItemCarries() throws Exception {
        try (ServerFixture fixture = new ServerFixture(folder)) {
            Player steve = fixture.server.join("Steve");
            // The tagged BLAZE spawner from versionHandler goes into hotbar slot 0 and a plain
            // spawner item into slot 1.
            fixture.server.give(steve, EconomyShopGUI.versionHandler.getSpawnerToGive(EntityType.BLAZE));
            fixture.server.give(steve, new ItemStack(Material.MOB_SPAWNER));

            // With slot 0 held, the placed block spawns BLAZE. After the switch to slot 1, the
            // untagged item gives the default PIG.
            assertEquals(EntityType.BLAZE, ((CreatureSpawner) fixture.server.place(steve).getState()).getSpawnedType());
            steve.getInventory().setHeldItemSlot(1);
            assertEquals(EntityType.PIG, ((CreatureSpawner) fixture.server.place(steve).getState()).getSpawnedType());
        }
    }

    @Test
    void anAnvilRefusesATaggedSpawner() throws Exception {
        try (ServerFixture fixture = new ServerFixture(folder)) {
            Player steve = fixture.server.join("Steve");
            fixture.server.give(steve, EconomyShopGUI.versionHandler.getSpawnerToGive(EntityType.BLAZE));
            fixture.server.give(steve, new ItemStack(Material.DIAMOND));
            fixture.server.openAnvil(steve);

            // In an anvil view, raw slots 0-2 are the anvil, 3-29 the main inventory and 30-38 the
            // hotbar. So slot 30 holds the tagged spawner and slot 31 the diamond.
            assertTrue(fixture.server.click(steve, 30, ClickType.SHIFT_LEFT).isCancelled());
            assertEquals(List.of("§cYou can't do that."), steve.getReceivedMessages());
            assertFalse(fixture.server.click(steve, 31, ClickType.SHIFT_LEFT).isCancelled());
            assertFalse(fixture.server.renameInAnvil(steve, "Shiny").isCancelled());
            // The count stays at one, so the diamond click and the rename sent no message of their
            // own.
            assertEquals(1, steve.getReceivedMessages().size());
        }
    }

    @Test
    void aReturningPlayerIsGreetedWithItsBalance() throws Exception {
        try (ServerFixture fixture = new ServerFixture(folder)) {
            Player steve = fixture.server.join("Steve");
            // A first join gets no greeting. The deposit of 42 before quitting is what the
            // greeting on rejoin reports as $42.00.
            assertEquals(List.of(), steve.getReceivedMessages());
            EconomyShopGUI.economy.depositBalance(steve, 42);
            fixture.server.quit("Steve");

            assertEquals(List.of("§aWelcome back! Your balance is §e$42.00§a."), fixture.server.join("Steve").getReceivedMessages());
        }
    }

    @Test
    void noGreetingWhenTheJoinMessageIsOff() throws Exception {
        // The override map replaces config.yml with a single key, which turns the greeting off.
        try (ServerFixture fixture = new ServerFixture(folder, Map.of("config.yml", "enable-joinmessage: false\n"))) {
            fixture.server.join("Steve");
            fixture.server.quit("Steve");
            assertEquals(List.of(), fixture.server.join("Steve").getReceivedMessages());
        }
    }
}
