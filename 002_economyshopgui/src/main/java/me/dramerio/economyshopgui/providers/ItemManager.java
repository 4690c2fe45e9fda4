/*
 * Keeps one item hook per installed item plugin. It turns prefixed item ids from the shop config
 * into stacks, and stacks back into ids, using the same prefix:id form both ways. registerHooks
 * fills the map once. doWait and check then tell the loading code whether to wait, and fire a
 * ProviderLoadEvent of type ITEMS once every hook is ready.
 */
package me.dramerio.economyshopgui.providers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.events.DelayedLoadListener;
import me.dramerio.economyshopgui.events.api.ProviderLoadEvent;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.providers.items.BreweryHook;
import me.dramerio.economyshopgui.providers.items.ExecutableItemsHook;
import me.dramerio.economyshopgui.providers.items.HeadDatabaseHook;
import me.dramerio.economyshopgui.providers.items.ItemsAdderHook;
import me.dramerio.economyshopgui.providers.items.MMOItemsHook;
import me.dramerio.economyshopgui.providers.items.NexoItemsHook;
import me.dramerio.economyshopgui.providers.items.OraxenItemsHook;
import me.dramerio.economyshopgui.util.TaggableItemType;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;
import me.dramerio.economyshopgui.util.exceptions.ItemProviderLoadException;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;

public class ItemManager {

    private final EconomyShopGUI plugin;
    /**
     * Holds one hook per type; only plugins found by registerHooks get an entry.
     */
    private final Map<ItemProviderType, ItemProvider> providers;

    public ItemManager(EconomyShopGUI plugin) {
        this.providers = new HashMap<>();
        this.plugin = plugin;
    }

    /**
     * A plugin counts as present when the plugin manager knows it, whether or not it is enabled
     * yet. Only the HeadDatabase hook is caught here for ItemProviderLoadException; on failure it
     * is logged and skipped.
     */
    public void registerHooks() {
        PluginManager pm = plugin.getServer().getPluginManager();
        if (pm.getPlugin("ItemsAdder") != null) {
            this.providers.put(ItemProviderType.ITEMS_ADDER, new ItemsAdderHook(plugin));
        }
        if (pm.getPlugin("HeadDatabase") != null) {
            try {
                this.providers.put(ItemProviderType.HEAD_DATABASE, new HeadDatabaseHook(plugin));
            } catch (ItemProviderLoadException e) {
                SendMessage.warnMessage("Failed to register HeadDatabase hook: " + e.getMessage());
            }
        }
        if (pm.getPlugin("MMOItems") != null) {
            this.providers.put(ItemProviderType.MMO_ITEMS, new MMOItemsHook(plugin));
        }
        if (pm.getPlugin("ExecutableItems") != null) {
            this.providers.put(ItemProviderType.EXECUTEABLE_ITEMS, new ExecutableItemsHook(plugin));
        }
        if (pm.getPlugin("Oraxen") != null) {
            this.providers.put(ItemProviderType.ORAXEN, new OraxenItemsHook(plugin));
        }
        if (pm.getPlugin("Brewery") != null || pm.getPlugin("BreweryX") != null) {
            // The flag is true only when BreweryX is present and Brewery is not.
            this.providers.put(ItemProviderType.BREWERY, new BreweryHook(plugin, pm.getPlugin("Brewery") == null));
        }
        if (pm.getPlugin("Nexo") != null) {
            this.providers.put(ItemProviderType.NEXO, new NexoItemsHook(plugin));
        }
    }

    public boolean doWait() {
        // Only wait when item providers are attached :)
        return !this.providers.isEmpty();
    }

    public HeadDatabaseHook getHdbHook() {
        return (HeadDatabaseHook) this.providers.get(ItemProviderType.HEAD_DATABASE);
    }

    /**
     * Splits the id at the first colon only, so "Prefix:my:item" gives the lowercased prefix
     * "prefix" and the id "my:item". A string with no colon, or with an unknown prefix, returns
     * null. A known prefix whose plugin has no registered hook throws.
     */
    public ItemStack getSPM(ShopItem shopItem, String item) throws ItemLoadException { // Return null when not starting with an recognized third-party item tag; e.g. 'materialname'
        if (!item.contains(":")) return null;
        String[] parts = item.split(":", 2);
        ItemProviderType type = ItemProviderType.fromPrefix(parts[0].toLowerCase(Locale.ROOT));
        if (type == null) return null;
        if (!this.providers.containsKey(type))
            throw new ItemLoadException(Lang.FAILED_PLUGIN_INTEGRATION.get().replace("%plugin%", type.name()));
        // With a shop item, the item is tagged and given the type's serializer, and readiness is
        // not checked. Without a shop item, the hook must already be ready.
        if (shopItem != null) {
            if (type == ItemProviderType.EXECUTEABLE_ITEMS) shopItem.addTaggable(TaggableItemType.EXECUTABLE_ITEMS);
            if (type.serializer != null) shopItem.setSerializer(type.serializer);
        } else if (!this.providers.get(type).isReady()) {
            throw new ItemLoadException("Item provider not enabled yet!"); // The provider may still be loading its items
        }
        return this.providers.get(type).getItem(parts[1]);
    }

    /**
     * The first hook that recognises the stack wins, and hooks are visited in HashMap order.
     */
    public String getItem(ItemStack stack) {
        for (ItemProvider provider : this.providers.values()) {
            String id = provider.getItem(stack);
            if (id != null) {
                return provider.getType().prefix + ":" + id;
            }
        }
        return null;
    }

    /**
     * Returns early while any hook is still loading, so the event fires only on a call that finds
     * every hook ready. With no hooks, it fires at once.
     */
    public void check() {
        for (ItemProvider provider : providers.values()) {
            if (!provider.isReady()) return;
        }
        Bukkit.getPluginManager().callEvent(new ProviderLoadEvent(DelayedLoadListener.Type.ITEMS));
    }
}
