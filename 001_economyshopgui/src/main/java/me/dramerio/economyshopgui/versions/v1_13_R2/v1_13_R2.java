/*
 * Implements the same item tagging and price formatting for the v1_13_R2 internals. Each NBT
 * method converts the Bukkit item to an NMS stack, reads or edits its compound, and for setters
 * builds a new Bukkit item from the tagged stack. The three keys, ItemError, PathToItem and
 * SpawnerType, link the setters to their matching getters, and items that never went through a
 * setter read back as null or false. FormatAmount takes no part in the tagging.
 */
package me.dramerio.economyshopgui.versions.v1_13_R2;

import java.util.Locale;

import me.dramerio.economyshopgui.VersionHandler;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.methodes.GetSpawnerName;
import me.dramerio.economyshopgui.methodes.SendMessage;
import com.cryptomorin.xseries.XMaterial;

import net.minecraft.server.v1_13_R2.NBTTagCompound;

import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class v1_13_R2 extends VersionHandler {

    @Override
    public ItemStack setItemErrorToItem(ItemStack item) {

        net.minecraft.server.v1_13_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        compound.setString("ItemError", "true");
        nmsStack.setTag(compound);
        // The result is built from the tagged NMS stack, so callers must keep the returned item;
        // the tag is written to the NMS stack, not to the item passed in.
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public ItemStack getItemInHand(Player p){
        return p.getInventory().getItemInMainHand();
    }

    @Override
    public String FormatAmount(Player player, Double amount) {

        String currencysymbol = Lang.CURRENCYSYMBOL.get();
        // For example, a player locale of de_de becomes the tag de-de, which groups with dots and
        // uses a comma for decimals, so 1234.5 prints as 1.234,50.
        Locale locale = Locale.forLanguageTag(player.getLocale().replace('_', '-'));
        String formatted;
        if(amount == Math.floor(amount)){
            formatted = currencysymbol + String.format(locale, "%,.0f", amount);
        } else {
            formatted = currencysymbol + String.format(locale, "%,.2f", amount);
        }
        return formatted;
    }

    @Override
    public ItemStack setPathToItem(ItemStack item, String path) {
        net.minecraft.server.v1_13_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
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
        net.minecraft.server.v1_13_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        // The spawner type is read from the shops config at the item path plus .spawnertype; a
        // path of Blocks.5 reads Blocks.5.spawnertype.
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

        net.minecraft.server.v1_13_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(spawnertogive);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        // Stores the enum constant name, for example ZOMBIE, which is the same form getSpawnerType
        // returns.
        compound.setString("SpawnerType", spawnerentity.toString());
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getPathToItem(ItemStack item) {
        net.minecraft.server.v1_13_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        // An empty stored path counts the same as a missing key and yields null, so callers only
        // get non-empty paths.
        if(compound.hasKey("PathToItem") && !compound.getString("PathToItem").isEmpty()) {
            return compound.getString("PathToItem");
        } else return null;
    }

    @Override
    public Boolean getPathToItemError(ItemStack item) {
        net.minecraft.server.v1_13_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        if(compound.hasKey("ItemError") && !compound.getString("ItemError").isEmpty()) {
            return compound.getString("ItemError").equalsIgnoreCase("true");
        } else return false;
    }

    @Override
    public String getSpawnerType(ItemStack item){
        net.minecraft.server.v1_13_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        if(compound.hasKey("SpawnerType") && !compound.getString("SpawnerType").isEmpty()) {
            return compound.getString("SpawnerType");
        } else return null;
    }
}
