/*
 * Implements the plugin's version-specific item operations on top of the v1_10_R1 server classes.
 * Most methods copy the Bukkit stack into a server stack, read or edit its NBT tag compound, and
 * turn it back into a new Bukkit stack, so callers must keep the returned item. Plugin data lives
 * in an "ESGUI" sub-compound: getESGUICompound reads it, the caller edits it, and setESGUICompound
 * writes it back whole. Lore is passed around as a raw string list. Callers get it from getNMSLore
 * or emptyList, change it with setItemLore or addItemLore, and store it with applyNMSLore.
 * isSimilar compares items after removing ignored keys, with extra checks for skull owners.
 */
package me.dramerio.economyshopgui.versions.v1_10_R1;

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

import net.minecraft.server.v1_10_R1.MojangsonParseException;
import net.minecraft.server.v1_10_R1.MojangsonParser;
import net.minecraft.server.v1_10_R1.NBTTagCompound;
import net.minecraft.server.v1_10_R1.NBTTagList;
import net.minecraft.server.v1_10_R1.NBTTagString;

import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;

/**
 * Has no fields, so every method works only on its arguments. The only outside state used is the
 * plugin instance in getSpawnerToGive and the shop config in addNBTPrices.
 */
public class v1_10_R1 implements VersionHandler {

    @Override
    public boolean hasData(ItemStack item, String tag) {
        // The item is copied before conversion, so the lookup never touches the caller's stack.
        // Only top-level keys are checked, so a nested entry such as the display Name is not found
        // by its own name.
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            return compound.hasKey(tag);
        }
        return false;
    }

    @Override
    public Object emptyList() {
        // Typed as Object so code outside this version package can hold the list and pass it back
        // to the lore methods here.
        return new NBTTagList();
    }

    @Override
    public String toNBT(String s) {
        // Text passes through unchanged; setDisplayname stores the result as the plain Name
        // string.
        return s;
    }

    @Override
    public ItemStack setDisplayname(ItemStack item, String name) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        // An item with no tag at all gets a new one for the name.
        if (!nmsStack.hasTag()) nmsStack.setTag(new NBTTagCompound());
        NBTTagCompound compound = nmsStack.getTag();
        // display is created only when absent, so existing Lore and other display entries survive
        // the rename.
        if (!compound.hasKey("display")) {
            compound.set("display", new NBTTagCompound());
        }
        compound.getCompound("display").set("Name", new NBTTagString(toNBT(name)));
        // The result is a new stack and the item passed in keeps its old name.
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getNBTDataAsString(ItemStack item, boolean unsafe) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        if (nmsStack.hasTag()) {
            if (!nmsStack.getTag().isEmpty()) {
                NBTTagCompound compound = nmsStack.getTag();
                // When unsafe is false, enchantments, stored enchantments, recipes, fireworks, the
                // plugin's own ESGUI data and the skull owner are dropped from the string.
                if (!unsafe) {
                    compound.remove("Enchantments");
                    compound.remove("StoredEnchantments");
                    compound.remove("Recipes");
                    compound.remove("Fireworks");
                    compound.remove("ESGUI");
                    compound.remove("SkullOwner");
                }
                // A tag that held only removed keys prints as {} and also yields null. For
                // example, a tag holding only ESGUI gives null when unsafe is false.
                return compound.toString().equals("{}") ? null : compound.toString();
            } else return null;
        }
        return null;
    }

    @Override
    public String getLoreAsNBT(ItemStack item) {
        // The line comes back as its text, without quotes, e.g. Gold. Only the first lore line is
        // returned, and the item must already carry display Lore.
        return CraftItemStack.asNMSCopy(new ItemStack(item)).getTag().getCompound("display").getList("Lore", 8).getString(0);
    }

    @Override
    public Object getNMSLore(ItemStack item) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            NBTTagCompound display = compound.hasKey("display") ? compound.getCompound("display") : new NBTTagCompound();
            // Always returns a list of string entries (NBT type 8), empty when the item has no
            // tag, no display or no Lore. Edits to the returned list reach an item only through
            // applyNMSLore.
            return display.hasKey("Lore") ? display.getList("Lore", 8) : new NBTTagList();
        } else return new NBTTagList();
    }

    @Override
    public ItemStack applyNMSLore(ItemStack item, Object lore) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));
        // An item with no tag at all gets no lore and comes back unchanged, unlike setDisplayname,
        // which creates the tag.
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            if (!compound.hasKey("display")) {
                compound.set("display", new NBTTagCompound());
            }
            // lore must be an NBTTagList, such as one from getNMSLore or emptyList; any other
            // object fails the cast.
            compound.getCompound("display").set("Lore", (NBTTagList) lore);
        }
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public void setItemLore(Object lore, String s, int i) {
        ((NBTTagList) lore).a(i, new NBTTagString(s));
    }

    @Override
    public void addItemLore(Object lore, String s, int i) {
        ((NBTTagList) lore).add(new NBTTagString(s));
    }

    @Override
    public void addItemLore(Object lore, String s) {
        ((NBTTagList) lore).add(new NBTTagString(s));
    }

    @Override
    public ItemStack setNBTString(ItemStack item, String key, String value) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        // A key of the form parent::child writes child inside the compound parent, creating parent
        // when absent. For example, "display::Name" with "X" sets display.Name to X. Only the
        // first two segments are used, so "a::b::c" writes b inside a.
        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            c.setString(key.split("::")[1], value);
            compound.set(key.split("::")[0], c);
        } else compound.setString(key, value);

        // Needed when the compound was freshly created, since the stack had no tag to change.
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getNBTString(ItemStack item, String key) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        // Uses the same parent::child form as setNBTString. A missing parent or child gives null,
        // not an empty string.
        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            if (c.hasKey(key.split("::")[1])) {
                return c.getString(key.split("::")[1]);
            }
        } else if (compound.hasKey(key)) {
            return compound.getString(key);
        }

        return null;
    }

    @Override
    public ItemStack setNBTInt(ItemStack item, String key, Integer value) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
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
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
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
        NBTTagCompound esgui = getESGUICompound(comp);
        // getPages reads this value back.
        esgui.setString("Pages", curAllPages);
        return setESGUICompound(comp, esgui);
    }

    @Override
    public String getPages(ItemStack comp) {
        NBTTagCompound esgui = getESGUICompound(comp);
        // Unlike the other ESGUI getters, there is no presence check, so a missing Pages entry is
        // not turned into null here.
        return esgui.getString("Pages");
    }

    @Override
    public ItemStack setESGUINbtString(ItemStack item, String option, String value) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setString(option, value);
        return setESGUICompound(item, esgui);
    }

    @Override
    public String getESGUINbtString(ItemStack item, String option) {
        NBTTagCompound esgui = getESGUICompound(item);
        // Returns null only when the option is absent, so callers can tell an unset option from an
        // empty one.
        if (esgui.hasKey(option))
            return esgui.getString(option);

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
        // Returns null only when absent; a stored 0 comes back as 0.
        if (esgui.hasKey(option))
            return esgui.getInt(option);

        return null;
    }

    @Override
    public ItemStack setIndex(ItemStack item, Integer index) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setInt("Index", index);
        return setESGUICompound(item, esgui);
    }

    @Override
    public Integer getIndex(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // -1 marks an item that has no Index; a stored index is returned as it is.
        if (esgui.hasKey("Index"))
            return esgui.getInt("Index");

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
        if (esgui.hasKey("Action"))
            return esgui.getString("Action");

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
        if (esgui.hasKey("EditOption"))
            return esgui.getString("EditOption");

        return null;
    }

    @Override
    public ItemStack getShopAdminItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // Writes AdminItem=true into ESGUI and returns the marked copy; isShopAdminItem reads this
        // flag.
        esgui.setBoolean("AdminItem", true);
        return setESGUICompound(item, esgui);
    }

    @Override
    public boolean isShopAdminItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        return esgui.getBoolean("AdminItem");
    }

    @Override
    public ItemStack addNBTtag(ItemStack item, String nbtData, boolean shopItem) throws ItemLoadException {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        try {
            // nbtData is Mojangson text such as {Unbreakable:1b}. A parse failure becomes an
            // ItemLoadException that carries the language message.
            NBTTagCompound data = MojangsonParser.parse(nbtData);
            // For shop items the display compound is removed from the parsed data, so the item's
            // current name and lore are not replaced by it.
            if (shopItem) {
                if (data.hasKey("display"))
                    data.remove("display");
            }

            // An item without a tag starts from an empty compound, and setTag then attaches it.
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
        // New commands are appended after any already stored for this command type; they do not
        // replace them.
        NBTTagList list = esgui.hasKey(type.getCompound()) ? esgui.getList(type.getCompound(), 8) : new NBTTagList();
        // One leading slash is dropped, so "/give @p dirt" is stored as "give @p dirt" and "//x"
        // as "/x".
        commands.forEach((c) -> list.add(new NBTTagString(c.startsWith("/") ? c.substring(1) : c)));
        esgui.set(type.getCompound(), list);
        return setESGUICompound(item, esgui);
    }

    @Override
    public boolean hasNBTCommand(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // True when either buy-commands or sell-commands holds at least one entry; buy is checked
        // first.
        if (esgui.hasKey("buy-commands") && !esgui.getList("buy-commands", 8).isEmpty()) {
            return true;
        } else if (esgui.hasKey("sell-commands") && !esgui.getList("sell-commands", 8).isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public List<String> getNBTCommands(ItemStack item, CommandType type) {
        // Reads the string list named by the command type and copies each entry, in stored order,
        // into a plain Java list.
        NBTTagList list = getESGUICompound(item).getList(type.getCompound(), 8);
        List<String> commands = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            commands.add(list.getString(i));
        }
        return commands;
    }

    private NBTTagCompound getESGUICompound(ItemStack item) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // Returns the ESGUI compound from a copy of the item, or a new empty one. Changes to it
        // reach an item only through setESGUICompound.
        return compound.hasKey("ESGUI") ? compound.getCompound("ESGUI") : new NBTTagCompound();
    }

    private ItemStack setESGUICompound(ItemStack item, NBTTagCompound ESGUICompund) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // Replaces the whole ESGUI entry, so callers must start from getESGUICompound or they drop
        // keys already stored. Other top-level keys are kept.
        compound.set("ESGUI", ESGUICompund);
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getTitle(Inventory inv) {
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
        // An item never marked reads as false, because the key is checked before the flag.
        return esgui.hasKey("disabledBackButton") && esgui.getBoolean("disabledBackButton");
    }

    @Override
    public ItemStack addNBTPrices(ItemStack item, String path) {
        NBTTagCompound esgui = getESGUICompound(item);
        NBTTagCompound prices = esgui.hasKey("Prices") ? esgui.getCompound("Prices") : new NBTTagCompound();
        // The first dot-separated segment of path picks the shop config. For example,
        // "blocks.page1.items.5" reads "blocks.page1.items.5.buy" and ".sell" from the blocks
        // shop. Each call overwrites both prices.
        prices.setDouble("buy", ConfigManager.getShop(path.split("\\.")[0]).getDouble(path + ".buy"));
        prices.setDouble("sell", ConfigManager.getShop(path.split("\\.")[0]).getDouble(path + ".sell"));
        esgui.set("Prices", prices);
        return setESGUICompound(item, esgui);
    }

    @Override
    public double getBuyPrice(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        NBTTagCompound prices = esgui.getCompound("Prices");
        // Reads the value stored by addNBTPrices; getSellPrice does the same for the sell price.
        return prices.getDouble("buy");
    }

    @Override
    public double getSellPrice(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        NBTTagCompound prices = esgui.getCompound("Prices");
        return prices.getDouble("sell");
    }

    @Override
    public ItemStack setItemErrorToItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // hasItemError reads this flag and gives false when it is absent.
        esgui.setBoolean("ItemError", true);
        return setESGUICompound(item, esgui);
    }

    @Override
    public ItemStack getItemInHand(Player p) {
        // Uses the main hand only.
        return p.getInventory().getItemInMainHand();
    }

    @Override
    public ItemStack setPotionType(ItemStack item, PotionTypes type) {
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        // A base potion with no effect type, such as water, takes the requested type as its base
        // data. Any other potion keeps its base and gets the type added as a custom effect.
        if (meta.getBasePotionData().getType().getEffectType() == null) {
            meta.setBasePotionData(new PotionData(type.parsePotionType(), type.isExtended(), type.isUpgraded()));
        } else {
            // The custom effect is not ambient, shows particles and is coloured fuchsia. The false
            // argument keeps an existing effect of the same type instead of overwriting it.
            meta.addCustomEffect(new PotionEffect(type.parsePotionEffectType(), type.getDuration(), type.getAmplifier(), false, true, Color.FUCHSIA), false);
        }

        // Unlike the NBT methods, this changes the meta of the passed item itself and returns that
        // same item.
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public Optional<PotionTypes> getBasePotion(ItemStack item) {
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        // Empty when the base has no effect type. Otherwise the base type with its extended and
        // upgraded flags is mapped through PotionTypes.matchPotionDataLegacy, which can itself
        // give empty.
        if (meta.getBasePotionData().getType().getEffectType() != null) {
            PotionData potion = meta.getBasePotionData();
            return PotionTypes.matchPotionDataLegacy(potion.getType(), potion.isExtended(), potion.isUpgraded());
        } else return Optional.empty();
    }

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

    @Override
    public ItemStack getSpawnerToGive(EntityType spawnerentity) {
        // The spawner is built by the plugin's createItem helper and tagged with the entity type's
        // enum name, for example ZOMBIE.
        ItemStack spawnertogive = EconomyShopGUI.getInstance().createItem.createSpawner(spawnerentity);
        NBTTagCompound esgui = getESGUICompound(spawnertogive);
        esgui.set("SpawnerType", new NBTTagString(spawnerentity.toString()));
        return setESGUICompound(spawnertogive, esgui);
    }

    @Override
    public String getPathToItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // No presence check, so an item without PathToItem is not turned into null here.
        return esgui.getString("PathToItem");
    }

    @Override
    public Boolean hasItemError(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (!esgui.hasKey("ItemError"))
            return false;
        return esgui.getBoolean("ItemError");
    }

    @Override
    public String getSpawnerType(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // An empty stored type counts as unset and gives null, the same as a missing key.
        if (esgui.hasKey("SpawnerType") && !esgui.getString("SpawnerType").isEmpty()) {
            return esgui.getString("SpawnerType");
        }
        return null;
    }

    @Override
    public boolean isSimilar(ItemStack item1, ItemStack item2, List<String> ignoredNBT) {
        // Both items are copied, so the key removals below never change the callers' items.
        net.minecraft.server.v1_10_R1.ItemStack nmsStack1 = CraftItemStack.asNMSCopy(new ItemStack(item1));
        net.minecraft.server.v1_10_R1.ItemStack nmsStack2 = CraftItemStack.asNMSCopy(new ItemStack(item2));
        if (!nmsStack1.hasTag() && !nmsStack2.hasTag()) { //Fast check when there is not whatever NBT data
            return item1.isSimilar(item2);
        } else {
            for (String ignored : ignoredNBT) {
                // An entry with :: is a path. The loop walks down every segment but the last and
                // removes the last from the compound it reached. For example, "display::Lore"
                // drops the lore but keeps the name.
                String[] tags = ignored.split("::");
                if (tags.length >= 2) { //Remove the ignored nested key from both items
                    NBTTagCompound compound1 = nmsStack1.getTag();
                    if (compound1 != null) {
                        for (int i = 0; i < tags.length; i++) {
                            compound1 = compound1.getCompound(tags[i]);
                            if (i == tags.length - 2) {
                                compound1.remove(tags[i+1]);
                            }
                        }
                    }
                    NBTTagCompound compound2 = nmsStack2.getTag();
                    if (compound2 != null) {
                        for (int i = 0; i < tags.length; i++) {
                            compound2 = compound2.getCompound(tags[i]);
                            if (i == tags.length - 2) {
                                compound2.remove(tags[i+1]);
                            }
                        }
                    }
                } else { //Remove the ignored top-level key from both items
                    // A plain entry removes that top-level key from both tags.
                    NBTTagCompound compound1 = nmsStack1.getTag();
                    if (compound1 != null)
                        compound1.remove(ignored);
                    NBTTagCompound compound2 = nmsStack2.getTag();
                    if (compound2 != null)
                        compound2.remove(ignored);
                }
            }
            // For skull items the owners must match before anything else is compared, unless
            // SkullOwner is itself ignored.
            if (item1.getType().equals(Material.SKULL_ITEM) && !ignoredNBT.contains("SkullOwner")) { //Check if the owning player matches
                if (!isSimilarSkull(nmsStack1, nmsStack2)) return false;
            }
            // The final comparison is Bukkit's isSimilar on the stripped copies, which ignores
            // stack amount. If the owner names matched, isSimilarSkull has already removed
            // SkullOwner from both copies.
            return CraftItemStack.asBukkitCopy(nmsStack1).isSimilar(CraftItemStack.asBukkitCopy(nmsStack2));
        }
    }

    /**
     * Works on the server copies from isSimilar and returns false unless both have a tag.
     */
    private boolean isSimilarSkull(net.minecraft.server.v1_10_R1.ItemStack item1, net.minecraft.server.v1_10_R1.ItemStack item2) {
        if (item1.hasTag() && item2.hasTag()) {
            try {
                String value1 = null;
                String value2 = null;

                // Texture values come from SkullOwner.Properties.textures, a list of compounds
                // (type 10), and the last entry with a Value wins. A non-empty list where no entry
                // has a Value fails the match at once.
                NBTTagList list1 = item1.getTag().getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);
                if (list1 != null && !list1.isEmpty()) {
                    for (int i = 0; i < list1.size(); i++) {
                        NBTTagCompound cp = list1.get(i);
                        if (cp.hasKey("Value"))
                            value1 = cp.getString("Value");
                    }
                    if (value1 == null) {
                        return false;
                    }
                }

                NBTTagList list2 = item2.getTag().getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);
                // Same reading for the second skull, with the same early false when no entry has a
                // Value.
                if (list2 != null && !list2.isEmpty()) {
                    for (int i = 0; i < list2.size(); i++) {
                        NBTTagCompound cp = list2.get(i);
                        if (cp.hasKey("Value"))
                            value2 = cp.getString("Value");
                    }
                    if (value2 == null) {
                        return false;
                    }
                }

                // Neither skull naming an owner counts as the same owner too
                boolean so = !item1.getTag().getCompound("SkullOwner").hasKey("Name") && !item2.getTag().getCompound("SkullOwner").hasKey("Name");
                // When both names are present and equal, SkullOwner is removed from both copies,
                // so the later isSimilar does not compare the rest of the owner data.
                if (item1.getTag().getCompound("SkullOwner").hasKey("Name")
                        && item2.getTag().getCompound("SkullOwner").hasKey("Name")
                        && item1.getTag().getCompound("SkullOwner").getString("Name").equals(item2.getTag().getCompound("SkullOwner").getString("Name"))) {
                    item1.getTag().remove("SkullOwner");
                    item2.getTag().remove("SkullOwner");
                    so = true; //Same SkullOwner
                }

                // && binds tighter than ||, so this is true in two cases. Either neither skull has
                // a texture Value and the owner names matched (or neither has one), or both have a
                // Value and the Values or their texture URLs are equal. A skull with a texture
                // never matches one without.
                return (so && value1 == null && value2 == null || value1 != null && value2 != null && (value1.equals(value2) || SkullUtil.getTextureURL(value1).equals(SkullUtil.getTextureURL(value2))));
            } catch (NullPointerException e) {
                // Any null reached while reading skull data is logged with its stack trace, and
                // the skulls count as different.
                SendMessage.errorMessage("Error occurred while comparing skulls");
                e.printStackTrace();
                return false;
            }
        } else
            return false;
    }

}
