/*
 * Reads and writes NBT data on Bukkit item stacks through the v1_8_R2 server classes: each method
 * turns the item into its NMS form with asNMSCopy, works on the tag compound, and builds a new
 * Bukkit stack with asBukkitCopy. Most shop data sits in one nested compound under the key
 * "ESGUI". getESGUICompound fetches it, or a new empty one, and setESGUICompound stores it back,
 * so every ESGUI setter is a read-modify-write that returns a new ItemStack the caller has to use.
 * The other methods handle display name and lore, plain keys with an optional "parent::child"
 * path, shop commands and prices, potion effects, and a similarity check that can ignore chosen
 * NBT keys and compare skull textures.
 */
package me.dramerio.economyshopgui.versions.v1_8_R2;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.VersionHandler;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.util.CommandType;
import me.dramerio.economyshopgui.util.PotionTypes;
import me.dramerio.economyshopgui.util.SkullUtil;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import net.minecraft.server.v1_8_R2.MojangsonParseException;
import net.minecraft.server.v1_8_R2.MojangsonParser;
import net.minecraft.server.v1_8_R2.NBTTagCompound;
import net.minecraft.server.v1_8_R2.NBTTagList;
import net.minecraft.server.v1_8_R2.NBTTagString;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;

/**
 * Implements VersionHandler for this one server version and holds no fields, so each method acts
 * only on what it is given plus the plugin's config and instance where it calls them.
 */
public class v1_8_R2 implements VersionHandler {

    /**
     * True only when the item has a tag and that tag holds the given key at its top level; a
     * "parent::child" string is not split here and is looked up as one literal key.
     */
    public boolean hasData(ItemStack item, String tag) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            return compound.hasKey(tag);
        }
        return false;
    }

    public Object emptyList() {
        return new NBTTagList();
    }

    /**
     * Returns the text unchanged, so names and lore lines are stored exactly as passed in;
     * setDisplayname sends its name through here.
     */
    public String toNBT(String s) {
        return s;
    }

    /**
     * Writes the name into display.Name, creating the display compound when missing, and returns a
     * rebuilt stack built from a new ItemStack(item).
     */
    public ItemStack setDisplayname(ItemStack item, String name) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        // An item with no tag gets a new one for the name.
        if (!nmsStack.hasTag()) nmsStack.setTag(new NBTTagCompound());
        NBTTagCompound compound = nmsStack.getTag();
        if (!compound.hasKey("display"))
            compound.set("display", new NBTTagCompound());
        compound.getCompound("display").set("Name", new NBTTagString(toNBT(name)));
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    /**
     * Gives the tag's toString form, or null when there is no tag or it is empty. With unsafe
     * false, enchantments, stored enchantments, recipes, fireworks, the ESGUI data and SkullOwner
     * are removed first, so an item whose tag holds only ESGUI data yields null.
     */
    public String getNBTDataAsString(org.bukkit.inventory.ItemStack item, boolean unsafe) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        if (nmsStack.hasTag() && !nmsStack.getTag().isEmpty()) {
            NBTTagCompound compound = nmsStack.getTag();
            if (!unsafe) {
                compound.remove("Enchantments");
                compound.remove("StoredEnchantments");
                compound.remove("Recipes");
                compound.remove("Fireworks");
                compound.remove("ESGUI");
                compound.remove("SkullOwner");
            }
            // A tag emptied by those removals prints as "{}" and is reported as null instead of as
            // that text.
            return compound.toString().equals("{}") ? null : compound.toString();
        }
        return null;
    }

    public String getLoreAsNBT(ItemStack item) {
        // This expects a tag with at least one lore line and reads only the first, as its text.
        return CraftItemStack.asNMSCopy(new ItemStack(item)).getTag().getCompound("display").getList("Lore", 8).getString(0);
    }

    /**
     * Always returns a list: display.Lore when the tag has it, otherwise a new empty list. Callers
     * can therefore add lines with addItemLore and hand the list to applyNMSLore without a null
     * check.
     */
    public Object getNMSLore(ItemStack item) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            NBTTagCompound display = compound.hasKey("display") ? compound.getCompound("display") : new NBTTagCompound();
            return display.hasKey("Lore") ? display.getList("Lore", 8) : new NBTTagList();
        }
        return new NBTTagList();
    }

    /**
     * Stores the given object, cast to NBTTagList as getNMSLore returns it, as display.Lore,
     * creating display if needed; this happens only when the converted stack already has a tag.
     */
    public ItemStack applyNMSLore(ItemStack item, Object lore) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            if (!compound.hasKey("display"))
                compound.set("display", new NBTTagCompound());
            compound.getCompound("display").set("Lore", (NBTTagList) lore);
        }
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    public void setItemLore(Object lore, String s, int i) {
        ((NBTTagList) lore).a(i, new NBTTagString(s));
    }

    public void addItemLore(Object lore, String s, int i) {
        ((NBTTagList) lore).add(new NBTTagString(s));
    }

    /**
     * Appends the text as a new last line of the given lore list, wrapped as an NBT string.
     */
    public void addItemLore(Object lore, String s) {
        ((NBTTagList) lore).add(new NBTTagString(s));
    }

    /**
     * Sets a string at key, or inside a parent compound when the key reads "parent::child",
     * creating the tag and the parent when missing. Example: "display::Name" with "Sword" puts
     * Name = "Sword" inside display. Only the first two parts are used, so "a::b::c" writes b
     * inside a.
     */
    public ItemStack setNBTString(ItemStack item, String key, String value) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            c.setString(key.split("::")[1], value);
            compound.set(key.split("::")[0], c);
        } else
            compound.setString(key, value);
        // The tag is set back on the stack because a compound made fresh above would otherwise
        // never reach it.
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    /**
     * Uses the same key rules as setNBTString and returns null when the parent or the key is
     * missing; nothing is created on the item.
     */
    public String getNBTString(ItemStack item, String key) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            if (c.hasKey(key.split("::")[1])) return c.getString(key.split("::")[1]);
        } else {
            if (compound.hasKey(key)) return compound.getString(key);
        }
        return null;
    }

    /**
     * Integer form of setNBTString with the same "parent::child" rule; the Integer is unboxed for
     * setInt, so a null value throws NullPointerException.
     */
    public ItemStack setNBTInt(ItemStack item, String key, Integer value) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            c.setInt(key.split("::")[1], value);
            compound.set(key.split("::")[0], c);
        } else
            compound.setInt(key, value);
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    public Integer getNBTInt(ItemStack item, String key) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // As in setNBTInt, "parent::key" reads the key inside the parent compound; a missing key
        // gives null.
        if (key.contains("::")) {
            NBTTagCompound c = compound.getCompound(key.split("::")[0]);
            if (c.hasKey(key.split("::")[1])) return c.getInt(key.split("::")[1]);
        } else if (compound.hasKey(key)) return compound.getInt(key);
        return null;
    }

    /**
     * Stores the page string as ESGUI.Pages; getPages reads it back with no presence check.
     */
    public ItemStack setPages(ItemStack comp, String curAllPages) {
        NBTTagCompound esgui = getESGUICompound(comp);
        esgui.setString("Pages", curAllPages);
        return setESGUICompound(comp, esgui);
    }

    public String getPages(ItemStack comp) {
        NBTTagCompound esgui = getESGUICompound(comp);
        return esgui.getString("Pages");
    }

    public ItemStack setESGUINbtString(ItemStack item, String option, String value) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setString(option, value);
        return setESGUICompound(item, esgui);
    }

    public String getESGUINbtString(ItemStack item, String option) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey(option))
            return esgui.getString(option);
        return null;
    }

    public ItemStack setESGUINbtInt(ItemStack item, String option, Integer value) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setInt(option, value);
        return setESGUICompound(item, esgui);
    }

    public Integer getESGUINbtInt(ItemStack item, String option) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey(option))
            return esgui.getInt(option);
        return null;
    }

    public ItemStack setIndex(ItemStack item, Integer index) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setInt("Index", index);
        return setESGUICompound(item, esgui);
    }

    /**
     * Returns -1 instead of null when no Index is stored, so a negative value marks an item
     * without an index.
     */
    public Integer getIndex(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey("Index"))
            return esgui.getInt("Index");
        return -1;
    }

    public ItemStack setAction(ItemStack item, String action) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setString("Action", action);
        return setESGUICompound(item, esgui);
    }

    public String getAction(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey("Action"))
            return esgui.getString("Action");
        return null;
    }

    public ItemStack setEditOption(ItemStack item, String option) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setString("EditOption", option);
        return setESGUICompound(item, esgui);
    }

    public String getEditOption(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey("EditOption"))
            return esgui.getString("EditOption");
        return null;
    }

    /**
     * Sets ESGUI.AdminItem to true and returns the marked rebuilt stack; isShopAdminItem reads the
     * same flag.
     */
    public ItemStack getShopAdminItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setBoolean("AdminItem", true);
        return setESGUICompound(item, esgui);
    }


    public boolean isShopAdminItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        return esgui.getBoolean("AdminItem");
    }

    /**
     * Parses nbtData as Mojangson and hands the result to the item's tag, or to a new one, through
     * a, then rebuilds the stack. For shop items the parsed display compound is dropped first, so
     * no name or lore is taken from the string here. A parse failure becomes an ItemLoadException
     * carrying the CANNOT_GET_NBTDATA message.
     */
    public ItemStack addNBTtag(ItemStack item, String nbtData, boolean shopItem) throws ItemLoadException {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        try {
            NBTTagCompound data = MojangsonParser.parse(nbtData);
            if (shopItem && data.hasKey("display")) data.remove("display");
            NBTTagCompound comound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
            comound.a(data);
            nmsStack.setTag(comound);
            return CraftItemStack.asBukkitCopy(nmsStack);
        } catch (MojangsonParseException E) {
            throw new ItemLoadException(Lang.CANNOT_GET_NBTDATA.get());
        }
    }

    /**
     * Appends to the ESGUI list named by type.getCompound(), keeping entries already stored, and
     * strips one leading slash from each command. Example: ["/give %player% diamond", "say hi"]
     * stores "give %player% diamond" and "say hi". An empty command list still writes the list
     * back.
     */
    public ItemStack addNBTCommands(ItemStack item, List<String> commands, CommandType type) {
        NBTTagCompound esgui = getESGUICompound(item);
        NBTTagList list = esgui.hasKey(type.getCompound()) ? esgui.getList(type.getCompound(), 8) : new NBTTagList();
        commands.forEach(c -> list.add(new NBTTagString(c.startsWith("/") ? c.substring(1) : c)));
        esgui.set(type.getCompound(), list);
        return setESGUICompound(item, esgui);
    }

    /**
     * True when the buy-commands or the sell-commands list under ESGUI has at least one entry;
     * only these two list names are checked.
     */
    public boolean hasNBTCommand(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey("buy-commands") && !esgui.getList("buy-commands", 8).isEmpty())
            return true;
        else if (esgui.hasKey("sell-commands") && !esgui.getList("sell-commands", 8).isEmpty())
            return true;
        return false;
    }

    /**
     * Copies the stored entries in order into a new ArrayList, so changes to the result do not
     * touch the item.
     */
    public List<String> getNBTCommands(ItemStack item, CommandType type) {
        NBTTagList list = getESGUICompound(item).getList(type.getCompound(), 8);
        List<String> commands = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            commands.add(list.getString(i));
        }
        return commands;
    }

    /**
     * Returns the ESGUI compound, or a new empty one when the item has no tag or no ESGUI key.
     * Edits to the result reach an item only after setESGUICompound stores it back.
     */
    private NBTTagCompound getESGUICompound(ItemStack item) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        return (compound.hasKey("ESGUI")) ? compound.getCompound("ESGUI") : new NBTTagCompound();
    }

    /**
     * Replaces the whole ESGUI entry with the given compound, creating the tag if needed; other
     * top-level keys of the tag stay as they are.
     */
    private ItemStack setESGUICompound(ItemStack item, NBTTagCompound ESGUICompund) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        compound.set("ESGUI", ESGUICompund);
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    /**
     * On this version the Inventory carries its own title, so it is read straight from it.
     */
    public String getTitle(Inventory inv) {
        return inv.getTitle();
    }

    public ItemStack setDisabledBackButton(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setBoolean("disabledBackButton", true);
        return setESGUICompound(item, esgui);
    }

    /**
     * A missing key counts as not disabled.
     */
    public boolean isDisabledBackButton(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        return esgui.hasKey("disabledBackButton") && esgui.getBoolean("disabledBackButton");
    }

    /**
     * Copies buy and sell prices from the shop config into ESGUI.Prices. The shop name is the
     * first dot-separated part of path, and the keys are path plus ".buy" and ".sell"; path
     * "blocks.items.3" reads "blocks.items.3.buy" and "blocks.items.3.sell" from shop "blocks".
     */
    public ItemStack addNBTPrices(ItemStack item, String path) {
        NBTTagCompound esgui = getESGUICompound(item);
        NBTTagCompound prices = esgui.hasKey("Prices") ? esgui.getCompound("Prices") : new NBTTagCompound();
        prices.setDouble("buy", ConfigManager.getShop(path.split("\\.")[0]).getDouble(path + ".buy"));
        prices.setDouble("sell", ConfigManager.getShop(path.split("\\.")[0]).getDouble(path + ".sell"));
        esgui.set("Prices", prices);
        return setESGUICompound(item, esgui);
    }

    public double getBuyPrice(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        NBTTagCompound prices = esgui.getCompound("Prices");
        return prices.getDouble("buy");
    }

    public double getSellPrice(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        NBTTagCompound prices = esgui.getCompound("Prices");
        return prices.getDouble("sell");
    }

    public ItemStack setItemErrorToItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setBoolean("ItemError", true);
        return setESGUICompound(item, esgui);
    }

    /**
     * A player on this version has one hand, read with getItemInHand.
     */
    public ItemStack getItemInHand(Player player) {
        return player.getItemInHand();
    }

    /**
     * Unlike the NBT methods, this changes the passed item's meta in place and returns that same
     * item. The type becomes a custom effect built from its effect type, duration and amplifier;
     * false asks not to overwrite an effect of that type already present.
     */
    public ItemStack setPotionType(ItemStack item, PotionTypes type) {
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        meta.addCustomEffect(new PotionEffect(type.parsePotionEffectType(), type.getDuration(), type.getAmplifier()), false);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The loop returns on its first pass, so only the first custom effect is matched with
     * PotionTypes.matchPotionType; an item with no custom effects gives an empty Optional.
     */
    public Optional<PotionTypes> getBasePotion(ItemStack item) {
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        for (PotionEffect effect : meta.getCustomEffects()) {
            return Optional.of(PotionTypes.matchPotionType(effect));
        }
        return Optional.empty();
    }

    public ItemStack setPathToItem(ItemStack item, String path) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.set("PathToItem", new NBTTagString(path));
        return setESGUICompound(item, esgui);
    }

    public ItemStack setSpawnerType(ItemStack item, String spawnertype) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.set("SpawnerType", new NBTTagString(spawnertype));
        return setESGUICompound(item, esgui);
    }

    /**
     * Builds a spawner through the plugin's createItem helper and tags it with the entity type's
     * name as ESGUI.SpawnerType, the key setSpawnerType writes and getSpawnerType reads.
     */
    public ItemStack getSpawnerToGive(EntityType spawnerentity) {
        ItemStack spawnertogive = EconomyShopGUI.getInstance().createItem.createSpawner(spawnerentity);
        NBTTagCompound esgui = getESGUICompound(spawnertogive);
        esgui.set("SpawnerType", new NBTTagString(spawnerentity.toString()));
        return setESGUICompound(spawnertogive, esgui);
    }

    public String getPathToItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        return esgui.getString("PathToItem");
    }

    /**
     * False both when ItemError was never set and when it is stored as false.
     */
    public Boolean hasItemError(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (!esgui.hasKey("ItemError")) return false;
        return (esgui.getBoolean("ItemError"));
    }

    /**
     * Null when the key is missing or holds an empty string, so callers see a single "no type"
     * value.
     */
    public String getSpawnerType(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey("SpawnerType") && !(esgui.getString("SpawnerType").isEmpty())) {
            return esgui.getString("SpawnerType");
        }
        return null;
    }

    /**
     * Compares two items while ignoring chosen NBT keys. Both are converted from new ItemStack
     * copies, the ignored keys are removed from the converted tags, and the rebuilt stacks are
     * compared with Bukkit's isSimilar.
     */
    public boolean isSimilar(ItemStack item1, ItemStack item2, List<String> ignoredNBT) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack1 = CraftItemStack.asNMSCopy(new ItemStack(item1));
        net.minecraft.server.v1_8_R2.ItemStack nmsStack2 = CraftItemStack.asNMSCopy(new ItemStack(item2));
        // With no tag on either side there is nothing to strip, so the plain Bukkit comparison
        // decides.
        if (!nmsStack1.hasTag() && !nmsStack2.hasTag()) {
            return item1.isSimilar(item2);
        }

        for (String ignored : ignoredNBT) {
            // An entry with "::" is a path: each step descends one compound, and at the
            // second-to-last part the last part is removed. Example: "display::Lore" removes Lore
            // inside display; "a::b::c" removes c inside a.b.
            String[] tags = ignored.split("::");
            if (tags.length >= 2) {
                NBTTagCompound compound1 = nmsStack1.getTag();
                if (compound1 != null) {
                    for (int i = 0; i < tags.length; i++) {
                        compound1 = compound1.getCompound(tags[i]);
                        if (i == tags.length - 2) compound1.remove(tags[i + 1]);
                    }
                }
                NBTTagCompound compound2 = nmsStack2.getTag();
                if (compound2 != null) {
                    for (int i = 0; i < tags.length; i++) {
                        compound2 = compound2.getCompound(tags[i]);
                        if (i == tags.length - 2) compound2.remove(tags[i + 1]);
                    }
                }
            } else {
                // An entry without "::" removes that key from the top level of each tag that
                // exists.
                NBTTagCompound compound1 = nmsStack1.getTag();
                if (compound1 != null) compound1.remove(ignored);
                NBTTagCompound compound2 = nmsStack2.getTag();
                if (compound2 != null) compound2.remove(ignored);
            }
        }
        // Skulls get a texture check unless SkullOwner is ignored; isSimilarSkull may remove
        // SkullOwner from both stacks, so the final comparison runs on them after that change.
        if (item1.getType().equals(Material.SKULL_ITEM) && !ignoredNBT.contains("SkullOwner") && !isSimilarSkull(nmsStack1, nmsStack2))
            return false;
        return CraftItemStack.asBukkitCopy(nmsStack1).isSimilar(CraftItemStack.asBukkitCopy(nmsStack2));
    }

    /**
     * Compares two skull stacks by texture Value or owner Name; false when either has no tag, or
     * when reading the tags throws NullPointerException, which is also reported through
     * SendMessage.
     */
    private boolean isSimilarSkull(net.minecraft.server.v1_8_R2.ItemStack item1, net.minecraft.server.v1_8_R2.ItemStack item2) {
        if (item1.hasTag() && item2.hasTag()) {
            try {
                String value1 = null;
                String value2 = null;
                // Of several texture entries the last one holding a Value is kept; a non-empty
                // list without any Value means no match.
                NBTTagList list1 = item1.getTag().getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);
                if (list1 != null && !list1.isEmpty()) {
                    for (int i = 0; i < list1.size(); i++) {
                        NBTTagCompound cp = list1.get(i);

                        if (cp.hasKey("Value")) {
                            value1 = cp.getString("Value");
                        }
                    }
                    if (value1 == null) return false;
                }
                NBTTagList list2 = item2.getTag().getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);
                if (list2 != null && !list2.isEmpty()) {
                    for (int i = 0; i < list2.size(); i++) {
                        NBTTagCompound cp = list2.get(i);

                        if (cp.hasKey("Value")) {
                            value2 = cp.getString("Value");
                        }
                    }
                    if (value2 == null) return false;
                }
                // Neither skull naming an owner counts as the same owner too
                boolean so = !item1.getTag().getCompound("SkullOwner").hasKey("Name") && !item2.getTag().getCompound("SkullOwner").hasKey("Name");
                // Equal owner Names remove SkullOwner from both tags, so the final comparison in
                // isSimilar no longer sees any owner data.
                if (item1.getTag().getCompound("SkullOwner").hasKey("Name") && item2.getTag().getCompound("SkullOwner").hasKey("Name") && item1.getTag().getCompound("SkullOwner").getString("Name").equals(item2.getTag().getCompound("SkullOwner").getString("Name"))) {
                    item1.getTag().remove("SkullOwner");
                    item2.getTag().remove("SkullOwner");
                    so = true;
                }
                // Both sides with no textures match only on the same owner Name, or on neither
                // having one. Both with textures match on an equal Value or an equal texture URL.
                // One with textures and one without never matches.
                return so && value1 == null && value2 == null || value1 != null && value2 != null && (value1.equals(value2) || SkullUtil.getTextureURL(value1).equals(SkullUtil.getTextureURL(value2)));
            } catch (NullPointerException e) {
                SendMessage.errorMessage("Error occurred while comparing skulls");
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
