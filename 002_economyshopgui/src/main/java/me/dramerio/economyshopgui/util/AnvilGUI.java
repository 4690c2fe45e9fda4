package me.dramerio.economyshopgui.util;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * An anvil that asks a player for a text: its left item carries the text as its name, the player
 * types the new name and takes the result. Nothing can be taken out of it.
 */
public class AnvilGUI implements Listener {

    private final Player player;
    private final Inventory inventory;
    private final BiFunction<Player, String, Response> onComplete;
    private final Consumer<Player> onClose;

    private AnvilGUI(Builder builder, Player player) {
        this.player = player;
        this.onComplete = builder.onComplete;
        this.onClose = builder.onClose;
        this.inventory = Bukkit.createInventory(null, InventoryType.ANVIL, builder.title);
        ItemStack left = new ItemStack(builder.itemLeft);
        ItemMeta meta = left.getItemMeta();
        meta.setDisplayName(builder.text);
        left.setItemMeta(meta);
        this.inventory.setItem(0, left);
        Bukkit.getPluginManager().registerEvents(this, builder.plugin);
        player.openInventory(this.inventory);
    }

    /**
     * Taking the result completes the anvil with the result's name.
     */
    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (e.getInventory() != this.inventory) return;
        e.setCancelled(true);
        ItemStack result = e.getCurrentItem();
        if (e.getSlotType() != InventoryType.SlotType.RESULT || result == null) return;
        String text = result.getItemMeta().hasDisplayName() ? result.getItemMeta().getDisplayName() : "";
        if (this.onComplete.apply(this.player, text) == Response.CLOSE) {
            // Closed by the completion, not by the player: onClose does not run.
            HandlerList.unregisterAll(this);
            this.player.closeInventory();
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        if (e.getInventory() != this.inventory) return;
        HandlerList.unregisterAll(this);
        this.onClose.accept(this.player);
    }

    /**
     * What follows a completion.
     */
    public static class Response {

        private static final Response CLOSE = new Response();

        private Response() {
        }

        /** The anvil closes. */
        public static Response close() {
            return CLOSE;
        }
    }

    public static class Builder {

        private BiFunction<Player, String, Response> onComplete;
        private Consumer<Player> onClose;
        private ItemStack itemLeft;
        private String text, title;
        private Plugin plugin;

        /** Runs with the text once the player takes the result. */
        public Builder onComplete(BiFunction<Player, String, Response> onComplete) {
            this.onComplete = onComplete;
            return this;
        }

        /** Runs when the player closes the anvil without completing it. */
        public Builder onClose(Consumer<Player> onClose) {
            this.onClose = onClose;
            return this;
        }

        public Builder itemLeft(ItemStack itemLeft) {
            this.itemLeft = itemLeft;
            return this;
        }

        /** The text the anvil opens with. */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** The plugin whose listener the anvil is. */
        public Builder plugin(Plugin plugin) {
            this.plugin = plugin;
            return this;
        }

        public void open(Player player) {
            new AnvilGUI(this, player);
        }
    }
}
