/*
 * EconomyShopGUI.loadVersionHandler picks the implementation by reflection: it takes the last
 * package segment of the server class (e.g. v1_12_R1) and instantiates the class of that same name
 * in the versions.v1_12_R1 package through its no-argument constructor. If that class is missing,
 * its constructor can't be reached, or it does not implement this interface,
 * EconomyShopGUI.versionHandler stays null, so every caller must check for null before use. The
 * handler is created once in onEnable, reload keeps it, and onDisable clears it.
 */
package me.dramerio.economyshopgui;

import java.util.List;
import java.util.Optional;

import me.dramerio.economyshopgui.util.CommandType;
import me.dramerio.economyshopgui.util.PotionTypes;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Access to the server internals of one server revision (the classes in versions/). The plugin's
 * data lives in the "ESGUI" compound of the item tag; the item methods return changed copies.
 */
public interface VersionHandler {

    boolean hasData(ItemStack item, String tag);

    /**
     * Returns the revision's own lore list type behind Object; hand it only to this same handler's
     * setItemLore, addItemLore and applyNMSLore.
     */
    Object emptyList();

    String toNBT(String s);

    ItemStack setDisplayname(ItemStack item, String name);

    String getNBTDataAsString(ItemStack item, boolean unsafe);

    String getLoreAsNBT(ItemStack item);

    /**
     * The same opaque lore object as emptyList; after editing it, apply it with applyNMSLore and
     * keep the stack that call returns.
     */
    Object getNMSLore(ItemStack item);

    ItemStack applyNMSLore(ItemStack item, Object lore);

    void setItemLore(Object lore, String s, int i);

    void addItemLore(Object lore, String s, int i);

    void addItemLore(Object lore, String s);

    /**
     * Each setter gives back an ItemStack, so chain calls on the returned value rather than on the
     * stack passed in.
     */
    ItemStack setNBTString(ItemStack item, String key, String value);

    String getNBTString(ItemStack item, String key);

    ItemStack setNBTInt(ItemStack item, String key, Integer value);

    Integer getNBTInt(ItemStack item, String key);

    ItemStack setPages(ItemStack comp, String curAllPages);

    String getPages(ItemStack comp);

    ItemStack setESGUINbtString(ItemStack item, String option, String value);

    String getESGUINbtString(ItemStack item, String option);

    ItemStack setESGUINbtInt(ItemStack item, String option, Integer value);

    Integer getESGUINbtInt(ItemStack item, String option);

    ItemStack setIndex(ItemStack item, Integer index);

    Integer getIndex(ItemStack item);

    ItemStack setAction(ItemStack item, String action);

    String getAction(ItemStack item);

    ItemStack setEditOption(ItemStack item, String option);

    String getEditOption(ItemStack item);

    ItemStack getShopAdminItem(ItemStack item);

    boolean isShopAdminItem(ItemStack item);

    /**
     * Callers must handle the checked ItemLoadException.
     */
    ItemStack addNBTtag(ItemStack item, String nbtData, boolean shopItem) throws ItemLoadException;

    ItemStack addNBTCommands(ItemStack item, List<String> commands, CommandType type);

    boolean hasNBTCommand(ItemStack item);

    List<String> getNBTCommands(ItemStack item, CommandType type);

    String getTitle(Inventory inv);

    ItemStack setDisabledBackButton(ItemStack item);

    boolean isDisabledBackButton(ItemStack item);

    ItemStack addNBTPrices(ItemStack item, String path);

    double getBuyPrice(ItemStack item);

    double getSellPrice(ItemStack item);

    ItemStack setItemErrorToItem(ItemStack item);

    ItemStack getItemInHand(Player p);

    ItemStack setPotionType(ItemStack item, PotionTypes type);

    Optional<PotionTypes> getBasePotion(ItemStack item);

    ItemStack setPathToItem(ItemStack item, String path);

    ItemStack setSpawnerType(ItemStack item, String spawnertype);

    ItemStack getSpawnerToGive(EntityType spawnerentity);

    String getPathToItem(ItemStack item);

    Boolean hasItemError(ItemStack item);

    String getSpawnerType(ItemStack item);

    boolean isSimilar(ItemStack item1, ItemStack item2, List<String> ignoredNBT);
}
