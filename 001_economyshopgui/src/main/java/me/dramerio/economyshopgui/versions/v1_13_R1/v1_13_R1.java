/*
 * Reads and writes custom string tags on the NBT compound of items, through the v1_13_R1 server
 * internals, and formats prices for display. The setters mark an item with an ItemError flag, a
 * shop config path or a spawner entity type. The getters read those same keys back, so a path
 * written by setPathToItem is what getPathToItem later returns. Each NBT method reuses the stack's
 * existing compound when there is one and starts an empty compound otherwise.
 */
package me.dramerio.economyshopgui.versions.v1_13_R1;

import java.util.Locale;

import me.dramerio.economyshopgui.VersionHandler;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.methodes.GetSpawnerName;
import me.dramerio.economyshopgui.methodes.SendMessage;
import com.cryptomorin.xseries.XMaterial;

import net.minecraft.server.v1_13_R1.NBTTagCompound;

import org.bukkit.craftbukkit.v1_13_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

@SuppressWarnings("unused")
public final class v1_13_R1 extends VersionHandler {

    @Override
    public ItemStack setItemErrorToItem(ItemStack item) {

        net.minecraft.server.v1_13_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        // Reusing the existing compound keeps data already on the item, such as its display name;
        // setting a fresh compound would drop it.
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
    public String FormatAmount(Player player, Double amount) {

        String currencysymbol = Lang.CURRENCYSYMBOL.get();
        // Bukkit gives locales with underscores, such as en_us, while forLanguageTag expects
        // hyphens, so en_us becomes en-us.
        Locale locale = Locale.forLanguageTag(player.getLocale().replace('_', '-'));
        String formatted;
        // Whole amounts print with no decimals and others with two, both with locale grouping: in
        // en-us 1234.0 gives 1,234, 1234.5 gives 1,234.50 and 1234.999 rounds to 1,235.00. A null
        // amount throws on unboxing.
        if(amount == Math.floor(amount)){
            formatted = currencysymbol + String.format(locale, "%,.0f", amount);
        } else {
            formatted = currencysymbol + String.format(locale, "%,.2f", amount);
        }
        return formatted;
    }

    @Override
    public ItemStack setPathToItem(ItemStack item, String path) {
        net.minecraft.server.v1_13_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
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

        net.minecraft.server.v1_13_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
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

        // The display name is set through Bukkit meta before this conversion, so it is already in
        // the compound read here and SpawnerType is added next to it.
        net.minecraft.server.v1_13_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(spawnertogive);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        compound.setString("SpawnerType", spawnerentity.toString());
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getPathToItem(ItemStack item) {
        net.minecraft.server.v1_13_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        if(compound.hasKey("PathToItem") && !compound.getString("PathToItem").isEmpty()) {
            return compound.getString("PathToItem");
        } else return null;
    }

    @Override
    public Boolean getPathToItemError(ItemStack item) {
        net.minecraft.server.v1_13_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        // A missing or empty key gives false, and any stored value other than true (ignoring case)
        // also gives false, so the result is never null.
        if(compound.hasKey("ItemError") && !compound.getString("ItemError").isEmpty()) {
            return compound.getString("ItemError").equalsIgnoreCase("true");
        } else return false;
    }

    @Override
    public String getSpawnerType(ItemStack item){
        net.minecraft.server.v1_13_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();

        if(compound.hasKey("SpawnerType") && !compound.getString("SpawnerType").isEmpty()) {
            return compound.getString("SpawnerType");
        } else return null;
    }
}
