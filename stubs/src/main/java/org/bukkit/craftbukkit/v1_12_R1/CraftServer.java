// Stand-in of the game server (CraftBukkit 1.12.2, revision v1_12_R1): one world, the players that
// join, the plug-ins in its plugins folder, the scheduler's ticks, the command map and the update
// server's stand-in (update.UpdateServer) while it runs. The console (org.bukkit.craftbukkit.Main)
// and the tests drive it through its public methods.
package org.bukkit.craftbukkit.v1_12_R1;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.earth2me.essentials.Essentials;
import net.tnemc.core.TNECore;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import update.UpdateServer;

public class CraftServer implements Server {
    private static final Logger LOGGER = Logger.getLogger("Minecraft");

    static {
        LOGGER.setUseParentHandlers(false);
        ConsoleHandler handler = new ConsoleHandler() {
            {
                setOutputStream(System.out);
            }

            @Override
            public synchronized void publish(LogRecord record) {
                super.publish(record);
                flush();
            }
        };
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord r) {
                String text = "[" + r.getLevel() + "] " + r.getMessage() + System.lineSeparator();
                if (r.getThrown() != null) text += r.getThrown() + System.lineSeparator();
                return text;
            }
        });
        LOGGER.addHandler(handler);
    }

    private final World world = new World("world");
    private final PluginManager pluginManager;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<UUID> playedBefore = new HashSet<>();
    private UpdateServer updateServer;

    public CraftServer(File folder) {
        this.pluginManager = new PluginManager(this, new File(folder, "plugins"));
        Bukkit.setServer(this);
    }

    /**
     * Starts the update server, adds the stand-in plug-ins, then loads and enables the given plug-in
     * jars or class folders.
     */
    public void start(List<File> plugins) throws Exception {
        try {
            updateServer = new UpdateServer();
        } catch (IOException e) {
            LOGGER.warning("The update server could not start on port " + UpdateServer.PORT + ": " + e);
        }
        pluginManager.addEnabledPlugin(new TNECore(), new PluginDescriptionFile("TheNewEconomy", "0.1.3", TNECore.class.getName()));
        pluginManager.addEnabledPlugin(new Essentials(), new PluginDescriptionFile("Essentials", "2.19.0", Essentials.class.getName()));
        List<Plugin> loaded = new ArrayList<>();
        for (File file : plugins) loaded.add(pluginManager.loadPlugin(file));
        for (Plugin plugin : loaded) plugin.onLoad();
        for (Plugin plugin : loaded) {
            LOGGER.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            pluginManager.enablePlugin(plugin);
        }
    }

    public void stop() {
        LOGGER.info("Stopping the server");
        pluginManager.disablePlugins();
        if (updateServer != null) updateServer.stop();
    }

    /** The stand-in of the plug-in maker's update server, null when it could not start. */
    public UpdateServer getUpdateServer() {
        return updateServer;
    }

    public Player join(String name) {
        UUID uuid = getOfflinePlayer(name).getUniqueId();
        Player player = new Player(name, uuid, world, !playedBefore.add(uuid));
        players.put(name.toLowerCase(Locale.ROOT), player);
        LOGGER.info(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        if (players.remove(name.toLowerCase(Locale.ROOT)) != null) LOGGER.info(name + " left the game");
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    /** The player of that name, else the online player whose name starts with it (the shortest such). */
    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        String prefix = name.toLowerCase(Locale.ROOT);
        for (Player p : players.values())
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(prefix) && (found == null || p.getName().length() < found.getName().length()))
                found = p;
        return found;
    }

    /** The online player, else a player known by id; one who never joined has not played before. */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (Player p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return new OfflinePlayer() {
            public UUID getUniqueId() {
                return id;
            }

            public boolean hasPlayedBefore() {
                return playedBefore.contains(id);
            }
        };
    }

    /** The online player of that name, else the player with the id that this offline server gives the name. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        return p != null ? p : getOfflinePlayer(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()));
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    /** Runs a command line (with or without its '/') as the sender would. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ");
        PluginCommand command = pluginManager.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** The suggestions for the last word of a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = pluginManager.getCommand(parts[0]);
        if (command == null || parts.length < 2) return List.of();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The player chats: unless a handler cancels the line, everyone reads it as "<name> text". */
    public AsyncPlayerChatEvent chat(Player player, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) Bukkit.broadcastMessage("<" + player.getName() + "> " + text);
        return event;
    }

    /** Puts the items into the player's inventory; what does not fit is dropped. */
    public void give(Player player, ItemStack item) {
        for (ItemStack rest : player.getInventory().addItem(item).values())
            System.out.println("[" + player.getName() + "] dropped " + rest.getType() + " x" + rest.getAmount() + ": inventory full");
    }

    /** Prints the inventory the player has open, its own inventory and what it holds on the cursor. */
    public void showInventory(Player player) {
        List<String> lines = new ArrayList<>();
        if (player.getOpenInventory() != null) lines.addAll(player.getOpenInventory().getTopInventory().describe());
        lines.addAll(player.getInventory().describe());
        for (String line : lines) System.out.println("[" + player.getName() + "] " + line);
        if (player.getItemOnCursor() != null) System.out.println("[" + player.getName() + "] on the cursor: " + player.getItemOnCursor());
    }

    /** The player places the block it holds; null when it holds none or the placing was cancelled. */
    public Block place(Player player) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        if (!hand.getType().isBlock() || hand.getType() == Material.AIR) return null;
        Block block = new Block(hand.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, new ItemStack(hand), player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) return null;
        hand.setAmount(hand.getAmount() - 1);
        if (hand.getAmount() == 0) player.getInventory().setItem(player.getInventory().getHeldItemSlot(), null);
        System.out.println("[" + player.getName() + "] placed " + block);
        return block;
    }

    /** The player opens an anvil: slots 0 and 1 take items, slot 2 is the result. */
    public InventoryView openAnvil(Player player) {
        return player.openInventory(new Inventory(null, InventoryType.ANVIL, 3, "Repair & Name"));
    }

    /** The player types a name into its open anvil and takes the result (a click on slot 2). */
    public InventoryClickEvent renameInAnvil(Player player, String text) {
        Inventory anvil = player.getOpenInventory().getTopInventory();
        if (anvil.getType() != InventoryType.ANVIL) throw new IllegalStateException(player.getName() + " has no anvil open");
        if (anvil.getItem(0) != null) {
            ItemStack result = new ItemStack(anvil.getItem(0));
            org.bukkit.inventory.meta.ItemMeta meta = result.getItemMeta();
            meta.setDisplayName(text);
            result.setItemMeta(meta);
            anvil.setItem(2, result);
        }
        return click(player, 2, ClickType.LEFT);
    }

    /**
     * The player clicks a raw slot of the view it has open (README). Unless a handler cancels it, a
     * shift click moves the stack to the other inventory, another click swaps it with the cursor, and
     * taking an anvil's result uses up its items.
     */
    public InventoryClickEvent click(Player player, int rawSlot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        if (view == null) throw new IllegalStateException(player.getName() + " has no inventory open");
        Inventory top = view.getTopInventory();
        Inventory clicked = view.getInventory(rawSlot);
        int slot = view.convertSlot(rawSlot);
        InventoryType.SlotType slotType = clicked == null ? InventoryType.SlotType.OUTSIDE
                : top.getType() == InventoryType.ANVIL && rawSlot == 2 ? InventoryType.SlotType.RESULT
                : clicked != top && slot < 9 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER;
        InventoryClickEvent event = new InventoryClickEvent(view, slotType, rawSlot, type);
        pluginManager.callEvent(event);
        if (event.isCancelled() || clicked == null || player.getOpenInventory() != view) return event;
        ItemStack item = clicked.getItem(slot);
        if (slotType == InventoryType.SlotType.RESULT) {
            if (item == null) return event;
            top.clear();
            give(player, item);
            System.out.println("[" + player.getName() + "] took " + item);
        } else if (type.isShiftClick() && item != null) {
            clicked.setItem(slot, null);
            for (ItemStack rest : (clicked == top ? view.getBottomInventory() : top).addItem(item).values()) clicked.setItem(slot, rest);
        } else {
            clicked.setItem(slot, player.getItemOnCursor());
            player.setItemOnCursor(item);
        }
        return event;
    }

    /** One server tick (a twentieth of a second). */
    public void tick() {
        scheduler.tick();
    }

    @Override
    public String getVersion() {
        return "git-Stand-in (MC: 1.12.2)";
    }

    @Override
    public String getUpdateFolder() {
        return "update";
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }
}
