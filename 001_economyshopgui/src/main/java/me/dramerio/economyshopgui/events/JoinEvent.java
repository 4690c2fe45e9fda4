/*
 * Greets returning players with their economy balance when the join message is enabled in the
 * plugin config. The handler reads the balance from the shared economy, puts it into the
 * joinmessage template from the shops file, and sends it after colour-code translation.
 */
package me.dramerio.economyshopgui.events;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Shops;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinEvent implements Listener {

    EconomyShopGUI plugin;

    public JoinEvent(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        // The lookup by UUID lets hasPlayedBefore reflect earlier sessions, so first-time joiners
        // get no message.
        OfflinePlayer offlinePlayer = EconomyShopGUI.getInstance().getServer().getOfflinePlayer(player.getUniqueId());
        //This will check if player has already join the server
        if (offlinePlayer.hasPlayedBefore()) if (plugin.getConfig().getBoolean("enable-joinmessage")) {
            Double amountofmoney = EconomyShopGUI.economy.getBalance(player);
            // %balance% becomes the player's balance, formatted in the default economy.
            String joinmessage = Shops.getshops().getString("joinmessage").replace("%balance%", EconomyShopGUI.formatPrice(amountofmoney));
            // This turns & codes into colours, so &a%balance% shows the formatted balance in
            // green.
            joinmessage = ChatColor.translateAlternateColorCodes('&', joinmessage);
            player.sendMessage(joinmessage);
        }
    }
}
