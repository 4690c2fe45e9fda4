/*
 * Tests two handlers: the VersionHandler that the plug-in picks for the fixture's server, and a
 * v1_8_R1 handler built directly. Both write the shop's tags onto items and read them back.
 * roundTrip() chains the setters on a named stack of 3 diamonds, then checks each value and that
 * the name and amount survive. It also checks that the untouched original reads the untagged
 * defaults, and that isSimilar tells the two apart unless ESGUI is ignored. Each test starts a
 * fresh fixture.
 */
package me.dramerio.economyshopgui.versions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.ServerFixture;
import me.dramerio.economyshopgui.VersionHandler;
import me.dramerio.economyshopgui.util.CommandType;
import me.dramerio.economyshopgui.versions.v1_12_R1.v1_12_R1;
import me.dramerio.economyshopgui.versions.v1_8_R1.v1_8_R1;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VersionHandlerTest {

    @TempDir
    Path folder;
    ServerFixture fixture;

    @BeforeEach
    void start() throws Exception {
        fixture = new ServerFixture(folder);
    }

    @AfterEach
    void stop() {
        fixture.close();
    }

    @Test
    void theServersRevisionPicksTheHandler() {
        assertInstanceOf(v1_12_R1.class, EconomyShopGUI.versionHandler);
    }

    @Test
    void esguiTagsRoundTripThroughTheRunningHandler() {
        roundTrip(EconomyShopGUI.versionHandler);
    }

    @Test
    void esguiTagsRoundTripThroughAnOlderRevision() {
        roundTrip(new v1_8_R1());
    }

    private void roundTrip(VersionHandler handler) {
        ItemStack item = new ItemStack(Material.DIAMOND, 3);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("Gem");
        item.setItemMeta(meta);

        // Each setter returns the stack that the next one takes, so only the final returned stack
        // is expected to carry all four tags.
        ItemStack tagged = handler.setPathToItem(handler.setIndex(handler.setSpawnerType(item, "ZOMBIE"), 7), "blocks.page1.items.2");
        tagged = handler.addNBTCommands(tagged, List.of("/say bought", "give %player% 1"), CommandType.BUY);
        assertEquals("ZOMBIE", handler.getSpawnerType(tagged));
        assertEquals(7, handler.getIndex(tagged));
        assertEquals("blocks.page1.items.2", handler.getPathToItem(tagged));
        // The commands come back with the leading slash dropped; a command without one is kept as
        // written.
        assertEquals(List.of("say bought", "give %player% 1"), handler.getNBTCommands(tagged, CommandType.BUY));
        assertTrue(handler.hasNBTCommand(tagged));
        assertEquals("Gem", tagged.getItemMeta().getDisplayName());
        assertEquals(3, tagged.getAmount());

        // The original stack reads null and -1, which shows that the setters left it untagged.
        assertNull(handler.getSpawnerType(item));
        assertEquals(-1, handler.getIndex(item));
        assertFalse(handler.isSimilar(item, tagged, List.of()));
        // Ignoring ESGUI makes the stacks match again, so every difference the tags made falls
        // under that name.
        assertTrue(handler.isSimilar(item, tagged, List.of("ESGUI")));
        assertEquals("ZOMBIE", handler.getSpawnerType(handler.getSpawnerToGive(EntityType.ZOMBIE)));
    }

    @Test
    void equalSkullsAreSimilarWhenTheirOwnerIsIgnored() {
        VersionHandler handler = EconomyShopGUI.versionHandler;
        // A player head (data 3) with Steve written at the key path SkullOwner::Name; its copy
        // must match whether SkullOwner is ignored or not.
        ItemStack skull = handler.setNBTString(new ItemStack(Material.SKULL_ITEM, 1, (short) 3), "SkullOwner::Name", "Steve");
        assertTrue(handler.isSimilar(skull, new ItemStack(skull), List.of("SkullOwner")));
        assertTrue(handler.isSimilar(skull, new ItemStack(skull), List.of()));
        // A tagged head without an owner, on the running and an older revision
        for (VersionHandler revision : List.of(handler, new v1_8_R1())) {
            ItemStack mobHead = revision.setIndex(new ItemStack(Material.SKULL_ITEM, 1, (short) 2), 7);
            assertTrue(revision.isSimilar(mobHead, new ItemStack(mobHead), List.of()));
        }
    }
}
