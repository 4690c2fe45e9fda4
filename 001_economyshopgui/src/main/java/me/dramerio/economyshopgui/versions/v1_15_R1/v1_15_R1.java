/*
 * Stores and reads the plugin's own string keys in an item's NBT tag on a 1.15 server: an error
 * flag, the shop config path an item came from, and a spawner's entity type. Each setter writes
 * one key into a server-side copy and returns a new Bukkit copy, so callers must keep the returned
 * stack. Getters treat a missing or empty key as absent, and FormatAmount prints money in the
 * player's locale.
 */
package me.dramerio.economyshopgui.versions.v1_15_R1;

import java.util.Locale;

import me.dramerio.economyshopgui.VersionHandler;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.methodes.GetSpawnerName;
import me.dramerio.economyshopgui.methodes.SendMessage;
import com.cryptomorin.xseries.XMaterial;

import net.minecraft.server.v1_15_R1.NBTTagCompound;

import org.bukkit.craftbukkit.v1_15_R1.inventory.CraftItemStack;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class v1_15_R1 extends VersionHandler {

    @Override
    public ItemStack setItemErrorToItem(ItemStack item) {
        net.minecraft.server.v1_15_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        // Reusing the existing compound keeps the item's other tags, such as its name and lore; an
        // empty one is made only when the stack has no tag.
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        compound.setString("ItemError", "true");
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
        String formatted;
        // Player locales use an underscore, such as en_us, but forLanguageTag wants a hyphen, so
        // it becomes en-us.
        Locale locale = Locale.forLanguageTag(player.getLocale().replace('_', '-'));
        // A whole amount drops the decimals: 1500.0 becomes 1,500 in an English locale, while
        // 1500.5 becomes 1,500.50.
        if (amount == Math.floor(amount)) formatted = currencysymbol + String.format(locale, "%,.0f", amount);
        else formatted = currencysymbol + String.format(locale, "%,.2f", amount);
        return formatted;
    }

	@Override
	public ItemStack setSpawnerType(ItemStack item, String path) {
        net.minecraft.server.v1_15_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
		// The type is read from the shops config at the path plus .spawnertype, so path mobs.2
		// reads mobs.2.spawnertype.
		compound.setString("SpawnerType", Shops.getshops().getString(path+".spawnertype"));
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
	}

	@Override
	@SuppressWarnings("deprecation")
	public ItemStack setPathToItem(ItemStack item, String path) {
		net.minecraft.server.v1_15_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
		try {
			NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
			compound.setString("PathToItem", path);
			nmsStack.setTag(compound);
		} catch (NullPointerException NPE) {
			SendMessage.LogDebugMessage(Lang.ITEM_MATERIAL_NULL.get());
			return null;
		}
		return CraftItemStack.asBukkitCopy(nmsStack);
    }

	@Override
	public ItemStack getSpawnerToGive(EntityType spawnerentity) {
		ItemStack spawnertogive = new ItemStack(XMaterial.SPAWNER.parseMaterial());
		ItemMeta spawnerm = spawnertogive.getItemMeta();
		spawnerm.setDisplayName(GetSpawnerName.getname(spawnerentity.toString()));
		// The display name goes in before the server copy is taken, so the returned stack keeps it
		// along with the SpawnerType tag holding the entity's enum name.
		spawnertogive.setItemMeta(spawnerm);
        net.minecraft.server.v1_15_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(spawnertogive);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
		compound.setString("SpawnerType", spawnerentity.toString());
        nmsStack.setTag(compound);
        return CraftItemStack.asBukkitCopy(nmsStack);
	}

	@Override
	public String getPathToItem(ItemStack item) {
        net.minecraft.server.v1_15_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
        // A key holding an empty string is treated the same as a missing key and gives null.
        if (compound.hasKey("PathToItem") && !compound.getString("PathToItem").isEmpty()) {
			return compound.getString("PathToItem");
		} else return null;
	}

	@Override
	public Boolean getPathToItemError(ItemStack item) {
        net.minecraft.server.v1_15_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
		if (compound.hasKey("ItemError") && !compound.getString("ItemError").isEmpty()) {
            // Only the text true, in any letter case, counts as an error; any other stored text
            // gives false.
            return compound.getString("ItemError").equalsIgnoreCase("true");
		} else return false;
	}

	@Override
	public String getSpawnerType(ItemStack item) {
        net.minecraft.server.v1_15_R1.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        NBTTagCompound compound = nmsStack.hasTag() ? nmsStack.getTag() : new NBTTagCompound();
		if (compound.hasKey("SpawnerType") && !compound.getString("SpawnerType").isEmpty()) {
            return compound.getString("SpawnerType");
		} else return null;
	}
	
}
