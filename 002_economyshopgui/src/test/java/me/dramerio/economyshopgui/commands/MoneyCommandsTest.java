/*
 * JUnit tests that run the money and givemoney commands through a ServerFixture and check the
 * replies, balances and tab completions. Each test gets a fresh fixture over its own temporary
 * folder, with Steve and Alex online. Only Steve is made op, so every test can compare a sender
 * who passes the permission checks with one who does not.
 */
package me.dramerio.economyshopgui.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.ServerFixture;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoneyCommandsTest {

    @TempDir
    Path folder;
    ServerFixture fixture;
    Player steve, alex;

    @BeforeEach
    void start() throws Exception {
        fixture = new ServerFixture(folder);
        steve = fixture.server.join("Steve");
        alex = fixture.server.join("Alex");
        // Steve passes the checks that Alex, who is not op, fails below; neither player has any
        // other setup.
        steve.setOp(true);
    }

    @AfterEach
    void stop() {
        // Closing after each test means no balance or player carries over into the next test.
        fixture.close();
    }

    @Test
    void moneyShowsOwnAndOtherBalanceWithPermission() {
        // Alex gets 12.5 first, so the later checks read $12.50 for him while Steve stays at
        // $0.00.
        fixture.command(steve, "givemoney Alex 12.5");
        assertEquals(List.of("§aYour balance is §e$0.00"), fixture.command(steve, "money"));
        // The partial name "Al" resolves to the online player Alex.
        assertEquals(List.of("§aThe balance of §eAlex §ais §e$12.50"), fixture.command(steve, "money Al"));

        assertEquals(List.of("§cYou don't have permission to do that."), fixture.command(alex, "money"));
        // The bal permission lets Alex see his own balance, but the next assertion shows it does
        // not let him see anyone else's.
        alex.addPermission("EconomyShopGUI.bal");
        assertEquals(List.of("§aYour balance is §e$12.50"), fixture.command(alex, "money"));
        assertEquals(List.of("§cYou don't have permission to do that."), fixture.command(alex, "money Steve"));
        assertEquals(List.of("§cThat player is not online."), fixture.command(steve, "money Herobrine"));
    }

    @Test
    void givemoneyPaysAnOnlinePlayerAndRefusesABadAmount() {
        assertEquals(List.of("§aThe money has been given."), fixture.command(steve, "givemoney Alex 1000"));
        // The received amount is formatted with a thousands separator and two decimals: 1000 shows
        // as $1,000.00.
        assertEquals(List.of("§aYou received §e$1,000.00 §afrom §eSteve§a."), alex.getReceivedMessages());
        fixture.command(steve, "givemoney Alex 1");
        // 1000 plus 1 gives 1001.0.
        assertEquals(1001.0, EconomyShopGUI.economy.getBalance(alex));

        assertEquals(List.of("§cThat is not a valid amount."), fixture.command(steve, "givemoney Alex lots"));
        assertEquals(List.of("§cThat player is not online."), fixture.command(steve, "givemoney Herobrine 5"));
        assertEquals(List.of("§cYou don't have permission to do that."), fixture.command(alex, "givemoney Steve 5"));
        // The bad amount, the offline target and the refused sender all leave the balance at
        // 1001.0.
        assertEquals(1001.0, EconomyShopGUI.economy.getBalance(alex));
    }

    @Test
    void givemoneyCompletesPlayersThenAmounts() {
        // The first argument completes online names by prefix; the second offers 50 and 100,
        // filtered by what has been typed ("5" keeps only 50).
        assertEquals(List.of("Alex"), fixture.server.tabComplete(steve, "givemoney A"));
        assertEquals(List.of("50", "100"), fixture.server.tabComplete(steve, "givemoney Alex "));
        assertEquals(List.of("50"), fixture.server.tabComplete(steve, "givemoney Alex 5"));
    }
}
