/*
 * Gives the plugin's version-neutral item calls a 1.12 implementation by converting Bukkit stacks
 * to the server's NMS item form, editing their NBT tag compounds, and converting back with
 * CraftItemStack.asBukkitCopy. Most shop metadata lives in one nested "ESGUI" compound: each of
 * its getters reads it with getESGUICompound, and each setter changes it and writes it back whole
 * with setESGUICompound. Lore is edited in steps: getNMSLore or emptyList hands out an NBTTagList
 * as a plain Object, setItemLore and addItemLore change it, and applyNMSLore stores it on an item.
 * isSimilar strips ignored tags from converted stacks and runs an extra skull check before
 * Bukkit's own comparison.
 */
package me.dramerio.economyshopgui.versions.v1_12_R1;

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

import net.minecraft.server.v1_12_R1.MojangsonParseException;
import net.minecraft.server.v1_12_R1.MojangsonParser;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagList;
import net.minecraft.server.v1_12_R1.NBTTagString;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;

/**
 * Holds no fields, so calls share no state; everything a later call needs must be stored in the
 * item's tag and read back from the returned stack.
 */
public class v1_12_R1 implements VersionHandler {

    @Override
    public boolean hasData(ItemStack item, String tag) {
        // Only top-level keys are checked; a "parent::key" form is not split here as it is in
        // setNBTString.
        net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));

        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            return compound.hasKey(tag);
        }
        return false;
    }

    @Override
    public Object emptyList() {
        // Returned as Object so code outside the version packages can hold the list and pass it
        // back to setItemLore, addItemLore or applyNMSLore, which cast it to NBTTagList.
        return new NBTTagList();
    }

    @Override
    public String toNBT(String s) {
        // On this version names and lore lines are stored as plain strings, so the text passes
        // through unchanged; setDisplayname relies on this.
        return s;
    }

    @Override
    public ItemStack setDisplayname(ItemStack item, String name) {
        net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));

        // If the item has no tag at all, it gets a new one for the name.
        if (!nmsStack.hasTag()) nmsStack.setTag(new NBTTagCompound());
        NBTTagCompound compound = nmsStack.getTag();
        // An existing display compound is reused, so lore kept in it survives the rename.
        if (!compound.hasKey("display")) compound.set("display", new NBTTagCompound());
        compound.getCompound("display").set("Name", new NBTTagString(this.toNBT(name)));

        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getNBTDataAsString(ItemStack item, boolean unsafe) {
        // When unsafe is false, enchantments, recipes, fireworks, the plugin's own ESGUI data and
        // skull owners are dropped before the tag is turned into text.
        net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);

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

            // A tag left empty by those removals gives null, the same result as an item with no
            // tag at all.
            return compound.toString().equals("{}") ? null : compound.toString();
        }

        return null;
    }

    @Override
    public String getLoreAsNBT(ItemStack item) {
        // Only the first lore line is returned; 8 is the NBT string type used for lore entries.
        return CraftItemStack.asNMSCopy(new ItemStack(item)).getTag().getCompound("display").getList("Lore", 8).getString(0);
    }

    @Override
    public Object getNMSLore(ItemStack item) {
        net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));

        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();
            // Each missing level falls back to a new empty compound or list, so callers always get
            // a list they can add lines to.
            NBTTagCompound display = compound.hasKey("display") ? compound.getCompound("display") : new NBTTagCompound();

            return display.hasKey("Lore") ? display.getList("Lore", 8) : new NBTTagList();
        }
        return new NBTTagList();
    }

    @Override
    public ItemStack applyNMSLore(ItemStack item, Object lore) {
        net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(new ItemStack(item));

        // Lore is only stored on an item that already has a tag; an item with no tag comes back
        // without the lore.
        if (nmsStack.hasTag()) {
            NBTTagCompound compound = nmsStack.getTag();

            if (!compound.hasKey("display")) compound.set("display", new NBTTagCompound());
            // The list is stored as given, so every line set or added to it before this call is
            // included.
            compound.getCompound("display").set("Lore", (NBTTagList) lore);
        }

        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    /**
     * lore must be an NBTTagList, such as one from emptyList or getNMSLore, or the cast throws
     * ClassCastException.
     */
    @Override
    public void setItemLore(Object lore, String s, int i) {
        ((NBTTagList) lore).a(i, new NBTTagString(s));
    }

    /**
     * Appends s at the end of the list, as the two-argument form does.
     */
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
        // A key "parent::child" writes child inside the compound parent and creates parent if
        // absent; for example "ESGUI::Action" with "buy" gives {ESGUI:{Action:"buy"}}. Only the
        // first two parts of the split are used.
        net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            c.setString(key.split("::")[1], value);
            compound.set(key.split("::")[0], c);
        } else {
            compound.setString(key, value);
        }
        // setTag is needed because the compound may be a new one when the item had no tag.
        nmsStack.setTag(compound);

        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getNBTString(ItemStack item, String key) {
        // Uses the same "parent::child" key form as setNBTString; a missing parent or key gives
        // null, and reading never attaches a tag to the item.
        net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            if (c.hasKey(key.split("::")[1])) return c.getString(key.split("::")[1]);
        } else {
            if (compound.hasKey(key)) return compound.getString(key);
        }
        return null;
    }

    @Override
    public ItemStack setNBTInt(ItemStack item, String key, Integer value) {
        // Same key rules as setNBTString, with the value stored as an int.
        net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            c.setInt(key.split("::")[1], value);
            compound.set(key.split("::")[0], c);
        } else {
            compound.setInt(key, value);
        }
        nmsStack.setTag(compound);

        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public Integer getNBTInt(ItemStack item, String key) {
        net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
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
        // Stored under ESGUI.Pages, where getPages reads it back.
        NBTTagCompound esgui = getESGUICompound(comp);

        esgui.setString("Pages", curAllPages);

        return setESGUICompound(comp, esgui);
    }

    @Override
    public String getPages(ItemStack comp) {
        NBTTagCompound esgui = getESGUICompound(comp);
        // Unlike getESGUINbtString there is no hasKey check, so the missing case returns whatever
        // getString gives for an absent key.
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
        // Returns null when the option was never set, so callers can tell an unset option from a
        // stored one.
        NBTTagCompound esgui = getESGUICompound(item);

        if (esgui.hasKey(option)) {
            return esgui.getString(option);
        } else {
            return null;
        }
    }

    @Override
    public ItemStack setESGUINbtInt(ItemStack item, String option, Integer value) {
        NBTTagCompound esgui = getESGUICompound(item);

        esgui.setInt(option, value);

        return setESGUICompound(item, esgui);
    }

    @Override
    public Integer getESGUINbtInt(ItemStack item, String option) {
        // Returns null for an unset option, not a default number.
        NBTTagCompound esgui = getESGUICompound(item);

        if (esgui.hasKey(option)) {
            return esgui.getInt(option);
        } else {
            return null;
        }
    }

    @Override
    public ItemStack setIndex(ItemStack item, Integer index) {
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setInt("Index", index);
        return setESGUICompound(item, esgui);
    }

    @Override
    public Integer getIndex(ItemStack item) {
        // A missing index gives -1 instead of null, so callers get a number they can compare
        // directly.
        NBTTagCompound esgui = getESGUICompound(item);

        if (esgui.hasKey("Index")) {
            return esgui.getInt("Index");
        } else {
            return -1;
        }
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

        if (esgui.hasKey("Action")) {
            return esgui.getString("Action");
        } else {
            return null;
        }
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

        if (esgui.hasKey("EditOption")) {
            return esgui.getString("EditOption");
        } else {
            return null;
        }
    }

    /**
     * Marks the item as an admin item and returns the marked stack; isShopAdminItem reads the same
     * flag.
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

    @Override
    public ItemStack addNBTtag(ItemStack item, String nbtData, boolean shopItem) throws ItemLoadException {
        net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        try {
            // nbtData is Mojangson text such as {Unbreakable:1b}; a parse failure becomes an
            // ItemLoadException carrying the language message.
            NBTTagCompound data = MojangsonParser.parse(nbtData);
            // For shop items the parsed display compound is dropped, so a name and lore set
            // elsewhere are not overwritten.
            if (shopItem) {
                if (data.hasKey("display")) {
                    data.remove("display");
                }
            }

            // Starts from the item's existing tag, so keys already on the item stay unless the
            // parsed data replaces them.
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
        // Commands are appended to any list already stored under the type's key, so repeated calls
        // add up rather than replace.
        NBTTagList list = esgui.hasKey(type.getCompound()) ? esgui.getList(type.getCompound(), 8) : new NBTTagList();

        // A leading slash is stripped: "/give @p dirt" is stored as "give @p dirt".
        commands.forEach(c -> list.add(new NBTTagString(c.startsWith("/") ? c.substring(1) : c)));
        esgui.set(type.getCompound(), list);

        return setESGUICompound(item, esgui);
    }

    @Override
    public boolean hasNBTCommand(ItemStack item) {
        // Only the buy-commands and sell-commands keys are checked; a key holding an empty list
        // counts as having no command.
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey("buy-commands")) {
            if (!esgui.getList("buy-commands", 8).isEmpty()) return true;
        }
        if (esgui.hasKey("sell-commands")) {
            if (!esgui.getList("sell-commands", 8).isEmpty()) return true;
        }
        return false;
    }

    @Override
    public List<String> getNBTCommands(ItemStack item, CommandType type) {
        // Entries come back in stored order, without the slash removed by addNBTCommands.
        NBTTagList list = getESGUICompound(item).getList(type.getCompound(), 8);

        List<String> commands = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            commands.add(list.getString(i));
        }
        return commands;
    }

    /**
     * Works on a converted stack and returns the nested compound; for an item without one, a new
     * compound that is not attached to the item is returned, so changes to it only take effect
     * through setESGUICompound.
     */
    private NBTTagCompound getESGUICompound(ItemStack item) {
        net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        return compound.hasKey("ESGUI") ? compound.getCompound("ESGUI") : new NBTTagCompound();
    }

    /**
     * Replaces any existing ESGUI compound whole, so callers must pass one read from the same item
     * to keep its other keys.
     */
    private ItemStack setESGUICompound(ItemStack item, NBTTagCompound ESGUICompund) {
        net.minecraft.server.v1_12_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        compound.set("ESGUI", ESGUICompund);
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @SuppressWarnings("deprecation")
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
        // The hasKey check makes an item never marked read as false.
        return esgui.hasKey("disabledBackButton") && esgui.getBoolean("disabledBackButton");
    }

    @Override
    public ItemStack addNBTPrices(ItemStack item, String path) {
        NBTTagCompound esgui = getESGUICompound(item);
        NBTTagCompound prices = esgui.hasKey("Prices") ? esgui.getCompound("Prices") : new NBTTagCompound();
        // The first dot-separated part of path names the shop config; for example "ores.items.5"
        // looks up shop "ores" and reads "ores.items.5.buy" and "ores.items.5.sell".
        prices.setDouble("buy", ConfigManager.getShop(path.split("\\.")[0]).getDouble(path + ".buy"));
        prices.setDouble("sell", ConfigManager.getShop(path.split("\\.")[0]).getDouble(path + ".sell"));
        esgui.set("Prices", prices);
        return setESGUICompound(item, esgui);
    }

    @Override
    public double getBuyPrice(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // Reads the prices stored by addNBTPrices; no hasKey check is made before reading.
        NBTTagCompound prices = esgui.getCompound("Prices");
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
        // hasItemError reads this flag back and treats a missing flag as false.
        esgui.setBoolean("ItemError", true);
        return setESGUICompound(item, esgui);
    }

    @Override
    public ItemStack getItemInHand(Player p) {
        return p.getInventory().getItemInMainHand();
    }

    @Override
    public ItemStack setPotionType(ItemStack item, PotionTypes type) {
        // Unlike the NBT setters, this changes the passed item's meta and returns that same item.
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        // A base type with no effect type gets its base potion data replaced; otherwise the type
        // is added as a custom effect on top and the base stays.
        if (meta.getBasePotionData().getType().getEffectType() == null) {
            meta.setBasePotionData(new PotionData(type.parsePotionType(), type.isExtended(), type.isUpgraded()));
        } else {
            // The arguments set ambient off, particles on and the effect type's own colour; the
            // final false keeps any existing effect of that type from being overwritten.
            meta.addCustomEffect(new PotionEffect(type.parsePotionEffectType(), type.getDuration(), type.getAmplifier(), false, true, type.parsePotionEffectType().getColor()), false);
        }
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public Optional<PotionTypes> getBasePotion(ItemStack item) {
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        // Only bases with an effect type are matched against PotionTypes; any other base gives an
        // empty Optional.
        if (meta.getBasePotionData().getType().getEffectType() != null) {
            PotionData potion = meta.getBasePotionData();
            return PotionTypes.matchPotionDataLegacy(potion.getType(), potion.isExtended(), potion.isUpgraded());
        }
        return Optional.empty();
    }

    @Override
    public ItemStack setPathToItem(ItemStack item, String path) {
        NBTTagCompound esgui = getESGUICompound(item);
        // Stored as a string tag, which getPathToItem reads back.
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
        // Builds the spawner through the plugin's item creator, then tags it with the entity
        // type's name so getSpawnerType can read it back.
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

    @Override
    public String getSpawnerType(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);

        // An empty stored string counts as missing and gives null.
        if (esgui.hasKey("SpawnerType") && !esgui.getString("SpawnerType").isEmpty()) {
            return esgui.getString("SpawnerType");
        } else {
            return null;
        }
    }

    @Override
    public boolean isSimilar(ItemStack item1, ItemStack item2, List<String> ignoredNBT) {
        // Each item is wrapped in a new ItemStack before conversion; the tag removals below act on
        // these converted stacks, which are then compared.
        net.minecraft.server.v1_12_R1.ItemStack nmsStack1 = CraftItemStack.asNMSCopy(new ItemStack(item1));
        net.minecraft.server.v1_12_R1.ItemStack nmsStack2 = CraftItemStack.asNMSCopy(new ItemStack(item2));

        // With no tag on either side there is nothing to strip, so Bukkit's isSimilar decides.
        if (!nmsStack1.hasTag() && !nmsStack2.hasTag()) return item1.isSimilar(item2);
        for (String ignored : ignoredNBT) {
            // An entry "a::b::c" walks into compound a, then b, and removes c from b; an entry
            // with no "::" removes that top-level key.
            String[] tags = ignored.split("::");

            if (tags.length >= 2) {
                NBTTagCompound compound1 = nmsStack1.getTag();
                // A side without a tag is left as it is.
                if (compound1 != null) {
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

                continue;
            }

            NBTTagCompound compound1 = nmsStack1.getTag();
            if (compound1 != null) {
                compound1.remove(ignored);
            }

            NBTTagCompound compound2 = nmsStack2.getTag();
            if (compound2 != null) {
                compound2.remove(ignored);
            }
        }

        // Skulls get an extra texture and owner check unless SkullOwner is ignored; that check
        // also removes SkullOwner from both tags when the names match.
        if (item1.getType().equals(Material.SKULL_ITEM) && !ignoredNBT.contains("SkullOwner")) {
            if (!isSimilarSkull(nmsStack1, nmsStack2))
                return false;
        }
        // Converts both stacks back so Bukkit's isSimilar compares type, durability and the
        // remaining meta, ignoring amount.
        return CraftItemStack.asBukkitCopy(nmsStack1).isSimilar(CraftItemStack.asBukkitCopy(nmsStack2));
    }

    /**
     * When several textures entries carry a Value, the last one is used. A non-empty textures list
     * with no Value fails at once. The skulls match when both names are equal (or neither has one)
     * and neither has textures, or when both have textures that are equal directly or by
     * SkullUtil.getTextureURL.
     * If either item has no tag, the result is false.
     */
    private boolean isSimilarSkull(net.minecraft.server.v1_12_R1.ItemStack item1, net.minecraft.server.v1_12_R1.ItemStack item2) {
        if (item1.hasTag() && item2.hasTag()) {
            try {
                String value1 = null;
                String value2 = null;

                // 10 is the NBT compound type; each textures entry is a compound that may hold a
                // Value.
                NBTTagList list1 = item1.getTag().getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);

                if (list1 != null && !list1.isEmpty()) {
                    for (int i = 0; i < list1.size(); ++i) {
                        NBTTagCompound cp = list1.get(i);
                        if (cp.hasKey("Value")) {
                            value1 = cp.getString("Value");
                        }
                    }

                    if (value1 == null) {
                        return false;
                    }
                }

                NBTTagList list2 = item2.getTag().getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);

                if (list2 != null && !list2.isEmpty()) {
                    for (int i = 0; i < list2.size(); ++i) {
                        NBTTagCompound cp = list2.get(i);
                        if (cp.hasKey("Value")) {
                            value2 = cp.getString("Value");
                        }

                    }

                    if (value2 == null) {
                        return false;
                    }
                }

                // Neither skull naming an owner counts as the same owner too
                boolean so = !item1.getTag().getCompound("SkullOwner").hasKey("Name") && !item2.getTag().getCompound("SkullOwner").hasKey("Name");
                // With equal names, SkullOwner is removed from both tags, so the later isSimilar
                // call does not compare the owner compounds again.
                if (item1.getTag().getCompound("SkullOwner").hasKey("Name") && item2.getTag().getCompound("SkullOwner").hasKey("Name")) {
                    if (item1.getTag().getCompound("SkullOwner").getString("Name").equals(item2.getTag().getCompound("SkullOwner").getString("Name"))) {
                        item1.getTag().remove("SkullOwner");
                        item2.getTag().remove("SkullOwner");
                        so = true;
                    }
                }
                // For example, equal names and no textures give true, and two texture values that
                // differ as text but give the same SkullUtil.getTextureURL also give true.
                return (so && value1 == null && value2 == null) || (value1 != null && value2 != null && (value1.equals(value2) || SkullUtil.getTextureURL(value1).equals(SkullUtil.getTextureURL(value2))));
            } catch (NullPointerException e) {
                SendMessage.errorMessage("Error occurred while comparing skulls");
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }
}
