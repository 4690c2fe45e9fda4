/*
 * Marks and reads Bukkit item stacks through their server-side NBT tag compound, and formats
 * currency amounts for a player. Each tagging method copies the stack into the server's native
 * item and puts a string entry under "ItemError", "PathToItem" or "SpawnerType" in its compound.
 * It then copies back with asBukkitCopy, so callers must keep the returned stack. The getters
 * repeat the copy and read those keys back, giving null or false when an entry is missing or
 * empty.
 */
package me.dramerio.economyshopgui.versions.v1_10_R1;

import java.util.Locale;

import me.dramerio.economyshopgui.VersionHandler;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.methodes.GetSpawnerName;
import me.dramerio.economyshopgui.methodes.SendMessage;
import com.cryptomorin.xseries.XMaterial;

import net.minecraft.server.v1_10_R1.NBTTagCompound;
import net.minecraft.server.v1_10_R1.NBTTagString;

import org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class v1_10_R1 extends VersionHandler {

    @Override
    public ItemStack setItemErrorToItem(ItemStack item) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        // Reusing the existing compound keeps any entries already on the item; an untagged stack
        // gets a new compound, which setTag then attaches.
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // Stored as the string "true" because getPathToItemError compares this text
        // case-insensitively rather than reading a boolean tag.
        compound.set("ItemError", new NBTTagString("true"));
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public ItemStack getItemInHand(Player p) {
        return p.getInventory().getItemInMainHand();
    }

    @Override
    public String FormatAmount(Player player, Double amount) {
        String currencysymbol = Lang.CURRENCYSYMBOL.get();
        // The locale string uses an underscore, as in "en_us", and forLanguageTag needs a hyphen,
        // so "en_us" becomes the tag "en-us".
        Locale locale = Locale.forLanguageTag(player.spigot().getLocale().replace('_', '-'));
        String formatted;
        // Whole amounts drop decimals and others keep two, with grouping from the locale: in
        // "en-us", 1234.0 gives the symbol plus "1,234" and 1234.5 gives "1,234.50", while a
        // German locale gives "1.234,50".
        if (amount.doubleValue() == Math.floor(amount)) {
            formatted = currencysymbol + String.format(locale, "%,.0f", amount);
        } else {
            formatted = currencysymbol + String.format(locale, "%,.2f", amount);
        }
        return formatted;
    }

    @Override
    public ItemStack setPathToItem(ItemStack item, String path) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        try {
            NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
            compound.set("PathToItem", new NBTTagString(path));
            nmsStack.setTag(compound);
        } catch (NullPointerException NPE) {
            SendMessage.LogDebugMessage(Lang.ITEM_MATERIAL_NULL.get());
            return null;
        }
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public ItemStack setSpawnerType(ItemStack item, String path) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // The type comes from the shops config at the given path plus ".spawnertype", so path
        // "blocks.3" reads "blocks.3.spawnertype".
        compound.set("SpawnerType", new NBTTagString(Shops.getshops().getString(path + ".spawnertype")));
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public ItemStack getSpawnerToGive(EntityType spawnerentity) {
        ItemStack spawnertogive = new ItemStack(XMaterial.SPAWNER.parseMaterial());
        ItemMeta spawnerm = spawnertogive.getItemMeta();
        // The name is set through the item meta before the NBT copy, so the returned stack carries
        // both the name and the SpawnerType entry, which holds the enum constant's text such as
        // "PIG".
        spawnerm.setDisplayName(GetSpawnerName.getname(spawnerentity.toString()));
        spawnertogive.setItemMeta(spawnerm);
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(spawnertogive);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        compound.set("SpawnerType", new NBTTagString(spawnerentity.toString()));
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public String getPathToItem(ItemStack item) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        if (compound.hasKey("PathToItem") && !compound.getString("PathToItem").isEmpty()) {
            return compound.getString("PathToItem");
        }
        return null;
    }

    @Override
    public Boolean getPathToItemError(ItemStack item) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // Only a value equal to "true" in any case gives true; any other text, or no entry, gives
        // false.
        if (compound.hasKey("ItemError") && !compound.getString("ItemError").isEmpty()) {
            return compound.getString("ItemError").equalsIgnoreCase("true");
        }
        return false;
    }

    @Override
    public String getSpawnerType(ItemStack item) {
        net.minecraft.server.v1_10_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        if (compound.hasKey("SpawnerType") && !compound.getString("SpawnerType").isEmpty()) {
            return compound.getString("SpawnerType");
        }
        return null;
    }
}
