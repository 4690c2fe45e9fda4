/*
 * Stores and reads the plugin's string keys in an item's NBT tag on a 1.8 server, using
 * NBTTagString entries for the error flag, the item's shop config path and a spawner's entity
 * type. Setters change a server-side copy and hand back a new Bukkit stack, which callers must use
 * in place of the original. Getters report a missing or empty key as null or false. The held item
 * comes from the single-hand getItemInHand, and money is formatted in the player's locale.
 */
package me.dramerio.economyshopgui.versions.v1_8_R1;

import java.util.Locale;

import me.dramerio.economyshopgui.VersionHandler;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.methodes.GetSpawnerName;
import me.dramerio.economyshopgui.methodes.SendMessage;
import com.cryptomorin.xseries.XMaterial;

import net.minecraft.server.v1_8_R1.NBTTagCompound;
import net.minecraft.server.v1_8_R1.NBTTagString;

import org.bukkit.craftbukkit.v1_8_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class v1_8_R1 extends VersionHandler {

    @Override
    public ItemStack setItemErrorToItem(ItemStack item) {
        net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        // The existing compound is kept when present so other data on the item survives the write.
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        compound.set("ItemError", new NBTTagString("true"));
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    @SuppressWarnings("deprecation")
    public ItemStack getItemInHand(Player p) {
        return p.getItemInHand();
	}

    @Override
    public String FormatAmount(Player player, Double amount) {
        String currencysymbol = Lang.CURRENCYSYMBOL.get();
        String formatted;
        // The locale comes through the spigot() view; underscores become hyphens so en_us parses
        // as en-us.
        Locale locale = Locale.forLanguageTag(player.spigot().getLocale().replace('_', '-'));
        // Whole numbers get no decimals and others get two: 20.0 gives 20, 19.5 gives 19.50, with
        // grouping per locale.
        if (amount == Math.floor(amount)) formatted = currencysymbol + String.format(locale, "%,.0f", amount);
        else formatted = currencysymbol + String.format(locale, "%,.2f", amount);
        return formatted;
    }

	@Override
	public ItemStack setPathToItem(ItemStack item, String path) {
		net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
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
        net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
		// Copies the spawner type from the shops config key path + .spawnertype, for example
		// shop.5.spawnertype.
		compound.set("SpawnerType", new NBTTagString(Shops.getshops().getString(path+".spawnertype")));
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
	}

	@Override
	public ItemStack getSpawnerToGive(EntityType spawnerentity) {
		ItemStack spawnertogive = new ItemStack(XMaterial.SPAWNER.parseMaterial());
		ItemMeta spawnerm = spawnertogive.getItemMeta();
		spawnerm.setDisplayName(GetSpawnerName.getname(spawnerentity.toString()));
		// Meta is applied before the NBT copy so the display name survives into the returned
		// stack.
		spawnertogive.setItemMeta(spawnerm);
        net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(spawnertogive);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
		compound.set("SpawnerType", new NBTTagString(spawnerentity.toString()));
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
	}

	@Override
	public String getPathToItem(ItemStack item) {
        net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // Null is returned when the key is absent or holds an empty string.
        if (compound.hasKey("PathToItem") && !compound.getString("PathToItem").isEmpty()) {
			return compound.getString("PathToItem");
		} else return null;
	}

	@Override
	public Boolean getPathToItemError(ItemStack item) {
        net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
		if (compound.hasKey("ItemError") && !compound.getString("ItemError").isEmpty()) {
            // Compared ignoring case, so TRUE also counts; without the key the answer is false.
            return compound.getString("ItemError").equalsIgnoreCase("true");
		} else return false;
	}

	@Override
	public String getSpawnerType(ItemStack item) {
        net.minecraft.server.v1_8_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
		if (compound.hasKey("SpawnerType") && !compound.getString("SpawnerType").isEmpty()) {
            return compound.getString("SpawnerType");
		} else return null;
	}

}
