/*
 * Adapts the plugin's item-data operations to one server version by turning each Bukkit ItemStack
 * into a server-side stack, reading or writing its NBT tag compound, and for writes turning the
 * result back with asBukkitCopy. Most shop data sits in an "ESGUI" sub-compound: getESGUICompound
 * reads it, and setESGUICompound writes the whole entry back, so every ESGUI setter does a
 * read-modify-write and returns the stack that call builds. Lore travels as an untyped Object
 * holding an NBTTagList. getNMSLore produces the list, setItemLore and addItemLore edit it, and
 * applyNMSLore stores it on an item. The class also covers inventory titles, the held item, potion
 * data, spawners and item comparison that can ignore chosen tags and check skull textures.
 */
package me.dramerio.economyshopgui.versions.v1_9_R1;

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

import net.minecraft.server.v1_9_R1.MojangsonParseException;
import net.minecraft.server.v1_9_R1.MojangsonParser;
import net.minecraft.server.v1_9_R1.NBTTagCompound;
import net.minecraft.server.v1_9_R1.NBTTagList;
import net.minecraft.server.v1_9_R1.NBTTagString;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_9_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;

/**
 * Each method takes the items it needs as arguments, and the class keeps no fields.
 */
public class v1_9_R1 implements VersionHandler {

    @Override
    public boolean hasData(ItemStack item, String tag) {
        // Only a key at the top level of the item's tag counts; a key nested in a sub-compound
        // such as display is not seen.
        net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            return compound.hasKey(tag);
        }
        return false;
    }

    @Override
    public Object emptyList() {
        return new NBTTagList();
    }

    @Override
    public String toNBT(String s) {
        // This version needs no conversion, so names and lore strings are stored exactly as given.
        return s;
    }

    @Override
    public ItemStack setDisplayname(ItemStack item, String name) {
        net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        // Items with no tag get a new one for the name.
        if (!nmsStack.hasTag()) nmsStack.setTag(new NBTTagCompound());
        NBTTagCompound compound = nmsStack.getTag();

        // The display compound is created only when absent, so an existing Lore list next to Name
        // is kept.
        if (!compound.hasKey("display")) compound.set("display", new NBTTagCompound());

        compound.getCompound("display").set("Name", new NBTTagString(toNBT(name)));
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getNBTDataAsString(ItemStack item, boolean unsafe) {
        // Unlike most methods here, the item is converted without first being wrapped in a new
        // ItemStack; the removals below act on the converted stack's tag.
        net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        if (nmsStack.hasTag() && !nmsStack.getTag().isEmpty()) {
            NBTTagCompound compound = nmsStack.getTag();
            // With unsafe false, enchantments, recipes, fireworks, the plugin's own ESGUI data and
            // the skull owner are left out of the returned text.
            if (!unsafe) {
                compound.remove("Enchantments");
                compound.remove("StoredEnchantments");
                compound.remove("Recipes");
                compound.remove("Fireworks");
                compound.remove("ESGUI");
                compound.remove("SkullOwner");
            }
            // An item whose tag held only removed keys, for example just ESGUI, reduces to "{}"
            // and gives null, the same as an item with no tag.
            return compound.toString().equals("{}") ? null : compound.toString();
        }
        return null;
    }

    @Override
    public String getLoreAsNBT(ItemStack item) {
        // Expects a tag with a display Lore list and throws if it is missing. Type 8 is the NBT
        // string tag id; only the first lore line is read, as its text without quotes.
        return CraftItemStack.asNMSCopy(new ItemStack(item)).getTag().getCompound("display").getList("Lore", 8).getString(0);
    }

    @Override
    public Object getNMSLore(ItemStack item) {
        net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            // Every missing level (tag, display or Lore) ends in a new empty list, so callers
            // always get a list they can add to.
            NBTTagCompound display = compound.hasKey("display") ? compound.getCompound("display") : new NBTTagCompound();
            return display.hasKey("Lore") ? display.getList("Lore", 8) : new NBTTagList();
        }
        return new NBTTagList();
    }

    @Override
    public ItemStack applyNMSLore(ItemStack item, Object lore) {
        net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        // An item with no tag at all is returned without the lore, because the lore is only
        // written inside an existing tag.
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            if (!compound.hasKey("display")) compound.set("display", new NBTTagCompound());
            compound.getCompound("display").set("Lore", (NBTTagList) lore);
        }
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    /**
     * The lore object must be the NBTTagList from getNMSLore or emptyList; any other type fails
     * the cast with a ClassCastException. Index i is passed on to the list unchanged.
     */
    @Override
    public void setItemLore(Object lore, String s, int i) {
        ((NBTTagList) lore).a(i, new NBTTagString(s));
    }

    /**
     * The index argument is not used; the line is always appended at the end, the same as the
     * two-argument overload.
     */
    @Override
    public void addItemLore(Object lore, String s, int i) {
        ((NBTTagList) lore).add(new NBTTagString(s));
    }

    @Override
    public void addItemLore(Object lore, String s) {
        ((NBTTagList) lore).add(new NBTTagString(s));
    }

    /**
     * A key such as "Stats::level" writes level inside the Stats compound, creating Stats when
     * absent. Only the first two parts count: "A::B::C" writes B inside A and ignores C.
     */
    @Override
    public ItemStack setNBTString(ItemStack item, String key, String value) {
        net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            c.setString(key.split("::")[1], value);
            compound.set(key.split("::")[0], c);
        } else compound.setString(key, value);
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    /**
     * Returns null when the key, or for "parent::child" keys the parent or child, is missing. An
     * item with no tag reads from an empty compound and also gives null.
     */
    @Override
    public String getNBTString(ItemStack item, String key) {
        net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            if (c.hasKey(key.split("::")[1])) return c.getString(key.split("::")[1]);
        } else if (compound.hasKey(key)) return compound.getString(key);
        return null;
    }

    @Override
    public ItemStack setNBTInt(ItemStack item, String key, Integer value) {
        net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            c.setInt(key.split("::")[1], value);
            compound.set(key.split("::")[0], c);
        } else compound.setInt(key, value);
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public Integer getNBTInt(ItemStack item, String key) {
        net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // As in setNBTInt, "parent::key" reads the key inside the parent compound; a missing key
        // gives null.
        if (key.contains("::")) {
            NBTTagCompound c = compound.getCompound(key.split("::")[0]);
            if (c.hasKey(key.split("::")[1])) return c.getInt(key.split("::")[1]);
        } else if (compound.hasKey(key)) return compound.getInt(key);
        return null;
    }

    @Override
    public ItemStack setPages(ItemStack comp, String curAllPages) {
        // Stores the page text in ESGUI under "Pages"; getPages reads it back from the same place.
        NBTTagCompound esgui = getESGUICompound(comp);
        esgui.setString("Pages", curAllPages);
        return setESGUICompound(comp, esgui);
    }

    @Override
    public String getPages(ItemStack comp) {
        NBTTagCompound esgui = getESGUICompound(comp);
        return esgui.getString("Pages");
    }

    @Override
    public ItemStack setESGUINbtString(ItemStack item, String option, String value) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setString(option, value);
        return setESGUICompound(item, esgui);
    }

    /**
     * The ESGUI getters for strings and ints return null when the option was never set, so callers
     * can tell a missing option from a stored value.
     */
    @Override
    public String getESGUINbtString(ItemStack item, String option) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey(option)) return esgui.getString(option);
        return null;
    }

    @Override
    public ItemStack setESGUINbtInt(ItemStack item, String option, Integer value) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setInt(option, value);
        return setESGUICompound(item, esgui);
    }

    @Override
    public Integer getESGUINbtInt(ItemStack item, String option) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey(option)) return esgui.getInt(option);
        return null;
    }

    @Override
    public ItemStack setIndex(ItemStack item, Integer index) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setInt("Index", index);
        return setESGUICompound(item, esgui);
    }

    /**
     * A missing index gives -1 rather than null, so callers compare against -1 to find items with
     * no index.
     */
    @Override
    public Integer getIndex(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey("Index")) return esgui.getInt("Index");
        return -1;
    }

    @Override
    public ItemStack setAction(ItemStack item, String action) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setString("Action", action);
        return setESGUICompound(item, esgui);
    }

    @Override
    public String getAction(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey("Action")) return esgui.getString("Action");
        return null;
    }

    @Override
    public ItemStack setEditOption(ItemStack item, String option) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setString("EditOption", option);
        return setESGUICompound(item, esgui);
    }

    @Override
    public String getEditOption(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey("EditOption")) return esgui.getString("EditOption");
        return null;
    }

    /**
     * Despite the getter-style name, this writes the AdminItem flag as true and returns the marked
     * copy; isShopAdminItem reads the same flag.
     */
    @Override
    public ItemStack getShopAdminItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setBoolean("AdminItem", true);
        return setESGUICompound(item, esgui);
    }

    @Override
    public boolean isShopAdminItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        return esgui.getBoolean("AdminItem");
    }

    /**
     * The text is parsed as Mojangson into a compound. For shop items its display entry is
     * dropped, so parsed data never replaces the name and lore set elsewhere. What remains is
     * merged into the item's existing tag, or into a new one.
     */
    @Override
    public ItemStack addNBTtag(ItemStack item, String nbtData, boolean shopItem) throws ItemLoadException {
        net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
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

    @Override
    public ItemStack addNBTCommands(ItemStack item, List<String> commands, CommandType type) {
        NBTTagCompound esgui = getESGUICompound(item);
        NBTTagList list = esgui.hasKey(type.getCompound()) ? esgui.getList(type.getCompound(), 8) : new NBTTagList();
        commands.forEach(c -> list.add(new NBTTagString(c.startsWith("/") ? c.substring(1) : c)));
        esgui.set(type.getCompound(), list);
        return setESGUICompound(item, esgui);
    }

    /**
     * Checks the literal keys "buy-commands" and "sell-commands", and is true when either list
     * holds at least one entry.
     */
    @Override
    public boolean hasNBTCommand(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey("buy-commands") && !esgui.getList("buy-commands", 8).isEmpty())
            return true;
        if (esgui.hasKey("sell-commands") && !esgui.getList("sell-commands", 8).isEmpty())
            return true;
        return false;
    }

    /**
     * Lists are read as string lists (tag type 8); an item with no commands of this type gives an
     * empty list.
     */
    @Override
    public List<String> getNBTCommands(ItemStack item, CommandType type) {
        NBTTagList list = getESGUICompound(item).getList(type.getCompound(), 8);
        List<String> commands = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            commands.add(list.getString(i));
        }
        return commands;
    }

    /**
     * Returns a new empty compound when the item has no tag or no ESGUI entry. Changes to the
     * result reach an item only when passed to setESGUICompound.
     */
    private NBTTagCompound getESGUICompound(ItemStack item) {
        net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        return compound.hasKey("ESGUI") ? compound.getCompound("ESGUI") : new NBTTagCompound();
    }

    /**
     * Replaces the whole ESGUI entry, so the compound passed in must already hold every ESGUI key
     * the item should keep; the getters' read-modify-write pattern ensures this.
     */
    private ItemStack setESGUICompound(ItemStack item, NBTTagCompound ESGUICompund) {
        net.minecraft.server.v1_9_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        compound.set("ESGUI", ESGUICompund);
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getTitle(Inventory inv) {
        // The title is read straight from the Bukkit inventory.
        return inv.getTitle();
    }

    @Override
    public ItemStack setDisabledBackButton(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setBoolean("disabledBackButton", true);
        return setESGUICompound(item, esgui);
    }

    @Override
    public boolean isDisabledBackButton(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // A missing flag counts as not disabled.
        return esgui.hasKey("disabledBackButton") && esgui.getBoolean("disabledBackButton");
    }

    @Override
    public ItemStack addNBTPrices(ItemStack item, String path) {
        NBTTagCompound esgui = getESGUICompound(item);
        NBTTagCompound prices = esgui.hasKey("Prices") ? esgui.getCompound("Prices") : new NBTTagCompound();
        prices.setDouble("buy", ConfigManager.getShop(path.split("\\.")[0]).getDouble(path + ".buy"));
        prices.setDouble("sell", ConfigManager.getShop(path.split("\\.")[0]).getDouble(path + ".sell"));
        esgui.set("Prices", prices);
        return setESGUICompound(item, esgui);
    }

    /**
     * Reads the buy value that addNBTPrices stored in the Prices compound.
     */
    @Override
    public double getBuyPrice(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        NBTTagCompound prices = esgui.getCompound("Prices");
        return prices.getDouble("buy");
    }

    @Override
    public double getSellPrice(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        NBTTagCompound prices = esgui.getCompound("Prices");
        return prices.getDouble("sell");
    }

    /**
     * Marks the item with the ItemError flag, which hasItemError reads back.
     */
    @Override
    public ItemStack setItemErrorToItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setBoolean("ItemError", true);
        return setESGUICompound(item, esgui);
    }

    @Override
    public ItemStack getItemInHand(Player p) {
        return p.getInventory().getItemInMainHand();
    }

    /**
     * Unlike the NBT methods, this changes the given item's meta in place and returns that same
     * item. A base potion with no effect type gets the requested type as its base data. Otherwise
     * the type is added as a custom effect with a fuchsia color, and existing effects of that kind
     * are not overwritten.
     */
    @Override
    public ItemStack setPotionType(ItemStack item, PotionTypes type) {
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        if (meta.getBasePotionData().getType().getEffectType() == null)
            meta.setBasePotionData(new PotionData(type.parsePotionType(), type.isExtended(), type.isUpgraded()));
        else
            meta.addCustomEffect(new PotionEffect(type.parsePotionEffectType(), type.getDuration(), type.getAmplifier(), false, true, Color.FUCHSIA), false);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Only a base potion that has an effect type is matched. Others give an empty Optional, as
     * does any type that matchPotionDataLegacy cannot map.
     */
    @Override
    public Optional<PotionTypes> getBasePotion(ItemStack item) {
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        if (meta.getBasePotionData().getType().getEffectType() != null) {
            PotionData potion = meta.getBasePotionData();
            return PotionTypes.matchPotionDataLegacy(potion.getType(), potion.isExtended(), potion.isUpgraded());
        }
        return Optional.empty();
    }

    /**
     * Path and spawner type are stored as plain string tags in ESGUI, and getPathToItem and
     * getSpawnerType read them back.
     */
    @Override
    public ItemStack setPathToItem(ItemStack item, String path) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.set("PathToItem", new NBTTagString(path));
        return setESGUICompound(item, esgui);
    }

    @Override
    public ItemStack setSpawnerType(ItemStack item, String spawnertype) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.set("SpawnerType", new NBTTagString(spawnertype));
        return setESGUICompound(item, esgui);
    }

    /**
     * The spawner comes from the plugin's createItem helper and is then tagged with the entity
     * type's name, the same key that setSpawnerType uses.
     */
    @Override
    public ItemStack getSpawnerToGive(EntityType spawnerentity) {
        ItemStack spawnertogive = EconomyShopGUI.getInstance().createItem.createSpawner(spawnerentity);
        NBTTagCompound esgui = getESGUICompound(spawnertogive);
        esgui.set("SpawnerType", new NBTTagString(spawnerentity.toString()));
        return setESGUICompound(spawnertogive, esgui);
    }

    @Override
    public String getPathToItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        return esgui.getString("PathToItem");
    }

    @Override
    public Boolean hasItemError(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (!esgui.hasKey("ItemError"))
            return false;

        return esgui.getBoolean("ItemError");
    }


    /**
     * An empty stored type is treated like a missing one and gives null.
     */
    @Override
    public String getSpawnerType(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey("SpawnerType") && !esgui.getString("SpawnerType").isEmpty())
            return esgui.getString("SpawnerType");

        return null;
    }

    /**
     * Ignored entries are tag names, or paths joined by "::" that name a key inside nested
     * compounds; they are removed from both converted stacks before comparing, while the caller's
     * items are left as they were.
     */
    @Override
    public boolean isSimilar(ItemStack item1, ItemStack item2, List<String> ignoredNBT) {
        net.minecraft.server.v1_9_R1.ItemStack nmsStack1 = CraftItemStack.asNMSCopy(new ItemStack(item1));
        net.minecraft.server.v1_9_R1.ItemStack nmsStack2 = CraftItemStack.asNMSCopy(new ItemStack(item2));
        // With no tag on either side nothing can be ignored, so the plain Bukkit comparison
        // decides.
        if (!nmsStack1.hasTag() && !nmsStack2.hasTag()) {
            return item1.isSimilar(item2);
        } else {
            for (String ignored : ignoredNBT) {
                String[] tags = ignored.split("::");
                if (tags.length >= 2) {
                    NBTTagCompound compound1 = nmsStack1.getTag();
                    if (compound1 != null) {
                        // Walks one compound per path part and removes the last part while
                        // standing on the second-to-last. For "display::Lore": i=0 moves into
                        // display and, since 0 equals length-2, removes Lore; i=1 then steps once
                        // more into a compound that is not used.
                        for (int i = 0; i < tags.length; i++) {
                            compound1 = compound1.getCompound(tags[i]);
                            if (i == tags.length - 2) {
                                compound1.remove(tags[i + 1]);
                            }
                        }
                    }
                    NBTTagCompound compound2 = nmsStack2.getTag();
                    if (compound2 != null) {
                        for (int i = 0; i < tags.length; i++) {
                            compound2 = compound2.getCompound(tags[i]);
                            if (i == tags.length - 2) {
                                compound2.remove(tags[i + 1]);
                            }
                        }
                    }
                } else {
                    NBTTagCompound compound1 = nmsStack1.getTag();
                    if (compound1 != null) compound1.remove(ignored);
                    NBTTagCompound compound2 = nmsStack2.getTag();
                    if (compound2 != null) compound2.remove(ignored);
                }
            }

            // The skull check runs only when the first item is a skull and SkullOwner is not
            // ignored; a false result ends the comparison early.
            if (item1.getType().equals(Material.SKULL_ITEM) && !ignoredNBT.contains("SkullOwner"))
                if (!this.isSimilarSkull(nmsStack1, nmsStack2)) return false;

            // Compares stacks rebuilt from the stripped copies, so ignored tags and a matched
            // SkullOwner no longer affect the result.
            return CraftItemStack.asBukkitCopy(nmsStack1).isSimilar(CraftItemStack.asBukkitCopy(nmsStack2));
        }
    }

    /**
     * Returns false unless both stacks have a tag. Each stack's texture value is the Value of the
     * last compound (tag type 10) in SkullOwner.Properties.textures that has one.
     */
    private boolean isSimilarSkull(net.minecraft.server.v1_9_R1.ItemStack item1, net.minecraft.server.v1_9_R1.ItemStack item2) {
        if (item1.hasTag() && item2.hasTag()) {
            try {
                String value1 = null, value2 = null;

                NBTTagList list1 = item1.getTag().getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);
                // A textures list that has entries but no Value at all makes the skulls differ
                // right away.
                if (list1 != null && !list1.isEmpty()) {
                    for (int i = 0; i < list1.size(); i++) {
                        NBTTagCompound cp = list1.get(i);
                        if (cp.hasKey("Value"))
                            value1 = cp.getString("Value");
                    }

                    if (value1 == null)
                        return false;
                }

                NBTTagList list2 = item2.getTag().getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);
                if (list2 != null && !list2.isEmpty()) {
                    for (int i = 0; i < list2.size(); i++) {
                        NBTTagCompound cp = list2.get(i);
                        if (cp.hasKey("Value"))
                            value2 = cp.getString("Value");

                    }

                    if (value2 == null)
                        return false;
                }

                // Neither skull naming an owner counts as the same owner too
                boolean so = !item1.getTag().getCompound("SkullOwner").hasKey("Name") && !item2.getTag().getCompound("SkullOwner").hasKey("Name");
                // Equal owner names remove SkullOwner from both tags. These are the same stacks
                // that isSimilar then rebuilds, so the owner data takes no part in that final
                // comparison.
                if (item1.getTag().getCompound("SkullOwner").hasKey("Name") && item2.getTag().getCompound("SkullOwner").hasKey("Name")) {
                    if (item1.getTag().getCompound("SkullOwner").getString("Name").equals(item2.getTag().getCompound("SkullOwner").getString("Name"))) {
                        item1.getTag().remove("SkullOwner");
                        item2.getTag().remove("SkullOwner");
                        so = true;
                    }
                }

                // Similar when owner names matched (or neither side has one) and neither side has a
                // texture value, or when both values are equal or resolve to the same texture URL;
                // once textures are present, they decide.
                return (so && value1 == null && value2 == null) || (value1 != null && value2 != null && (value1.equals(value2) || SkullUtil.getTextureURL(value1).equals(SkullUtil.getTextureURL(value2))));
            } catch (NullPointerException e) {
                // A NullPointerException anywhere in the comparison is logged with its stack trace
                // and counts as not similar.
                SendMessage.errorMessage("Error occurred while comparing skulls");
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }
}
