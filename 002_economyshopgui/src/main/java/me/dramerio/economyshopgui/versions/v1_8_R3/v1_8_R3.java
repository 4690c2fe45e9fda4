/*
 * Reads and writes item NBT for the v1_8_R3 server internals, behind the plugin's VersionHandler
 * interface. Most methods turn a Bukkit ItemStack into an NMS copy with CraftItemStack.asNMSCopy,
 * change that copy's tag and return a fresh Bukkit stack from asBukkitCopy, so callers must keep
 * the returned stack. The plugin's own data sits in one nested "ESGUI" compound: each setter reads
 * it with getESGUICompound, changes it and writes it back whole with setESGUICompound. Lore
 * travels as a raw NBTTagList: getNMSLore or emptyList supplies the list, setItemLore and
 * addItemLore change it, and applyNMSLore stores it on a stack. isSimilar compares items after
 * stripping chosen tags, with an extra texture check for skulls.
 */
package me.dramerio.economyshopgui.versions.v1_8_R3;

import java.util.ArrayList;
import java.util.Iterator;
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

import net.minecraft.server.v1_8_R3.MojangsonParseException;
import net.minecraft.server.v1_8_R3.MojangsonParser;
import net.minecraft.server.v1_8_R3.NBTTagCompound;
import net.minecraft.server.v1_8_R3.NBTTagList;
import net.minecraft.server.v1_8_R3.NBTTagString;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;

/**
 * Has no fields, so calls share no state and depend on no order beyond the read, change and write
 * pattern inside each method.
 */
public class v1_8_R3 implements VersionHandler {
    @Override
    public boolean hasData(ItemStack item, String tag) {
        // Only top-level keys are checked, so a nested name such as "ESGUI::Index" is never found;
        // a stack with no tag gives false.
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            return compound.hasKey(tag);
        }
        return false;
    }

    @Override
    public Object emptyList() {
        // The NBTTagList is typed as Object here; it is the same type that setItemLore,
        // addItemLore and applyNMSLore cast their lore argument to.
        return new NBTTagList();
    }

    @Override
    public String toNBT(String s) {
        // In this version text passes through unchanged, so setDisplayname and other callers store
        // it exactly as given.
        return s;
    }

    @Override
    public ItemStack setDisplayname(ItemStack item, String name) {
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));

        // A stack without any tag gets a new one for the name.
        if (!nmsStack.hasTag()) nmsStack.setTag(new NBTTagCompound());
        NBTTagCompound compound = nmsStack.getTag();
        // The display compound is stored on the tag first because getCompound on a missing key
        // hands back a detached empty compound, and a name set on that would be lost.
        if (!compound.hasKey("display")) compound.set("display", new NBTTagCompound());
        NBTTagCompound display = compound.getCompound("display");
        display.set("Name", new NBTTagString(this.toNBT(name)));
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getNBTDataAsString(ItemStack item, boolean unsafe) {
        // No extra Bukkit copy is made here; the keys removed below are removed from the NMS
        // copy's tag, not from the caller's item.
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        if (!nmsStack.hasTag() || nmsStack.getTag().isEmpty()) return null;
        NBTTagCompound compound = nmsStack.getTag();
        // With unsafe false, enchantments, recipes, fireworks, the plugin's ESGUI data and the
        // skull owner are left out of the result.
        if (!unsafe) {
            compound.remove("Enchantments");
            compound.remove("StoredEnchantments");
            compound.remove("Recipes");
            compound.remove("Fireworks");
            compound.remove("ESGUI");
            compound.remove("SkullOwner");
        }
        // A tag that held only removed keys serialises as "{}" and gives null, e.g. a tag with
        // just ESGUI data and unsafe false.
        return compound.toString().equals("{}") ? null : compound.toString();
    }

    @Override
    public String getLoreAsNBT(ItemStack item) {
        // The item must already carry a tag, otherwise this throws. Only lore entry 0 is read, as
        // its text without quotes, e.g. Hello.
        return CraftItemStack.asNMSCopy(new ItemStack(item)).getTag().getCompound("display").getList("Lore", 8).getString(0);
    }

    @Override
    public Object getNMSLore(ItemStack item) {
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            // A missing display or Lore entry yields a new empty list; type 8 asks for a list of
            // string tags.
            NBTTagCompound display = compound.hasKey("display") ? compound.getCompound("display") : new NBTTagCompound();
            return display.hasKey("Lore") ? display.getList("Lore", 8) : new NBTTagList();
        }
        return new NBTTagList();
    }

    @Override
    public ItemStack applyNMSLore(ItemStack item, Object lore) {
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        // Lore is written only when the stack already has a tag; a stack without one comes back as
        // a plain copy, and the lore is dropped.
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            if (!compound.hasKey("display")) compound.set("display", new NBTTagCompound());
            compound.getCompound("display").set("Lore", (NBTTagList) lore);
        }
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    /**
     * The text is wrapped as a string tag and passed with the index to the list's a method; the
     * list is changed in place, so applyNMSLore is still needed to put it on a stack.
     */
    @Override
    public void setItemLore(Object lore, String text, int index) {
        ((NBTTagList) lore).a(index, new NBTTagString(text));
    }

    /**
     * The index is ignored: the line is always appended to the end of the list, as in the
     * two-argument overload.
     */
    @Override
    public void addItemLore(Object lore, String text, int index) {
        ((NBTTagList) lore).add(new NBTTagString(text));
    }

    @Override
    public void addItemLore(Object lore, String text) {
        ((NBTTagList) lore).add(new NBTTagString(text));
    }

    @Override
    public ItemStack setNBTString(ItemStack item, String key, String value) {
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // A key "parent::child" writes child inside the parent compound, creating the parent when
        // missing; only the first two parts count, e.g. "a::b::c" writes b inside a.
        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            c.setString(key.split("::")[1], value);
            compound.set(key.split("::")[0], c);
        } else compound.setString(key, value);
        // Setting the tag is needed when the compound was newly made because the stack had none.
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getNBTString(ItemStack item, String key) {
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // Missing keys give null; with "parent::child", a missing parent is read as an empty
        // compound, so the result is null too.
        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            if (c.hasKey(key.split("::")[1])) return c.getString(key.split("::")[1]);
        } else if (compound.hasKey(key)) return compound.getString(key);
        return null;
    }

    @Override
    public ItemStack setNBTInt(ItemStack item, String key, Integer value) {
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // Same "parent::child" handling as setNBTString, storing an int tag instead.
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
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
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
        // Pages is kept as one string inside ESGUI; any earlier value is overwritten.
        NBTTagCompound esgui = this.getESGUICompound(comp);
        esgui.setString("Pages", curAllPages);
        return this.setESGUICompound(comp, esgui);
    }

    @Override
    public String getPages(ItemStack comp) {
        // A stack without Pages yields the empty string from getString, not null, unlike the other
        // ESGUI string getters below.
        NBTTagCompound esgui = this.getESGUICompound(comp);
        return esgui.getString("Pages");
    }

    @Override
    public ItemStack setESGUINbtString(ItemStack item, String option, String value) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        esgui.setString(option, value);
        return this.setESGUICompound(item, esgui);
    }

    @Override
    public String getESGUINbtString(ItemStack item, String option) {
        // Null marks a missing option, so a stored empty string can still be told apart from no
        // value.
        NBTTagCompound esgui = this.getESGUICompound(item);
        if (esgui.hasKey(option)) return esgui.getString(option);
        else return null;
    }

    @Override
    public ItemStack setESGUINbtInt(ItemStack item, String option, Integer value) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        esgui.setInt(option, value);
        return this.setESGUICompound(item, esgui);
    }

    @Override
    public Integer getESGUINbtInt(ItemStack item, String option) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        if (esgui.hasKey(option)) return esgui.getInt(option);
        else return null;
    }

    @Override
    public ItemStack setIndex(ItemStack item, Integer index) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        esgui.setInt("Index", index);
        return this.setESGUICompound(item, esgui);
    }

    @Override
    public Integer getIndex(ItemStack item) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        // A stack with no stored Index gives -1 rather than null.
        if (esgui.hasKey("Index")) return esgui.getInt("Index");
        else return -1;
    }

    @Override
    public ItemStack setAction(ItemStack item, String action) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        esgui.setString("Action", action);
        return this.setESGUICompound(item, esgui);
    }

    @Override
    public String getAction(ItemStack item) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        if (esgui.hasKey("Action")) return esgui.getString("Action");
        else return null;
    }

    @Override
    public ItemStack setEditOption(ItemStack item, String option) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        esgui.setString("EditOption", option);
        return this.setESGUICompound(item, esgui);
    }

    @Override
    public String getEditOption(ItemStack item) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        if (esgui.hasKey("EditOption")) return esgui.getString("EditOption");
        else return null;
    }

    @Override
    public ItemStack getShopAdminItem(ItemStack item) {
        // Despite the name, this marks the stack: it sets AdminItem to true in ESGUI and returns
        // the marked copy.
        NBTTagCompound esgui = this.getESGUICompound(item);
        esgui.setBoolean("AdminItem", true);
        return this.setESGUICompound(item, esgui);
    }

    @Override
    public boolean isShopAdminItem(ItemStack item) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        // A stack that was never marked reads as false, because getBoolean gives false for a
        // missing key.
        return esgui.getBoolean("AdminItem");
    }

    @Override
    public ItemStack addNBTtag(ItemStack item, String nbtData, boolean shopItem) throws ItemLoadException {
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        try {
            // The string is parsed as Mojangson text; a parse error becomes ItemLoadException
            // carrying the language message, while other exceptions pass through unchanged.
            NBTTagCompound data = MojangsonParser.parse(nbtData);
            // For shop items the parsed display compound is dropped, so the parsed data cannot
            // replace the name or lore that the shop sets.
            if (shopItem && data.hasKey("display")) data.remove("display");

            NBTTagCompound comound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
            // The parsed data and the stack's existing tag, or a new compound when there is none,
            // are combined through a before being stored.
            comound.a(data);
            nmsStack.setTag(comound);
            return CraftItemStack.asBukkitCopy(nmsStack);
        } catch (MojangsonParseException e) {
            throw new ItemLoadException(Lang.CANNOT_GET_NBTDATA.get());
        }
    }

    @Override
    public ItemStack addNBTCommands(ItemStack item, List<String> commands, CommandType type) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        // Commands are appended to any list already stored under the type's key, not replacing it;
        // one leading slash is stripped, e.g. "/give @p 1" is stored as "give @p 1".
        NBTTagList list = esgui.hasKey(type.getCompound()) ? esgui.getList(type.getCompound(), 8) : new NBTTagList();
        commands.forEach(c -> list.add(new NBTTagString(c.startsWith("/") ? c.substring(1) : c)));
        esgui.set(type.getCompound(), list);
        return this.setESGUICompound(item, esgui);
    }

    @Override
    public boolean hasNBTCommand(ItemStack item) {
        // True when either the buy-commands or the sell-commands list holds at least one entry; a
        // buy list present but empty still lets sell-commands decide.
        NBTTagCompound esgui = this.getESGUICompound(item);
        if (esgui.hasKey("buy-commands")) {
            if (!esgui.getList("buy-commands", 8).isEmpty()) return true;
        }
        if (esgui.hasKey("sell-commands")) {
            return !esgui.getList("sell-commands", 8).isEmpty();
        }
        return false;
    }

    @Override
    public List<String> getNBTCommands(ItemStack item, CommandType type) {
        // A missing list comes back from getList as an empty list, so the result is then an empty
        // List rather than null.
        NBTTagList list = this.getESGUICompound(item).getList(type.getCompound(), 8);
        List<String> commands = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            commands.add(list.getString(i));
        }
        return commands;
    }

    /**
     * The compound belongs to a throwaway NMS copy, or is new when absent, so changes to it reach
     * an item only through setESGUICompound.
     */
    private NBTTagCompound getESGUICompound(ItemStack item) {
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        return compound.hasKey("ESGUI") ? compound.getCompound("ESGUI") : new NBTTagCompound();
    }

    /**
     * Replaces the whole ESGUI entry on a new copy of the given item and keeps its other top-level
     * keys; the compound passed in must come from getESGUICompound on that same item, or its
     * earlier ESGUI values are lost.
     */
    private ItemStack setESGUICompound(ItemStack item, NBTTagCompound ESGUICompund) {
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        compound.set("ESGUI", ESGUICompund);
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getTitle(Inventory inv) {
        // Inventory.getTitle exists in the Bukkit API that this server version ships.
        return inv.getTitle();
    }

    @Override
    public ItemStack setDisabledBackButton(ItemStack item) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        esgui.setBoolean("disabledBackButton", true);
        return this.setESGUICompound(item, esgui);
    }

    @Override
    public boolean isDisabledBackButton(ItemStack item) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        // Absent means the back button is enabled.
        return esgui.hasKey("disabledBackButton") && esgui.getBoolean("disabledBackButton");
    }

    @Override
    public ItemStack addNBTPrices(ItemStack item, String path) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        NBTTagCompound prices = esgui.hasKey("Prices") ? esgui.getCompound("Prices") : new NBTTagCompound();
        // The first dot-separated part of path names the shop file, e.g. "Blocks.items.1" reads
        // "Blocks.items.1.buy" and ".sell" from shop Blocks; both prices are overwritten.
        prices.setDouble("buy", ConfigManager.getShop(path.split("\\.")[0]).getDouble(path + ".buy"));
        prices.setDouble("sell", ConfigManager.getShop(path.split("\\.")[0]).getDouble(path + ".sell"));
        esgui.set("Prices", prices);
        return this.setESGUICompound(item, esgui);
    }

    @Override
    public double getBuyPrice(ItemStack item) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        // A stack without Prices reads as 0.0 for both prices, since getCompound and getDouble
        // fall back to empty values.
        NBTTagCompound prices = esgui.getCompound("Prices");
        return prices.getDouble("buy");
    }

    @Override
    public double getSellPrice(ItemStack item) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        NBTTagCompound prices = esgui.getCompound("Prices");
        return prices.getDouble("sell");
    }

    @Override
    public ItemStack setItemErrorToItem(ItemStack item) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        esgui.setBoolean("ItemError", true);
        return this.setESGUICompound(item, esgui);
    }

    @Override
    public ItemStack getItemInHand(Player player) {
        return player.getItemInHand();
    }

    @Override
    public ItemStack setPotionType(ItemStack item, PotionTypes type) {
        // Unlike the NBT methods, this changes the given item's meta in place and returns the same
        // object; an item whose meta is not PotionMeta makes the cast throw.
        PotionMeta meta = (PotionMeta) item.getItemMeta();

        // The false argument means an existing custom effect of the same type is not overwritten.
        meta.addCustomEffect(new PotionEffect(type.parsePotionEffectType(), type.getDuration(), type.getAmplifier()), false);
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public Optional<PotionTypes> getBasePotion(ItemStack item) {
        PotionMeta meta = (PotionMeta) item.getItemMeta();

        // Only the first custom effect is used; a potion with none gives an empty Optional.
        Iterator iterator = meta.getCustomEffects().iterator();
        if (iterator.hasNext()) {
            PotionEffect effect = (PotionEffect) iterator.next();
            return Optional.of(PotionTypes.matchPotionType(effect));
        }
        return Optional.empty();
    }

    @Override
    public ItemStack setPathToItem(ItemStack item, String path) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        // Stored as a string tag; getPathToItem gives the empty string when it is absent.
        esgui.set("PathToItem", new NBTTagString(path));
        return this.setESGUICompound(item, esgui);
    }

    @Override
    public ItemStack setSpawnerType(ItemStack item, String spawnertype) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.set("SpawnerType", new NBTTagString(spawnertype));
        return this.setESGUICompound(item, esgui);
    }

    @Override
    public ItemStack getSpawnerToGive(EntityType spawnerentity) {
        // The spawner comes from the plugin's createItem helper and is then tagged with the entity
        // type's toString text, the form getSpawnerType hands back.
        ItemStack spawnertogive = EconomyShopGUI.getInstance().createItem.createSpawner(spawnerentity);
        NBTTagCompound esgui = this.getESGUICompound(spawnertogive);
        esgui.set("SpawnerType", new NBTTagString(spawnerentity.toString()));
        return this.setESGUICompound(spawnertogive, esgui);
    }

    @Override
    public String getPathToItem(ItemStack item) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        return esgui.getString("PathToItem");
    }

    @Override
    public Boolean hasItemError(ItemStack item) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        // An item without the flag counts as having no error.
        if (!esgui.hasKey("ItemError")) return false;
        return esgui.getBoolean("ItemError");
    }

    @Override
    public String getSpawnerType(ItemStack item) {
        NBTTagCompound esgui = this.getESGUICompound(item);
        // An empty stored type is treated like a missing one and gives null.
        if (esgui.hasKey("SpawnerType") && !esgui.getString("SpawnerType").isEmpty())
            return esgui.getString("SpawnerType");
        return null;
    }

    @Override
    public boolean isSimilar(ItemStack item1, ItemStack item2, List<String> ignoredNBT) {
        net.minecraft.server.v1_8_R3.ItemStack nmsStack1 = CraftItemStack.asNMSCopy(new ItemStack(item1));
        net.minecraft.server.v1_8_R3.ItemStack nmsStack2 = CraftItemStack.asNMSCopy(new ItemStack(item2));
        // With neither stack tagged there is nothing to strip, so Bukkit's own isSimilar decides.
        if (!nmsStack1.hasTag() && !nmsStack2.hasTag()) {
            return item1.isSimilar(item2);
        } else {
            for (String ignored : ignoredNBT) {
                // An entry with "::" is a path: the loop walks down and removes the last part from
                // its parent, e.g. "display::Lore" removes Lore from display; a missing step
                // yields a detached empty compound, so nothing is removed.
                String[] tags = ignored.split("::");
                NBTTagCompound compound1;
                if (tags.length >= 2) {
                    compound1 = nmsStack1.getTag();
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
                    // An entry without "::" removes that top-level key; the stacks are copies, so
                    // the callers' items keep their tags.
                    compound1 = nmsStack1.getTag();
                    if (compound1 != null) compound1.remove(ignored);

                    NBTTagCompound compound2 = nmsStack2.getTag();
                    if (compound2 != null) compound2.remove(ignored);
                }
            }

            // Skulls must pass the texture and owner check first unless SkullOwner is ignored; a
            // failed check ends the comparison.
            if (item1.getType().equals(Material.SKULL_ITEM) && !ignoredNBT.contains("SkullOwner")) {
                if (!isSimilarSkull(nmsStack1, nmsStack2)) return false;
            }

            // The stripped copies, which may also have lost SkullOwner in isSimilarSkull, are
            // compared by Bukkit's isSimilar.
            return CraftItemStack.asBukkitCopy(nmsStack1).isSimilar(CraftItemStack.asBukkitCopy(nmsStack2));
        }
    }

    private boolean isSimilarSkull(net.minecraft.server.v1_8_R3.ItemStack item1, net.minecraft.server.v1_8_R3.ItemStack item2) {
        // A skull with no tag never matches here, even if the other stack's tag is empty.
        if (!item1.hasTag() || !item2.hasTag()) return false;
        try {
            String value1 = null;
            String value2 = null;

            // Type 10 asks for a list of compounds; when several carry a Value, the last one wins,
            // and a non-empty list with no Value makes the skulls differ.
            NBTTagList list1 = item1.getTag().getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);
            if (list1 != null && !list1.isEmpty()) {
                for (int i = 0; i < list1.size(); ++i) {
                    NBTTagCompound cp = list1.get(i);
                    if (cp.hasKey("Value")) value1 = cp.getString("Value");
                }
                if (value1 == null) return false;
            }

            NBTTagList list2 = item2.getTag().getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);
            if (list2 != null && !list2.isEmpty()) {
                for (int i = 0; i < list2.size(); ++i) {
                    NBTTagCompound cp = list2.get(i);
                    if (cp.hasKey("Value")) value2 = cp.getString("Value");
                }
                if (value2 == null) return false;
            }

            // Neither skull naming an owner counts as the same owner too
            boolean so = !item1.getTag().getCompound("SkullOwner").hasKey("Name") && !item2.getTag().getCompound("SkullOwner").hasKey("Name");
            // When both names are present and equal, SkullOwner is removed from both NMS stacks,
            // which are the copies that isSimilar compares next, so other owner details no longer
            // affect that final check; e.g. both named "Steve" with no textures gives true.
            if (item1.getTag().getCompound("SkullOwner").hasKey("Name") && item2.getTag().getCompound("SkullOwner").hasKey("Name")) {
                if (item1.getTag().getCompound("SkullOwner").getString("Name").equals(item2.getTag().getCompound("SkullOwner").getString("Name"))) {
                    item1.getTag().remove("SkullOwner");
                    item2.getTag().remove("SkullOwner");
                    so = true;
                }
            }
            // Similar when the names matched (or neither skull has one) and neither skull has a
            // texture value, or both have values that are equal either as raw text or by
            // SkullUtil.getTextureURL.
            return (so && value1 == null && value2 == null) || (value1 != null && value2 != null && (value1.equals(value2) || SkullUtil.getTextureURL(value1).equals(SkullUtil.getTextureURL(value2))));
        } catch (NullPointerException e) {
            // Any NullPointerException in the comparison is reported and counts as not similar.
            SendMessage.errorMessage("Error occurred while comparing skulls");
            e.printStackTrace();
            return false;
        }
    }
}
