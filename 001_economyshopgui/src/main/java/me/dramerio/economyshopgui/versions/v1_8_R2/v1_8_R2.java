/*
 * Keeps the plugin's own string keys in item NBT on a 1.8 R2 server: ItemError marks a faulty
 * item, PathToItem records the shop config path the item came from, and SpawnerType names a
 * spawner's entity. Every setter edits a server-side copy and returns a new Bukkit stack, so the
 * result must be kept by the caller. Readers return null or false for a missing or empty key.
 * FormatAmount prefixes the currency symbol to a locale-formatted number.
 */
package me.dramerio.economyshopgui.versions.v1_8_R2;

import java.util.Locale;

import me.dramerio.economyshopgui.VersionHandler;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.methodes.GetSpawnerName;
import me.dramerio.economyshopgui.methodes.SendMessage;
import com.cryptomorin.xseries.XMaterial;

import net.minecraft.server.v1_8_R2.NBTTagCompound;
import net.minecraft.server.v1_8_R2.NBTTagString;

import org.bukkit.craftbukkit.v1_8_R2.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class v1_8_R2 extends VersionHandler {

    @Override
    public ItemStack setItemErrorToItem(ItemStack item) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        // Starting from the existing tag, when there is one, preserves everything else already
        // stored on the item.
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        compound.set("ItemError", new NBTTagString("true"));
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    @SuppressWarnings("deprecation")
    public ItemStack getItemInHand(Player p) {
        // Uses the older single-hand call, which is deprecated, hence the suppressed warning.
        return p.getItemInHand();
    }

    @Override
    public String FormatAmount(Player player, Double amount) {
        String currencysymbol = Lang.CURRENCYSYMBOL.get();
        String formatted;
        // The locale tag is built from the spigot() locale with _ swapped for -, for example de_de
        // to de-de.
        Locale locale = Locale.forLanguageTag(player.spigot().getLocale().replace('_', '-'));
        // Comparing with Math.floor picks the format: 3.0 prints as 3 and 3.25 as 3.25, both after
        // the currency symbol.
        if (amount == Math.floor(amount)) formatted = currencysymbol + String.format(locale, "%,.0f", amount);
        else formatted = currencysymbol + String.format(locale, "%,.2f", amount);
        return formatted;
    }

	@Override
	public ItemStack setPathToItem(ItemStack item, String path) {
		net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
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
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
		// Reads path + .spawnertype from the shops config; path tools.1 reads tools.1.spawnertype.
		compound.set("SpawnerType", new NBTTagString(Shops.getshops().getString(path+".spawnertype")));
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
	}

	@Override
	public ItemStack getSpawnerToGive(EntityType spawnerentity) {
		ItemStack spawnertogive = new ItemStack(XMaterial.SPAWNER.parseMaterial());
		ItemMeta spawnerm = spawnertogive.getItemMeta();
		spawnerm.setDisplayName(GetSpawnerName.getname(spawnerentity.toString()));
		spawnertogive.setItemMeta(spawnerm);
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(spawnertogive);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
		// Tags the stack with the entity's enum name, for example CREEPER, which getSpawnerType
		// reads back.
		compound.set("SpawnerType", new NBTTagString(spawnerentity.toString()));
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
	}

	@Override
	public String getPathToItem(ItemStack item) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        if (compound.hasKey("PathToItem") && !compound.getString("PathToItem").isEmpty()) {
			return compound.getString("PathToItem");
		} else return null;
	}

	@Override
	public Boolean getPathToItemError(ItemStack item) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
		// Only the text true in any letter case counts; an absent or empty key gives false.
		if (compound.hasKey("ItemError") && !compound.getString("ItemError").isEmpty()) {
            return compound.getString("ItemError").equalsIgnoreCase("true");
		} else return false;
	}

	@Override
	public String getSpawnerType(ItemStack item) {
        net.minecraft.server.v1_8_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
		// An empty stored value is treated as no spawner type and gives null.
		if (compound.hasKey("SpawnerType") && !compound.getString("SpawnerType").isEmpty()) {
            return compound.getString("SpawnerType");
		} else return null;
	}

}
