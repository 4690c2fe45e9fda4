/*
 * Implements the same item tagging and price formatting for the v1_14_R1 internals, the only
 * change being that getSpawnerToGive stores its key through an NBTTagString. Setters return a
 * newly built Bukkit item carrying the added key and keep the compound's other entries. Getters
 * fall back to an empty compound for untagged items, so they return null or false instead of
 * failing.
 */
package me.dramerio.economyshopgui.versions.v1_14_R1;

import java.util.Locale;

import me.dramerio.economyshopgui.VersionHandler;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.methodes.GetSpawnerName;
import me.dramerio.economyshopgui.methodes.SendMessage;
import com.cryptomorin.xseries.XMaterial;

import net.minecraft.server.v1_14_R1.NBTTagCompound;
import net.minecraft.server.v1_14_R1.NBTTagString;

import org.bukkit.craftbukkit.v1_14_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class v1_14_R1 extends VersionHandler {

    @Override
    public ItemStack setItemErrorToItem(ItemStack item) {

        net.minecraft.server.v1_14_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        compound.setString("ItemError", "true");
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public ItemStack getItemInHand(Player p){
        return p.getInventory().getItemInMainHand();
    }

    @Override
    public String FormatAmount(Player player, Double amount){
        String currencysymbol = Lang.CURRENCYSYMBOL.get();
        Locale locale = Locale.forLanguageTag(player.getLocale().replace('_', '-'));
        String formatted;
        // Math.floor equals the amount only for whole values: 50.0 prints as 50, and 49.99 prints
        // as 49.99 with two decimals.
        if(amount == Math.floor(amount)){
            formatted = currencysymbol + String.format(locale, "%,.0f", amount);
        } else {
            formatted = currencysymbol + String.format(locale, "%,.2f", amount);
        }
        return formatted;
    }

    @Override
    public ItemStack setPathToItem(ItemStack item, String path){
        net.minecraft.server.v1_14_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        try {
            NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
            compound.setString("PathToItem", path);
            nmsStack.setTag(compound);
        } catch (NullPointerException NPE){
            SendMessage.LogDebugMessage(Lang.ITEM_MATERIAL_NULL.get());
            return null;
        }

        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public ItemStack setSpawnerType(ItemStack item, String path) {
        net.minecraft.server.v1_14_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        // The path is joined with .spawnertype to find the type in the shops config, so the config
        // entry must sit directly under the item's path.
        compound.setString("SpawnerType", Shops.getshops().getString(path+".spawnertype"));
        nmsStack.setTag(compound);

        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public ItemStack getSpawnerToGive(EntityType spawnerentity){
        ItemStack spawnertogive = new ItemStack(XMaterial.SPAWNER.parseMaterial());
        ItemMeta spawnerm = spawnertogive.getItemMeta();
        spawnerm.setDisplayName(GetSpawnerName.getname(spawnerentity.toString()));
        spawnertogive.setItemMeta(spawnerm);

        net.minecraft.server.v1_14_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(spawnertogive);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        // Puts the entity name in as an explicit string tag under SpawnerType, the key
        // getSpawnerType reads back.
        compound.set("SpawnerType", new NBTTagString(spawnerentity.toString()));
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getPathToItem(ItemStack item) {
        net.minecraft.server.v1_14_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        if(compound.hasKey("PathToItem") && !compound.getString("PathToItem").isEmpty()) {
            return compound.getString("PathToItem");
        } else return null;
    }

    @Override
    public Boolean getPathToItemError(ItemStack item) {
        net.minecraft.server.v1_14_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        if(compound.hasKey("ItemError") && !compound.getString("ItemError").isEmpty()) {
            // The flag is true only for a stored value equal to true, ignoring case, so TRUE also
            // counts.
            return compound.getString("ItemError").equalsIgnoreCase("true");
        } else return false;
    }

    @Override
    public String getSpawnerType(ItemStack item){
        net.minecraft.server.v1_14_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        if(compound.hasKey("SpawnerType") && !compound.getString("SpawnerType").isEmpty()) {
            // Returns the stored entity name, for example ZOMBIE; an empty value is treated as
            // unset and gives null.
            return compound.getString("SpawnerType");
        } else return null;
    }
}
