// Stand-in of the game server's API (Bukkit): an online player. What it is sent is printed and kept.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender, OfflinePlayer, InventoryHolder {
    private final String name;
    private final UUID uuid;
    private final World world;
    private final boolean playedBefore;
    private final Set<String> permissions = new HashSet<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private InventoryView openView;
    private ItemStack cursor;
    private boolean op;

    public Player(String name, UUID uuid, World world, boolean playedBefore) {
        this.name = name;
        this.uuid = uuid;
        this.world = world;
        this.playedBefore = playedBefore;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public int getLevel() {
        return 0;
    }

    /** Runs the command line as this player. */
    public boolean performCommand(String command) {
        return org.bukkit.Bukkit.dispatchCommand(this, command);
    }

    public World getWorld() {
        return world;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    /** The server's chat components: a player sees their text, and the address a click opens. */
    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void sendMessage(BaseComponent... components) {
            StringBuilder text = new StringBuilder();
            for (BaseComponent component : components) {
                text.append(component.toLegacyText());
                if (component.getClickEvent() != null) text.append(" (click: ").append(component.getClickEvent().getValue()).append(')');
            }
            Player.this.sendMessage(text.toString());
        }
    }

    /** Every message this player was sent, oldest first (console server). */
    public List<String> getReceivedMessages() {
        return messages;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The held item (the older form of the server's API). */
    public ItemStack getItemInHand() {
        return inventory.getItemInMainHand();
    }

    /** Shows the inventory above the player's own, in place of the one open; the console prints what it holds. */
    public InventoryView openInventory(Inventory inv) {
        if (openView != null) org.bukkit.Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(openView));
        openView = new InventoryView(inv, this);
        for (String line : inv.describe()) System.out.println("[" + name + "] " + (line.startsWith(" ") ? line : "opened " + line));
        return openView;
    }

    /** The view the player has open, null when none. */
    public InventoryView getOpenInventory() {
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        System.out.println("[" + name + "] closed \"" + ChatColor.stripColor(openView.getTitle()) + "\"");
        org.bukkit.Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(openView));
        openView = null;
    }

    /** Sends the player its inventories again; the console shows them when asked (inv). */
    public void updateInventory() {
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        this.cursor = item;
    }

    /** Operators hold every permission; others the ones given to them (case-insensitive). */
    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission.toLowerCase(Locale.ROOT));
    }

    public void addPermission(String permission) {
        permissions.add(permission.toLowerCase(Locale.ROOT));
    }

    public void setOp(boolean op) {
        this.op = op;
    }
}
