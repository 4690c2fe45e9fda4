/*
 * Reads and writes item NBT data for the 1_8_R1 server internals, behind the plugin's
 * VersionHandler interface. Most methods turn a Bukkit ItemStack into an NMS stack with
 * CraftItemStack.asNMSCopy, edit its tag compound, and build a new Bukkit stack with asBukkitCopy,
 * so callers must keep the returned stack. The plugin's own data lives in an "ESGUI" sub-compound:
 * getESGUICompound reads it and setESGUICompound writes it back, so each ESGUI setter is a read,
 * change and write of that pair. Keys written "parent::child" address a key one level inside a
 * named compound. isSimilar removes the ignored tags from copies of both stacks, runs a skull
 * check, and then compares what is left.
 */
package me.dramerio.economyshopgui.versions.v1_8_R1;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.VersionHandler;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.util.CommandType;
import me.dramerio.economyshopgui.util.PotionTypes;
import me.dramerio.economyshopgui.util.SkullUtil;

import net.minecraft.server.v1_8_R1.MojangsonParser;
import net.minecraft.server.v1_8_R1.NBTTagCompound;
import net.minecraft.server.v1_8_R1.NBTTagList;
import net.minecraft.server.v1_8_R1.NBTTagString;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;

public class v1_8_R1 implements VersionHandler {

    @Override
    public boolean hasData(ItemStack item, String tag) {
        // Only top-level keys are checked, so a tag holding "ESGUI" gives true for "ESGUI" but not
        // for a key inside it; an item with no tag gives false.
        net.minecraft.server.v1_8_R1.ItemStack stack = CraftItemStack.asNMSCopy(new ItemStack(item));
        if (stack.hasTag()) {
            NBTTagCompound compound = stack.getTag();
            return compound.hasKey(tag);
        }
        return false;
    }

    @Override
    public Object emptyList() {
        // Typed as Object so callers can build a lore list with addItemLore and pass it to
        // applyNMSLore without referring to NMS types.
        return new NBTTagList();
    }


    @Override
    public String toNBT(String s) {
        // On this version the text is stored as given, so setDisplayname writes the name string
        // unchanged.
        return s;
    }

    @Override
    public ItemStack setDisplayname(ItemStack item, String name) {
        // The display compound is created when missing, so this works on an item with no tag or
        // with a tag but no display.
        net.minecraft.server.v1_8_R1.ItemStack stack = CraftItemStack.asNMSCopy(new ItemStack(item));
        // A stack without a tag gets a new one for the name.
        if (!stack.hasTag()) stack.setTag(new NBTTagCompound());
        NBTTagCompound compound = stack.getTag();
        if (!compound.hasKey("display"))
            compound.set("display", new NBTTagCompound());
        compound.getCompound("display")
                .set("Name", new NBTTagString(toNBT(name)));
        return CraftItemStack.asBukkitCopy(stack);
    }

    @Override
    public String getNBTDataAsString(ItemStack item, boolean unsafe) {
        // The removals below act on the NMS copy, not on the caller's item.
        net.minecraft.server.v1_8_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);
        if (stack.hasTag() && !stack.getTag().isEmpty()) {
            NBTTagCompound compound = stack.getTag();
            // With unsafe false, enchantments, recipes, fireworks, skull owner and the plugin's
            // own ESGUI data are left out of the string.
            if (!unsafe) {
                compound.remove("Enchantments");
                compound.remove("StoredEnchantments");
                compound.remove("Recipes");
                compound.remove("Fireworks");
                compound.remove("ESGUI");
                compound.remove("SkullOwner");
            }
            // When the removals empty the tag it prints as "{}" and null is returned, so an item
            // whose tag holds only ESGUI gives null, the same as an item with no tag.
            return compound.toString().equals("{}") ? null : compound.toString();
        }
        return null;
    }

    @Override
    public String getLoreAsNBT(ItemStack item) {
        // Precondition: the item has a tag with display.Lore holding at least one entry. Only the
        // first lore line is read, and list type 8 is the NBT string type. The line comes back
        // as its text, without quotes.
        return CraftItemStack.asNMSCopy(new ItemStack(item)).getTag()
                .getCompound("display").getList("Lore", 8).getString(0);
    }

    @Override
    public Object getNMSLore(ItemStack item) {
        // Returns the string list (type 8) at display.Lore, or a new empty list; callers edit it
        // with setItemLore or addItemLore and attach it with applyNMSLore.
        net.minecraft.server.v1_8_R1.ItemStack stack = CraftItemStack.asNMSCopy(new ItemStack(item));
        if (stack.hasTag()) {
            NBTTagCompound compound = stack.getTag();
            NBTTagCompound display = compound.hasKey("display") ? compound.getCompound("display") : new NBTTagCompound();
            return display.hasKey("Lore") ? display.getList("Lore", 8) : new NBTTagList();
        }
        return new NBTTagList();
    }

    @Override
    public ItemStack applyNMSLore(ItemStack item, Object lore) {
        net.minecraft.server.v1_8_R1.ItemStack stack = CraftItemStack.asNMSCopy(new ItemStack(item));
        // Lore is only written when the stack already has a tag; an item with no tag comes back
        // without the lore.
        if (stack.hasTag()) {
            NBTTagCompound compound = stack.getTag();
            if (!compound.hasKey("display"))
                compound.set("display", new NBTTagCompound());
            compound.getCompound("display")
                    .set("Lore", (NBTTagList) lore);
        }
        return CraftItemStack.asBukkitCopy(stack);
    }

    @Override
    public void setItemLore(Object lore, String value, int index) {
        ((NBTTagList) lore).a(index, new NBTTagString(value));
    }

    @Override
    public void addItemLore(Object lore, String value, int index) {
        ((NBTTagList) lore).add(new NBTTagString(value));
    }

    @Override
    public void addItemLore(Object lore, String value) {
        ((NBTTagList) lore).add(new NBTTagString(value));
    }

    @Override
    public ItemStack setNBTString(ItemStack item, String key, String value) {
        net.minecraft.server.v1_8_R1.ItemStack nmsstack = CraftItemStack.asNMSCopy(item);
        // A missing tag gets a new root compound, which setTag attaches before the copy is made.
        NBTTagCompound compound = nmsstack.hasTag() ? nmsstack.getTag() : new NBTTagCompound();
        if (key.contains("::")) {
            // Example: key "display::Name" finds or creates the display compound and sets Name
            // inside it.
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            c.setString(key.split("::")[1], value);
            // The parent is set again because a newly created compound is not linked to the root
            // until it is stored.
            compound.set(key.split("::")[0], c);
        } else
            compound.setString(key, value);
        nmsstack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsstack);
    }

    @Override
    public String getNBTString(ItemStack item, String key) {
        net.minecraft.server.v1_8_R1.ItemStack nmsstack = CraftItemStack.asNMSCopy(item);
        // Same key rules as setNBTString; a missing key or parent returns null, and an item with
        // no tag reads from an empty compound, so it also returns null.
        NBTTagCompound compound = nmsstack.hasTag() ? nmsstack.getTag() : new NBTTagCompound();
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
        net.minecraft.server.v1_8_R1.ItemStack nmsstack = CraftItemStack.asNMSCopy(item);
        // Same steps as setNBTString, but stores an int.
        NBTTagCompound compound = nmsstack.hasTag() ? nmsstack.getTag() : new NBTTagCompound();
        if (key.contains("::")) {
            NBTTagCompound c = compound.hasKey(key.split("::")[0]) ? compound.getCompound(key.split("::")[0]) : new NBTTagCompound();
            c.setInt(key.split("::")[1], value);
            compound.set(key.split("::")[0], c);
        } else
            compound.setInt(key, value);
        nmsstack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsstack);
    }

    @Override
    public Integer getNBTInt(ItemStack item, String key) {
        net.minecraft.server.v1_8_R1.ItemStack nmsstack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsstack.hasTag() ? nmsstack.getTag() : new NBTTagCompound();
        // As in setNBTInt, "parent::key" reads the key inside the parent compound; a missing key
        // gives null.
        if (key.contains("::")) {
            // No hasKey check on the parent here; a missing parent yields an empty compound, whose
            // hasKey then fails and null is returned.
            NBTTagCompound c = compound.getCompound(key.split("::")[0]);
            if (c.hasKey(key.split("::")[1])) return c.getInt(key.split("::")[1]);
        } else if (compound.hasKey(key)) return compound.getInt(key);
        return null;
    }

    @Override
    public ItemStack setPages(ItemStack comp, String curAllPages) {
        // Stores the page string under Pages in ESGUI; the original item is not changed.
        NBTTagCompound esgui = getESGUICompound(comp);
        esgui.setString("Pages", curAllPages);

        return setESGUICompound(comp, esgui);
    }

    @Override
    public String getPages(ItemStack comp) {
        NBTTagCompound esgui = getESGUICompound(comp);
        // Unlike getESGUINbtString there is no hasKey check, so a missing value gives getString's
        // value for an absent key, not null.
        return esgui.getString("Pages");
    }

    @Override
    public ItemStack setESGUINbtString(ItemStack item, String option, String value) {
        // Writes any string option into ESGUI; the read-modify-write keeps the other ESGUI keys.
        NBTTagCompound esgui = getESGUICompound(item);
        esgui.setString(option, value);
        return setESGUICompound(item, esgui);
    }

    @Override
    public String getESGUINbtString(ItemStack item, String option) {
        NBTTagCompound esgui = getESGUICompound(item);
        // Returns null when the option was never set.
        if (esgui.hasKey(option)) return esgui.getString(option);
        return null;
    }

    @Override
    public ItemStack setESGUINbtInt(ItemStack item, String option, Integer value) {
        NBTTagCompound esgui = getESGUICompound(item);
        // Int variant of setESGUINbtString.
        esgui.setInt(option, value);
        return setESGUICompound(item, esgui);
    }

    @Override
    public Integer getESGUINbtInt(ItemStack item, String option) {
        NBTTagCompound esgui = getESGUICompound(item);
        // Returns null, not 0, when the option is absent.
        if (esgui.hasKey(option)) return esgui.getInt(option);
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
        // -1 marks an unset index, so a stored index of 0 is still told apart from no index.
        if (esgui.hasKey("Index")) return esgui.getInt("Index");
        return -1;
    }

    @Override
    public ItemStack setAction(ItemStack item, String action) {
        NBTTagCompound esgui = getESGUICompound(item);
        // The action string is kept under "Action" and read back by getAction.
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
        // Read back by getEditOption, which returns null when absent.
        esgui.setString("EditOption", option);
        return setESGUICompound(item, esgui);
    }

    @Override
    public String getEditOption(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        if (esgui.hasKey("EditOption")) return esgui.getString("EditOption");
        return null;
    }

    @Override
    public ItemStack getShopAdminItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // This marks the item: it sets AdminItem to true on a copy and returns that copy.
        esgui.setBoolean("AdminItem", true);
        return setESGUICompound(item, esgui);
    }

    @Override
    public boolean isShopAdminItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // An absent AdminItem reads as false.
        return esgui.getBoolean("AdminItem");
    }

    @Override
    public ItemStack addNBTtag(ItemStack item, String nbtData, boolean shopItem) {
        net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        // The string is parsed as Mojangson; for a shop item its display part is dropped, so the
        // item's existing name and lore stay as they are.
        NBTTagCompound data = MojangsonParser.parse(nbtData);
        if (shopItem && data.hasKey("display")) data.remove("display");
        NBTTagCompound comound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // The parsed data is handed to the item's root compound (created when missing) before it
        // is attached with setTag.
        comound.a(data);
        nmsStack.setTag(comound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public ItemStack addNBTCommands(ItemStack item, List<String> commands, CommandType type) {
        NBTTagCompound esgui = getESGUICompound(item);
        // New commands are appended to any list already stored under this type's key, so calling
        // twice with the same command stores it twice.
        NBTTagList list = esgui.hasKey(type.getCompound()) ? esgui.getList(type.getCompound(), 8) : new NBTTagList();
        // One leading slash is stripped: "/give" is stored as "give", and "//x" as "/x".
        commands.forEach(c -> list.add(new NBTTagString(c.startsWith("/") ? c.substring(1) : c)));

        esgui.set(type.getCompound(), list);
        return setESGUICompound(item, esgui);
    }

    @Override
    public boolean hasNBTCommand(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // True when either the buy-commands or the sell-commands list has an entry.
        if (esgui.hasKey("buy-commands") && !esgui.getList("buy-commands", 8).isEmpty()) return true;
        return esgui.hasKey("sell-commands") && !esgui.getList("sell-commands", 8).isEmpty();
    }

    @Override
    public List<String> getNBTCommands(ItemStack item, CommandType type) {
        // When nothing is stored, getList gives an empty list, so the result is an empty
        // ArrayList, not null.
        NBTTagList list = getESGUICompound(item).getList(type.getCompound(), 8);
        List<String> commands = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            commands.add(list.getString(i));
        }
        return commands;
    }

    private NBTTagCompound getESGUICompound(ItemStack item) {
        // The returned compound belongs to a fresh copy, so changes to it reach no item until
        // setESGUICompound writes them.
        net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // An item without ESGUI gets a new empty compound, so the getters here need no null
        // checks.
        return compound.hasKey("ESGUI") ? compound.getCompound("ESGUI") : new NBTTagCompound();
    }

    private ItemStack setESGUICompound(ItemStack item, NBTTagCompound ESGUICompund) {
        // The whole ESGUI key is replaced, so the compound passed in must come from
        // getESGUICompound on the same item or the other ESGUI keys are lost.
        net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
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
        // Read back by isDisabledBackButton, where an absent key counts as false.
        esgui.setBoolean("disabledBackButton", true);
        return setESGUICompound(item, esgui);
    }

    @Override
    public boolean isDisabledBackButton(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        return esgui.hasKey("disabledBackButton") && esgui.getBoolean("disabledBackButton");
    }

    @Override
    public ItemStack addNBTPrices(ItemStack item, String path) {
        NBTTagCompound esgui = getESGUICompound(item);
        // The first dot segment of the path picks the shop file: "ores.items.3" reads
        // "ores.items.3.buy" and "ores.items.3.sell" from shop "ores".
        NBTTagCompound prices = esgui.hasKey("Prices") ? esgui.getCompound("Prices") : new NBTTagCompound();
        prices.setDouble("buy", ConfigManager.getShop(path.split("\\.")[0]).getDouble(path + ".buy"));
        prices.setDouble("sell", ConfigManager.getShop(path.split("\\.")[0]).getDouble(path + ".sell"));
        // Existing Prices entries are kept, and buy and sell are overwritten.
        esgui.set("Prices", prices);
        return setESGUICompound(item, esgui);
    }

    @Override
    public double getBuyPrice(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // An item without Prices reads an empty compound, so the price comes back as 0.0.
        NBTTagCompound prices = esgui.getCompound("Prices");
        return prices.getDouble("buy");
    }

    @Override
    public double getSellPrice(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // Same as getBuyPrice, for the sell price.
        NBTTagCompound prices = esgui.getCompound("Prices");
        return prices.getDouble("sell");
    }

    @Override
    public ItemStack setItemErrorToItem(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // hasItemError reads this flag.
        esgui.setBoolean("ItemError", true);
        return setESGUICompound(item, esgui);
    }

    @Override
    public ItemStack getItemInHand(Player p) {
        return p.getItemInHand();
    }

    @Override
    public ItemStack setPathToItem(ItemStack item, String path) {
        NBTTagCompound esgui = getESGUICompound(item);
        // Stored as a string tag and read back by getPathToItem.
        esgui.set("PathToItem", new NBTTagString(path));
        return setESGUICompound(item, esgui);
    }

    @Override
    public ItemStack setSpawnerType(ItemStack item, String spawnertype){
        NBTTagCompound esgui = getESGUICompound(item);
        // Read back by getSpawnerType.
        esgui.set("SpawnerType", new NBTTagString(spawnertype));
        return setESGUICompound(item, esgui);
    }

    @Override
    public ItemStack setPotionType(ItemStack item, PotionTypes type) {
        // Unlike the NBT methods, this changes the given item's meta in place and returns the same
        // instance; the cast fails unless the item has potion meta. The false flag keeps an
        // existing effect of the same type.
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        meta.addCustomEffect(new PotionEffect(type.parsePotionEffectType(), type.getDuration(), type.getAmplifier()), false);
        item.setItemMeta(meta);
        return item;
    }

    @Override
    public Optional<PotionTypes> getBasePotion(ItemStack item) {
        PotionMeta meta = (PotionMeta) item.getItemMeta();
        // The loop returns on its first pass, so only the first custom effect is matched; no
        // effects gives an empty Optional.
        for (Iterator iterator = meta.getCustomEffects().iterator(); iterator.hasNext(); ) {
            PotionEffect effect = (PotionEffect) iterator.next();
            return Optional.of(PotionTypes.matchPotionType(effect));
        }
        return Optional.empty();
    }

    @Override
    public ItemStack getSpawnerToGive(EntityType spawnerentity){
        // The spawner is tagged with the enum name, e.g. EntityType.ZOMBIE gives "ZOMBIE", which
        // getSpawnerType returns.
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
        // An item without the flag gives false, not null.
        if (!esgui.hasKey("ItemError")) return false;
        return esgui.getBoolean("ItemError");
    }

    @Override
    public String getSpawnerType(ItemStack item) {
        NBTTagCompound esgui = getESGUICompound(item);
        // Both a missing and an empty SpawnerType give null.
        if (esgui.hasKey("SpawnerType") && !esgui.getString("SpawnerType").isEmpty()) return esgui.getString("SpawnerType");
        return null;
    }

    @Override
    public boolean isSimilar(ItemStack item1, ItemStack item2, List<String> ignoredNBT) {
        // Both stacks are copied, so removing ignored tags below does not touch the caller's
        // items.
        net.minecraft.server.v1_8_R1.ItemStack nmsStack1 = CraftItemStack.asNMSCopy(new ItemStack(item1));
        net.minecraft.server.v1_8_R1.ItemStack nmsStack2 = CraftItemStack.asNMSCopy(new ItemStack(item2));
        // When neither stack has a tag, Bukkit's comparison is used directly and the ignore list
        // plays no part.
        if (!nmsStack1.hasTag() && !nmsStack2.hasTag()) return item1.isSimilar(item2);
        for (String ignored : ignoredNBT) {
            // "display::Lore" splits into display and Lore: at i = 0 (length - 2) the walk enters
            // display and removes Lore from it; with "a::b::c" it enters a, then b, and removes c.
            String[] tags = ignored.split("::");
            if (tags.length >= 2) {
                NBTTagCompound compound1 = nmsStack1.getTag();
                if (compound1 != null) {
                    for (int i = 0; i < tags.length; i++) {
                        // getCompound returns the nested compound of the live tag, so a removal
                        // changes the copied stack; if a step is missing, the removal lands on a
                        // detached empty compound and changes nothing.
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
                // A key without "::" is removed from the top level of each tag that exists.
                NBTTagCompound compound1 = nmsStack1.getTag();
                if (compound1 != null) compound1.remove(ignored);
                NBTTagCompound compound2 = nmsStack2.getTag();
                if (compound2 != null) compound2.remove(ignored);
            }
        }
        // Skulls also need matching owners or textures unless SkullOwner is in the ignore list.
        if (item1.getType().equals(Material.SKULL_ITEM) && !ignoredNBT.contains("SkullOwner")) {
            if(!isSimilarSkull(nmsStack1, nmsStack2)) return false;
        }

        // The final comparison uses the copies, with ignored tags removed and, after a name match
        // in isSimilarSkull, without SkullOwner.
        return CraftItemStack.asBukkitCopy(nmsStack1).isSimilar(CraftItemStack.asBukkitCopy(nmsStack2));
    }

    /**
     * Returns true in two cases: the owner names match (or neither skull has one) and neither skull
     * has a texture value, or both have texture values that are equal or give the same URL from
     * SkullUtil.getTextureURL.
     * If either stack has no tag, the result is false.
     */
    private boolean isSimilarSkull(net.minecraft.server.v1_8_R1.ItemStack item1, net.minecraft.server.v1_8_R1.ItemStack item2) {
        if (item1.hasTag() && item2.hasTag()) {
            try {
                String value1 = null;
                String value2 = null;
                // The textures list holds compounds (type 10); when more than one entry has a
                // Value, the last one wins.
                NBTTagList list1 = item1.getTag()
                        .getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);
                if (list1 != null && !list1.isEmpty()) {
                    for (int i = 0; i < list1.size(); ++i) {
                        NBTTagCompound cp = list1.get(i);
                        if (cp.hasKey("Value")) {
                            value1 = cp.getString("Value");
                        }
                    }
                    // A non-empty textures list with no Value entry makes the skulls count as
                    // different.
                    if (value1 == null) {
                        return false;
                    }
                }
                NBTTagList list2 = item2.getTag()
                        .getCompound("SkullOwner").getCompound("Properties").getList("textures", 10);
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
                // On a name match SkullOwner is removed from both tags, so the final isSimilar
                // compares the stacks without it. When the names differ, SkullOwner stays and is
                // still part of that comparison.
                // Neither skull naming an owner counts as the same owner too
                boolean so = !item1.getTag().getCompound("SkullOwner").hasKey("Name") && !item2.getTag().getCompound("SkullOwner").hasKey("Name");
                if (item1.getTag().getCompound("SkullOwner").hasKey("Name") && item2.getTag()
                        .getCompound("SkullOwner").hasKey("Name")
                        && item1.getTag().getCompound("SkullOwner")
                        .getString("Name")
                        .equals(item2.getTag().getCompound("SkullOwner").getString("Name"))) {
                    item1.getTag().remove("SkullOwner");
                    item2.getTag().remove("SkullOwner");
                    so = true;
                }
                // Example: two skulls named "Steve" with no textures give true; two skulls whose
                // texture strings differ but give the same URL from SkullUtil.getTextureURL also
                // give true.
                return (so && value1 == null && value2 == null)
                        || (value1 != null && value2 != null && (value1.equals(value2)
                        || SkullUtil.getTextureURL(value1)
                        .equals(SkullUtil.getTextureURL(value2))));
            } catch (NullPointerException e) {
                // A null anywhere in the lookups is logged and the skulls count as different.
                SendMessage.errorMessage("Error occurred while comparing skulls");
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
