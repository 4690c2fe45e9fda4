/*
 * Implements the shop's item helpers against the 1.8 R3 server internals: it writes and reads
 * custom NBT string keys (PathToItem, SpawnerType, ItemError) on item stacks, builds named spawner
 * items, and formats money for a player. Each writer turns the Bukkit stack into an NMS copy,
 * reuses its tag compound or starts an empty one, sets one key and returns a new Bukkit copy, so
 * callers must keep the returned stack. The readers repeat the conversion and treat a missing or
 * empty key as absent.
 */
package me.dramerio.economyshopgui.versions.v1_8_R3;

import java.util.Locale;

import me.dramerio.economyshopgui.VersionHandler;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.methodes.GetSpawnerName;
import me.dramerio.economyshopgui.methodes.SendMessage;
import com.cryptomorin.xseries.XMaterial;

import net.minecraft.server.v1_8_R3.NBTTagCompound;
import net.minecraft.server.v1_8_R3.NBTTagString;

import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class v1_8_R3 extends VersionHandler {

    /**
     * Writes ItemError as "true", the value getPathToItemError compares against. Reusing an
     * existing tag keeps the item's other keys, such as its name and lore.
     */
    @Override
    public ItemStack setItemErrorToItem(ItemStack item){
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = (nmsStack.hasTag()) ? nmsStack.getTag() : new NBTTagCompound();
        compound.set("ItemError", new NBTTagString("true"));
        nmsStack.setTag(compound);

        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    /**
     * Uses the single-hand getter, since this server version has only one hand.
     */
    @Override
    public ItemStack getItemInHand(Player p){
        return p.getItemInHand();
    }

    @Override
    public String FormatAmount(Player player, Double amount){
        String currencysymbol = Lang.CURRENCYSYMBOL.get();
        // The client locale uses an underscore, as in en_US, while forLanguageTag expects a
        // hyphen, so en_US becomes en-US.
        Locale locale = Locale.forLanguageTag(player.spigot().getLocale().replace('_', '-'));
        String formatted;
        // Whole amounts print with no decimals and the rest with two, grouped by locale. Under
        // en-US, 1234.0 gives the symbol plus 1,234 and 1234.5 gives 1,234.50. Under de-DE, 1234.5
        // gives 1.234,50.
        if (amount == Math.floor(amount)) {
            formatted = currencysymbol + String.format(locale, "%,.0f", amount);
        } else {
            formatted = currencysymbol + String.format(locale, "%,.2f", amount);
        }
        return formatted;
    }

    @Override
    public ItemStack setPathToItem(ItemStack item, String path){
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        // A NullPointerException while building the tag is logged with the item-material-null
        // debug message, and null is returned in place of an item.
        try {
            NBTTagCompound compound = (nmsStack.hasTag()) ? nmsStack.getTag() : new NBTTagCompound();
            compound.set("PathToItem", new NBTTagString(path));
            nmsStack.setTag(compound);
        }catch (NullPointerException NPE){
            SendMessage.LogDebugMessage(Lang.ITEM_MATERIAL_NULL.get());
            return null;
        }

        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public ItemStack setSpawnerType(ItemStack item, String path){
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = (nmsStack.hasTag()) ? nmsStack.getTag() : new NBTTagCompound();

        // For a path X, the value is read from the shops config key X.spawnertype.
        compound.set("SpawnerType", new NBTTagString(Shops.getshops().getString(path + ".spawnertype")));

        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }
    @Override
    public ItemStack getSpawnerToGive(EntityType spawnerentity){
        // The display name is set before the NMS copy, so the copy's tag already holds it and
        // SpawnerType is added next to it.
        ItemStack spawnertogive = new ItemStack(XMaterial.SPAWNER.parseMaterial());
        ItemMeta spawnerm = spawnertogive.getItemMeta();
        spawnerm.setDisplayName(GetSpawnerName.getname(spawnerentity.toString()));
        spawnertogive.setItemMeta(spawnerm);

        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(spawnertogive);
        NBTTagCompound compound = (nmsStack.hasTag()) ? nmsStack.getTag() : new NBTTagCompound();

        compound.set("SpawnerType", new NBTTagString(spawnerentity.toString()));

        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getPathToItem(ItemStack item){
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = (nmsStack.hasTag()) ? nmsStack.getTag() : new NBTTagCompound();
        // An item with no tag gets an empty compound, so it returns null, the same as an empty
        // PathToItem value.
        if (compound.hasKey("PathToItem") && !compound.getString("PathToItem").isEmpty()) {
            return compound.getString("PathToItem");
        } else return null;
    }

    @Override
    public Boolean getPathToItemError(ItemStack item){
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = (nmsStack.hasTag()) ? nmsStack.getTag() : new NBTTagCompound();
        // Only the value true, in any letter case, counts as an error. A missing or empty key
        // gives false.
        if (compound.hasKey("ItemError") && !compound.getString("ItemError").isEmpty()){
            return compound.getString("ItemError").equalsIgnoreCase("true");
        }else {
            return false;
        }
    }

    @Override
    public String getSpawnerType(ItemStack item){
        net.minecraft.server.v1_8_R3.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = (nmsStack.hasTag()) ? nmsStack.getTag() : new NBTTagCompound();
        // Reads the key written by setSpawnerType and getSpawnerToGive. It returns null when the
        // tag or the key is missing, or the value is empty.
        if (compound.hasKey("SpawnerType") && !compound.getString("SpawnerType").isEmpty()){
            return compound.getString("SpawnerType");
        }else {
            return null;
        }
    }

}
