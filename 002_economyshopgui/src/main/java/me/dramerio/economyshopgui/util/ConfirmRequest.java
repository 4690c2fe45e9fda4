package me.dramerio.economyshopgui.util;

import java.util.function.Consumer;

import me.dramerio.economyshopgui.EconomyShopGUI;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Asks a player a question and takes the next line it chats as the answer, which no one else
 * reads. The callback then runs on the server's thread: with true for "yes", with false for "no"
 * or anything else.
 */
public class ConfirmRequest implements Listener {

    private final EconomyShopGUI plugin;
    private final Player player;
    private final Consumer<Boolean> callback;

    public ConfirmRequest(EconomyShopGUI plugin, String message, Player player, Consumer<Boolean> callback) {
        this.plugin = plugin;
        this.player = player;
        this.callback = callback;
        player.sendMessage(message);
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        if (!e.getPlayer().getUniqueId().equals(this.player.getUniqueId())) return;
        e.setCancelled(true);
        HandlerList.unregisterAll(this);
        boolean confirmed = e.getMessage().trim().equalsIgnoreCase("yes");
        this.plugin.runTask(() -> this.callback.accept(confirmed));
    }
}
