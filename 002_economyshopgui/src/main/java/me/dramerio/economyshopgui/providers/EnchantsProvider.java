/*
 * Turns enchantment strings from the shop config into SimpleEnchantment objects, and turns
 * enchanted items back into such strings. It does this by handing each request to one hook per
 * enchantment source. init fills the static PROVIDERS map, and every later lookup reads it,
 * including the static canEnchant, enchantItem and getBook helpers, so init must run first. A
 * string has the form prefix:key:level, and vanilla's prefix is empty. When reading an item, the
 * Advanced and Crazy hooks report their own enchants, while Bukkit enchantments are matched
 * against the Eco, Excellent and vanilla hooks in that order.
 */
package me.dramerio.economyshopgui.providers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import jline.internal.Nullable;

import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.methodes.UpdateChecker;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.providers.enchantments.SimpleEnchantment;
import me.dramerio.economyshopgui.providers.enchantments.hooks.AdvancedEnchantmentsHook;
import me.dramerio.economyshopgui.providers.enchantments.hooks.CrazyEnchantmentsHook;
import me.dramerio.economyshopgui.providers.enchantments.hooks.EcoEnchantsHook;
import me.dramerio.economyshopgui.providers.enchantments.hooks.ExcelentEnchantsHook;
import me.dramerio.economyshopgui.providers.enchantments.hooks.VanillaEnchant;
import me.dramerio.economyshopgui.util.ServerInfo;
import me.dramerio.economyshopgui.util.exceptions.EnchantHookLoadException;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

public class EnchantsProvider {

    /**
     * This map is static, so all instances share it. Each Provider has at most one hook here, and
     * a source missing from the map is handled as not installed.
     */
    private static final Map<Provider, EnchantProvider> PROVIDERS = new HashMap<>();
    /**
     * Matches runs of digits or of non-word characters. Underscores count as word characters, so
     * they survive formatting.
     */
    private final Pattern FORMAT_PATTERN = Pattern.compile("\\d+|\\W+");

    /**
     * Vanilla is registered without any check; every other source is registered only when its
     * plugin is enabled. A hook whose setup throws EnchantHookLoadException is logged and left
     * out, so its enchantments fail later in getEnchant instead of stopping startup.
     */
    public void init() {
        for (Provider provider : Provider.values()) {
            try {
                if (provider == Provider.VANILLA || Bukkit.getPluginManager().isPluginEnabled(provider.name)) {
                    PROVIDERS.put(provider, initProvider(provider));
                }
            } catch (EnchantHookLoadException e) {
                SendMessage.warnMessage("Failed to hook enchantments hook '" + provider.name + "' with reason:\n" + e.getMessage());
            }
        }
    }

    private EnchantProvider initProvider(Provider provider) throws EnchantHookLoadException {
        // For Eco and Excellent, the installed plugin's version decides between the current hook
        // and a legacy hook. Legacy hook classes are looked up by name only inside their own
        // branch.
        switch (provider) {
            case ECO_ENCHANTS:
                UpdateChecker.Version ver = new UpdateChecker.Version(Bukkit.getPluginManager().getPlugin(provider.name).getDescription().getVersion());
                // EcoEnchants 11.0.0 or newer gets the current hook; any older version gets the
                // v10 legacy hook.
                if (ver.isGreater(new UpdateChecker.Version("11.0.0")) || ver.isSame(new UpdateChecker.Version("11.0.0")))
                    return new EcoEnchantsHook();
                else {
                    try {
                        Class<?> clazz = Class.forName("me.dramerio.economyshopgui.providers.enchantments.hooks.legacy.EcoEnchantsHook_v10");
                        return (EnchantProvider) clazz.newInstance();
                    } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ee) {
                        // Reflection failures are printed and rethrown as
                        // EnchantHookLoadException, which init reports as a warning.
                        ee.printStackTrace();
                        throw new EnchantHookLoadException("Failed to hook into EcoEnchantsHook_v10");
                    }
                }
            case EXCELLENT_ENCHANTS:
                UpdateChecker.Version ver2 = new UpdateChecker.Version(Bukkit.getPluginManager().getPlugin(provider.name).getDescription().getVersion());
                // Versions from 4.2.0 up get the current hook, versions from 4.1.0 up to below
                // 4.2.0 get V2, and anything older gets V1.
                if (ver2.isGreater(new UpdateChecker.Version("4.2.0")) || ver2.isSame(new UpdateChecker.Version("4.2.0")))
                    return new ExcelentEnchantsHook();
                else if (ver2.isGreater(new UpdateChecker.Version("4.1.0")) || ver2.isSame(new UpdateChecker.Version("4.1.0"))) {
                    try {
                        Class<?> clazz = Class.forName("me.dramerio.economyshopgui.providers.enchantments.hooks.legacy.ExcellentEnchantsHookV2");
                        return (EnchantProvider) clazz.newInstance();
                    } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ee) {
                        ee.printStackTrace();
                        throw new EnchantHookLoadException("Failed to hook into ExcellentEnchants hook V2, please update the plugin to v3.4.0 or later");
                    }
                } else {
                    try {
                        Class<?> clazz = Class.forName("me.dramerio.economyshopgui.providers.enchantments.hooks.legacy.ExcellentEnchantsHookV1");
                        return (EnchantProvider) clazz.newInstance();
                    } catch (ClassNotFoundException | IllegalAccessException | InstantiationException ee) {
                        ee.printStackTrace();
                        throw new EnchantHookLoadException("Failed to hook into ExcellentEnchants hook V1, please update the plugin to v3.4.0 or later");
                    }
                }
            case CRAZY_ENCHANTS:
                return new CrazyEnchantmentsHook();
            case ADVANCED_ENCHANTS:
                return new AdvancedEnchantmentsHook();
            case VANILLA:
                return new VanillaEnchant();
            default:
                return null;
        }
    }

    /**
     * The prefix picks the source, and a string with no known prefix counts as vanilla. For
     * "ecoenchants:telekinesis:3", the key is format("telekinesis") and the level is read from
     * "telekinesis:3", which gives 3. For vanilla "Fire Aspect:2", the key is "fire_aspect" and
     * the level is 2; a bare "sharpness" gets level 1. If init did not register the source, an
     * ItemLoadException names the id and the plugin.
     */
    public SimpleEnchantment getEnchant(String name) throws ItemLoadException {
        Provider provider = Provider.byKey(name);
        if (PROVIDERS.containsKey(provider)) {
            String key = this.format(provider == Provider.VANILLA ? name.contains(":") ? name.split(":")[0] : name : name.split(":")[1]);
            int lvl = this.getEnchantStrength(provider == Provider.VANILLA ? name : name.split(":", 2)[1]);
            return PROVIDERS.get(provider).getEnchant(key, lvl);
        } else throw new ItemLoadException(Lang.UNKNOWN_THIRD_PARTY_ENCHANTMENT.get().replace("%id%", name).replace("%plugin%", provider.name));
    }

    /**
     * Trims the name, turns dashes and spaces into underscores, strips digits and other symbols,
     * then lowercases the result. For example, " Fire-Aspect " becomes "fire_aspect" and
     * "Sharpness5" becomes "sharpness".
     */
    private String format(@Nonnull String name) {
        return FORMAT_PATTERN.matcher(name.trim().replace('-', '_').replace(' ', '_')).replaceAll("").toLowerCase(Locale.ENGLISH);
    }

    /**
     * Reads the text after the first colon, up to the next colon. With no colon the level is 1;
     * text that is not an integer also gives 1 and logs a debug message. For example,
     * "sharpness:5" gives 5 and "sharpness:x" gives 1.
     */
    private int getEnchantStrength(String enchant) {
        int strength;
        try {
            strength = enchant.contains(":") ? Integer.parseInt(enchant.split(":")[1]) : 1;
        } catch (NumberFormatException e) {
            strength = 1;
            SendMessage.logDebugMessage(Lang.ITEM_ENCHANTMENT_STRENGTH_NULL.get());
        }
        return strength;
    }

    /**
     * These static helpers look up the hook by the enchantment's own provider, so they depend on
     * init having registered that source.
     */
    public static boolean canEnchant(ItemStack item, SimpleEnchantment enchantment) {
        return PROVIDERS.get(enchantment.getProvider()).canEnchantItem(item, enchantment);
    }

    public static ItemStack enchantItem(ItemStack item, SimpleEnchantment enchantment, @Nullable ShopItem shopItem) {
        return PROVIDERS.get(enchantment.getProvider()).addEnchantment(item, enchantment, shopItem);
    }

    /**
     * First the Advanced and Crazy hooks list their own enchants. Then the Bukkit enchantments are
     * read: the stored enchants for an enchanted book, or else the item's own. Each one is checked
     * against the Eco, Excellent and vanilla hooks in turn, and every hook that claims it adds an
     * entry. An entry is the prefix plus the key, e.g. "ecoenchants:telekinesis:1", or
     * "sharpness:5" with vanilla's empty prefix.
     */
    public List<String> getEnchantKeys(ItemStack item) { // The provider:key:lvl from an applied enchantment
        List<String> enchants = new ArrayList<>();
        if (PROVIDERS.containsKey(Provider.ADVANCED_ENCHANTS))
            enchants.addAll(((AdvancedEnchantmentsHook) PROVIDERS.get(Provider.ADVANCED_ENCHANTS)).getAppliedEnchants(item));
        if (PROVIDERS.containsKey(Provider.CRAZY_ENCHANTS))
            enchants.addAll(((CrazyEnchantmentsHook) PROVIDERS.get(Provider.CRAZY_ENCHANTS)).getAppliedEnchants(item));
        if (!item.getEnchantments().isEmpty() || item.getType() == Material.ENCHANTED_BOOK) {
            Map<Enchantment, Integer> enchantments = item.getType() == Material.ENCHANTED_BOOK ? ((EnchantmentStorageMeta) item.getItemMeta()).getStoredEnchants() :
                    item.getEnchantments();
            for (Enchantment enchant : enchantments.keySet()) {
                for (Provider prov : Arrays.asList(Provider.ECO_ENCHANTS, Provider.EXCELLENT_ENCHANTS, Provider.VANILLA))
                    if (PROVIDERS.containsKey(prov) && ServerInfo.getVersion().newerOrEqualAs(ServerInfo.Version.v1_13_R1) && PROVIDERS.get(prov).isEnchant(enchant.getKey()))
                        if (ServerInfo.getVersion().newerOrEqualAs(ServerInfo.Version.v1_13_R1))
                            enchants.add(prov.key + enchant.getKey().getKey() + ":" + enchantments.get(enchant));
                        else enchants.add(prov.key + enchant.getName() + ":" + enchantments.get(enchant));
            }
        }
        return enchants;
    }

    /**
     * Reads from the same sources as getEnchantKeys, but each Bukkit enchantment goes only to the
     * first hook that claims it. An enchantment no hook claims is warned about and skipped, so it
     * does not fail the whole item.
     */
    public List<SimpleEnchantment> getEnchantsOfItem(ItemStack item) {
        List<SimpleEnchantment> enchants = new ArrayList<>();
        if (PROVIDERS.containsKey(Provider.ADVANCED_ENCHANTS))
            enchants.addAll(((AdvancedEnchantmentsHook) PROVIDERS.get(Provider.ADVANCED_ENCHANTS)).getEnchantsOfItem(item));
        if (PROVIDERS.containsKey(Provider.CRAZY_ENCHANTS))
            enchants.addAll(((CrazyEnchantmentsHook) PROVIDERS.get(Provider.CRAZY_ENCHANTS)).getEnchantsOfItem(item));
        if (!item.getEnchantments().isEmpty() || item.getType() == Material.ENCHANTED_BOOK) {
            Map<Enchantment, Integer> enchantments = item.getType() == Material.ENCHANTED_BOOK ? ((EnchantmentStorageMeta) item.getItemMeta()).getStoredEnchants() :
                    item.getEnchantments();
            for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
                Provider prov = getEnchantProvider(entry.getKey());
                if (prov == null) {
                    SendMessage.warnMessage("Failed to determine enchantment owner for '" + entry.getKey().getKey().toString() + "', this is most likely a bug, report it to the plugin Author!");
                    continue;
                }
                enchants.add(new SimpleEnchantment(prov, entry.getKey(), entry.getKey().getKey().getKey(), entry.getValue()));
            }
        }
        return enchants;
    }

    /**
     * Checks the Eco, Excellent and vanilla hooks in that order and returns the first registered
     * one that recognises the key, or null when none does.
     */
    private Provider getEnchantProvider(Enchantment ench) {
        for (Provider prov : Arrays.asList(Provider.ECO_ENCHANTS, Provider.EXCELLENT_ENCHANTS, Provider.VANILLA))
            if (PROVIDERS.containsKey(prov) && PROVIDERS.get(prov).isEnchant(ench.getKey()))
                return prov;
        return null;
    }

    public List<String> getEnchants(ItemStack item) { // The provider:key from an applied enchantment
        // Cuts at the last colon, so only the level is dropped: "ecoenchants:telekinesis:1"
        // becomes "ecoenchants:telekinesis".
        return this.getEnchantKeys(item).stream().map(s -> s.substring(0, s.lastIndexOf(":"))).collect(Collectors.toList());
    }

    public List<String> getAvailableEnchantKeys() { // The provider:key:lvl from available enchantment
        List<String> enchants = new ArrayList<>();
        // Joins the results of all registered hooks in the map's iteration order, which a HashMap
        // does not fix.
        for (EnchantProvider provider : PROVIDERS.values())
            enchants.addAll(provider.getAvailableEnchantKeys());
        return enchants;
    }

    public List<SimpleEnchantment> getAvailableEnchants() { // The provider, enchant and level
        List<SimpleEnchantment> enchants = new ArrayList<>();
        for (EnchantProvider provider : PROVIDERS.values())
            enchants.addAll(provider.getAvailableEnchants());
        return enchants;
    }

    public List<Object> getAvailableEnchants(ItemStack item) {
        List<Object> enchants = new ArrayList<>();
        for (EnchantProvider provider : PROVIDERS.values())
            enchants.addAll(provider.getAvailableEnchants(item));
        return enchants;
    }

    public static ItemStack getBook(SimpleEnchantment ench) {
        return PROVIDERS.get(ench.getProvider()).getBook(ench);
    }

    /**
     * Each source pairs the prefix used in enchantment strings with the plugin name that init
     * checks and that error messages show.
     */
    public enum Provider {

        ECO_ENCHANTS("ecoenchants:", "EcoEnchants"),
        EXCELLENT_ENCHANTS("excellentenchants:", "ExcellentEnchants"),
        CRAZY_ENCHANTS("crazyenchantments:", "CrazyEnchantments"),
        ADVANCED_ENCHANTS("advancedenchantments:", "AdvancedEnchantments"),
        VANILLA("", "Minecraft");

        final String key;
        final String name;

        Provider(String key, String name) {
            this.key = key;
            this.name = name;
        }

        /**
         * Tests the prefixes in declaration order and returns the first match. VANILLA's empty
         * prefix matches any string, so it must stay last or it would hide the others; it is also
         * the fallback. For example, "crazyenchantments:blast" gives CRAZY_ENCHANTS and
         * "sharpness:5" gives VANILLA.
         */
        public static Provider byKey(String key) {
            for (Provider provider : values())
                if (key.startsWith(provider.key))
                    return provider;
            return VANILLA;
        }
    }
}
