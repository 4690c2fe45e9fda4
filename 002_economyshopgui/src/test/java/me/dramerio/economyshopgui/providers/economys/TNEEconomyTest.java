package me.dramerio.economyshopgui.providers.economys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.Map;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.ServerFixture;

import net.tnemc.core.TNECore;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TNEEconomyTest {

    @TempDir
    Path folder;

    @Test
    void aNamedCurrencyHoldsTheMoneyAndFormatsWholeAmountsByName() throws Exception {
        try (ServerFixture fixture = new ServerFixture(folder, Map.of("config.yml", "tne-currency: gold\n"))) {
            Player steve = fixture.server.join("Steve");
            EconomyShopGUI.economy.depositBalance(steve, 5);
            EconomyShopGUI.economy.withdrawBalance(steve, 2);
            // 5 deposited less 2 withdrawn leaves 3 in the "gold" holdings, and the shop's balance
            // reads the same.
            assertEquals(3.0, TNECore.api().getHoldings(steve.getUniqueId().toString(), null, "gold").doubleValue());
            assertEquals(3.0, EconomyShopGUI.economy.getBalance(steve));
            assertEquals("1 Gold Coin", EconomyShopGUI.formatPrice(1));
            // The gold currency has no decimal places, so 1234.5 shows as the whole number 1,235
            // with the plural name.
            assertEquals("1,235 Gold Coins", EconomyShopGUI.formatPrice(1234.5));
        }
    }

    @Test
    void anUnknownCurrencyDisablesThePlugin() throws Exception {
        try (ServerFixture fixture = new ServerFixture(folder, Map.of("config.yml", "tne-currency: mana\n"))) {
            assertFalse(fixture.server.getPluginManager().getPlugin("EconomyShopGUI-Premium").isEnabled());
        }
    }
}
