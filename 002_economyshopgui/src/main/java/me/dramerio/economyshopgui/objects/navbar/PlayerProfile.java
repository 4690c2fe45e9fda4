/*
 * Builds a navigation-bar button that shows the viewing player's own head, with a name and lore
 * whose placeholders are filled in for each player every time the button is drawn. The constructor
 * reads the material, name, lore, NBT and action from a config section once and remembers which
 * name and lore lines hold placeholders. Each getItem overload copies that template, sets the
 * skull texture from the player's name and rewrites only the remembered lines. An optional nested
 * Paginated button replaces this one when there is a single page, both for the item drawn and for
 * the action and commands reported. Bedrock players get the nav bar's custom player-profile item
 * when one is set.
 */
package me.dramerio.economyshopgui.objects.navbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.CreateItemMethodes;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.providers.PlaceholderAPIHook;
import me.dramerio.economyshopgui.providers.UserManager;
import me.dramerio.economyshopgui.util.ChatUtil;
import me.dramerio.economyshopgui.util.EcoType;
import me.dramerio.economyshopgui.util.NBTUtils;
import me.dramerio.economyshopgui.util.SkullUtil;
import me.dramerio.economyshopgui.util.Transaction;
import com.cryptomorin.xseries.XMaterial;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class PlayerProfile implements NavItem {

    /**
     * Template item that every getItem copies, so per-player skull and placeholder edits never
     * reach it; it is left unset when the configured material is air, in which case disabled is
     * true.
     */
    private ItemStack navBarItem;
    private NavBar.ItemAction action;
    /**
     * onlyGeyser is read only for TOGGLE_MODE, onlyMultiplePrices only for CYCLE_CURRENCY and
     * closeMenu only for COMMAND; for any other action they stay false.
     */
    private boolean disabled, onlyGeyser, onlyMultiplePrices, closeMenu;
    /**
     * Stays null unless paginated.enabled is true or the action is PAGE_BACK or PAGE_NEXT.
     */
    private Paginated paginatedItem;
    private List<String> commands;
    /**
     * Key -1 stands for the display name and keys 0 and up for lore indexes; each value is the
     * template text of that line, still holding its tokens.
     */
    private Map<Integer, String> placeholders;

    @Override
    public boolean isDisabled() {
        return this.disabled;
    }

    @Override
    public boolean isCloseMenu() {
        return this.closeMenu;
    }

    @Override
    public NavBar.ItemAction getAction() {
        return this.action;
    }

    @Override
    public NavBar.ItemAction getAction(int pages) {
        // With one page and an enabled paginated replacement, the replacement's action is reported
        // instead, so a page button can act as something else when there is nothing to page
        // through; with two or more pages the own action is used.
        return pages == 1 && this.paginatedItem != null && !this.paginatedItem.isDisabled() ? this.paginatedItem.getAction() : this.action;
    }

    @Override
    public List<String> getCommands() {
        return this.commands;
    }

    @Override
    public List<String> getCommands(int pages) {
        // Same rule as getAction(int): one page plus an enabled replacement means the
        // replacement's command list.
        return pages == 1 && this.paginatedItem != null && !this.paginatedItem.isDisabled() ? this.paginatedItem.getCommands() : this.commands;
    }

    public PlayerProfile(ConfigurationSection config) throws ItemLoadException {
        ItemStack item = CreateItemMethodes.createItemMaterialFromString(null, config.getString("material"));
        // Air marks the button as disabled, and the early return leaves the action, placeholders
        // and template unset.
        if (item.getType().equals(Material.AIR)) {
            this.disabled = true;
            return;
        } else if (!item.getType().equals(XMaterial.PLAYER_HEAD.parseMaterial()))
            throw new ItemLoadException("Item material needs to be of type PLAYER_HEAD when using option skullowner: %player_name%");

        ItemMeta meta = item.getItemMeta();
        String name = config.getString("name");
        if (name != null) {
            // Translation tokens are swapped in before colour formatting, so colour codes inside
            // the language strings are formatted too.
            name = replaceTranslations(name);
            meta.setDisplayName(ChatUtil.formatColors(name));
        }

        List<String> l = config.getStringList("lore");
        if (!l.isEmpty()) {
            List<String> lore = new ArrayList<>();
            for (String line : l) {
                line = replaceTranslations(line);
                lore.add(ChatUtil.formatColors(line));
            }
            meta.setLore(lore);
        }
        item.setItemMeta(meta);

        // NBT is applied after name and lore are set, and placeholders are scanned afterwards from
        // the final item's meta.
        String nbt = NBTUtils.getNBT(item, config, new ConfigManager.CFile(ConfigManager.CFile.Type.CONFIG, "config"), config.getCurrentPath(), true);
        if (nbt != null)
            item = CreateItemMethodes.setNBTData(item, nbt, true);
        this.placeholders = this.getPlaceholders(item);

        if (config.getBoolean("paginated.enabled")) {
            // A non-empty orElse section builds a real replacement; otherwise an empty, disabled
            // one is used, whose item is air, so on a single page the button disappears while
            // getAction(int) falls back to the own action.
            ConfigurationSection section = config.getConfigurationSection("paginated.orElse");
            if (section != null && !section.getKeys(false).isEmpty())
                this.paginatedItem = new Paginated(section);
            else
                this.paginatedItem = new Paginated();
        }
        // The action is parsed only after paginatedItem is settled, so the PAGE_BACK and PAGE_NEXT
        // case can keep a configured replacement and add an empty one only when none exists.
        this.action = this.getAction(config);
        this.navBarItem = item;
    }

    private NavBar.ItemAction getAction(ConfigurationSection section) {
        // A section without an action key gives NONE and sets none of the side flags.
        if (!section.contains("action"))
            return NavBar.ItemAction.NONE;

        NavBar.ItemAction action = NavBar.ItemAction.getFromString(section.getString("action"));
        switch (action) {
            case COMMAND:
                this.commands = section.getStringList("commands");
                this.closeMenu = section.getBoolean("close-menu");
                break;
            case TOGGLE_MODE:
                // Defaults to true, so unless the config says false a TOGGLE_MODE button is hidden
                // from non-Bedrock players.
                this.onlyGeyser = section.getBoolean("onlyEnableForGeyserPlayers", true);
                break;
            case CYCLE_CURRENCY:
                // Defaults to true, so a CYCLE_CURRENCY button is hidden by default when the item
                // lacks a multiple pricing for the current mode.
                this.onlyMultiplePrices = section.getBoolean("when-multiple-prices", true);
                break;
            case PAGE_BACK:
            case PAGE_NEXT:
                // Page buttons with no replacement configured get an empty one, so on a single
                // page they render as air.
                if (this.paginatedItem == null)
                    this.paginatedItem = new Paginated();
                break;
        }
        return action;
    }

    @Override
    public ItemStack getItem(Player p) {
        ItemStack item;
        // Java players get a copy of the template with their own skull, and onlyGeyser hides the
        // button from them; a copy without meta is returned as it is, with no skull or
        // placeholders.
        if (!UserManager.getUser(p).isBedrock()) {
            if (this.onlyGeyser) return new ItemStack(Material.AIR);
            item = new ItemStack(this.navBarItem);
            if (!item.hasItemMeta()) return item;
            SkullUtil.setSkullTexture(item, null, p.getName(), true);
        } else {
            // Bedrock players get the nav bar's custom profile item when there is one, and
            // otherwise the same template path as Java players, with no onlyGeyser check.
            item = EconomyShopGUI.getInstance().navBar.getCustomPlayerProfile();
            if (item == null) {
                item = new ItemStack(this.navBarItem);
                if (!item.hasItemMeta()) return item;
                SkullUtil.setSkullTexture(item, null, p.getName(), true);
            }
        }

        ItemMeta meta = item.getItemMeta();
        // Placeholder positions come from the template's name and lore, so they are applied at
        // those indexes whichever item was picked above.
        if (!this.placeholders.isEmpty())
            this.translateLore(p, null, meta);

        item.setItemMeta(meta);
        return item;
    }

    @Override
    public ItemStack getItem(Player p, EcoType type, String queryMethod, int page, int allpages) {
        // With exactly one page, drawing is handed wholly to the replacement, even a disabled one,
        // which yields air.
        if (this.paginatedItem != null && allpages == 1)
            return this.paginatedItem.getItem(p, type, queryMethod, page, allpages);

        ItemStack item;
        if (!UserManager.getUser(p).isBedrock()) {
            item = new ItemStack(this.navBarItem);
            if (!item.hasItemMeta()) return item;
            SkullUtil.setSkullTexture(item, null, p.getName(), true);
        } else {
            item = EconomyShopGUI.getInstance().navBar.getCustomPlayerProfile();
            if (item == null) {
                item = new ItemStack(this.navBarItem);
                if (!item.hasItemMeta()) return item;
                SkullUtil.setSkullTexture(item, null, p.getName(), true);
            }
        }

        ItemMeta meta = item.getItemMeta();
        // This variant also replaces %search-method% with queryMethod, alongside the page tokens.
        if (!this.placeholders.isEmpty())
            this.translateLore(p, type, meta, queryMethod, page, allpages, this.placeholders);

        item.setItemMeta(meta);
        return item;
    }

    @Override
    public ItemStack getItem(Player p, EcoType type, int page, int allpages) {
        if (this.paginatedItem != null && allpages == 1)
            return this.paginatedItem.getItem(p, type, page, allpages);

        ItemStack item;
        if (!UserManager.getUser(p).isBedrock()) {
            item = new ItemStack(this.navBarItem);
            if (!item.hasItemMeta()) return item;
            SkullUtil.setSkullTexture(item, null, p.getName(), true);
        } else {
            item = EconomyShopGUI.getInstance().navBar.getCustomPlayerProfile();
            if (item == null) {
                item = new ItemStack(this.navBarItem);
                if (!item.hasItemMeta()) return item;
                SkullUtil.setSkullTexture(item, null, p.getName(), true);
            }
        }

        ItemMeta meta = item.getItemMeta();
        // This variant fills the page tokens but not %search-method%.
        if (!this.placeholders.isEmpty())
            this.translateLore(p, type, meta, page, allpages, this.placeholders);

        item.setItemMeta(meta);
        return item;
    }

    @Override
    public ItemStack getItem(Player p, Transaction.Mode mode, ShopItem shopItem, EcoType type) {
        // && binds tighter than ||, so the button is hidden when in BUY mode the item has no buy
        // pricing or in SELL mode it has no sell pricing; for example, in SELL mode with
        // isASellPricing false the result is air, and any other mode passes through.
        if (this.onlyMultiplePrices && (mode == Transaction.Mode.BUY && !shopItem.isABuyPricing() || mode == Transaction.Mode.SELL && !shopItem.isASellPricing())) {
            return new ItemStack(Material.AIR);
        }

        ItemStack item;
        if (!UserManager.getUser(p).isBedrock()) {
            if (this.onlyGeyser) return new ItemStack(Material.AIR);
            item = new ItemStack(this.navBarItem);
            if (!item.hasItemMeta()) return item;
            SkullUtil.setSkullTexture(item, null, p.getName(), true);
        } else {
            item = EconomyShopGUI.getInstance().navBar.getCustomPlayerProfile();
            if (item == null) {
                item = new ItemStack(this.navBarItem);
                if (!item.hasItemMeta()) return item;
                SkullUtil.setSkullTexture(item, null, p.getName(), true);
            }
        }

        ItemMeta meta = item.getItemMeta();
        if (!this.placeholders.isEmpty())
            this.translateLore(p, type, meta);

        item.setItemMeta(meta);
        return item;
    }

    private Map<Integer, String> getPlaceholders(ItemStack item) {
        // No meta, or meta with neither a name nor lore, gives the shared immutable empty map.
        if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName() && !item.getItemMeta().hasLore()) return Collections.EMPTY_MAP;

        ItemMeta meta = item.getItemMeta();
        Map<Integer, String> placeholders = new HashMap<>();
        // A line counts when it has one of this class's own tokens or when PlaceholderAPIHook
        // reports one; %search-method% is not among the own tokens.
        if (meta.hasDisplayName() && (this.hasPlaceholder(meta.getDisplayName()) || PlaceholderAPIHook.hasPlaceholders(meta.getDisplayName())))
            placeholders.put(-1, meta.getDisplayName());

        if (meta.hasLore()) {
            // i counts every lore line, matching or not, so the keys are real lore indexes; for
            // example lore ["Hi", "Bal: %player_balance%"] gives {1: "Bal: %player_balance%"}.
            int i = 0;
            for (String s : meta.getLore()) {
                if (this.hasPlaceholder(s) || PlaceholderAPIHook.hasPlaceholders(s))
                    placeholders.put(i, s);
                i++;
            }
        }
        return placeholders;
    }

    private void translateLore(Player p, EcoType type, ItemMeta meta, String queryMethod, int page, int allpages, Map<Integer, String> placeholders) {
        if (placeholders.containsKey(-1))
            meta.setDisplayName(PlaceholderAPIHook.translate(p, replacePlaceHolders(p, meta.getDisplayName(), type, queryMethod, page, allpages)));

        if (meta.hasLore()) {
            List<String> lore = meta.getLore();
            for (Integer i : placeholders.keySet()) {
                // -1 is the display name, already handled above, and is not a lore index.
                if (i == -1) continue;
                lore.set(i, PlaceholderAPIHook.translate(p, replacePlaceHolders(p, placeholders.get(i), type, queryMethod, page, allpages)));
            }
            // The edited list is written back with setLore so the changes reach the meta.
            meta.setLore(lore);
        }
    }

    /**
     * Same as the variant above but without %search-method%.
     */
    private void translateLore(Player p, EcoType type, ItemMeta meta, int page, int allpages, Map<Integer, String> placeholders) {
        if (placeholders.containsKey(-1))
            meta.setDisplayName(PlaceholderAPIHook.translate(p, replacePlaceHolders(p, meta.getDisplayName(), type, page, allpages)));

        if (meta.hasLore()) {
            List<String> lore = meta.getLore();
            for (Integer i : placeholders.keySet()) {
                if (i == -1) continue;
                lore.set(i, PlaceholderAPIHook.translate(p, replacePlaceHolders(p, placeholders.get(i), type, page, allpages)));
            }
            meta.setLore(lore);
        }
    }

    /**
     * Uses this button's own placeholders and no page tokens, for contexts with no paging.
     */
    private void translateLore(Player p, EcoType type, ItemMeta meta) {
        if (this.placeholders.containsKey(-1))
            meta.setDisplayName(PlaceholderAPIHook.translate(p, replacePlaceHolders(p, meta.getDisplayName(), type)));

        if (meta.hasLore()) {
            List<String> lore = meta.getLore();
            for (Integer i : this.placeholders.keySet()) {
                if (i == -1) continue;
                lore.set(i, PlaceholderAPIHook.translate(p, replacePlaceHolders(p, this.placeholders.get(i), type)));
            }
            meta.setLore(lore);
        }
    }

    private boolean hasPlaceholder(String s) {
        // Only these six tokens count as the class's own placeholders.
        return s.contains("%player_name%") || s.contains("%player_displayname%") || s.contains("%player_level%") || s.contains("%player_balance%") || s.contains("%page%") || s.contains("%pages%");
    }

    private String replacePlaceHolders(Player p, String s, EcoType type) {
        // Every replacement value, including the balance looked up from the economy for type, is
        // computed on each call, even when the string holds none of the tokens.
        return s.replace("%player_name%", p.getName())
                .replace("%player_displayname%", EconomyShopGUI.getInstance().getDisplayName(p, s))
                .replace("%player_level%", String.valueOf(p.getLevel()))
                .replace("%player_balance%", EconomyShopGUI.getInstance().formatPrice(type, EconomyShopGUI.getInstance().getEcoHandler().getEcon(type).getBalance(p)));
    }

    private String replacePlaceHolders(Player p, String s, EcoType type, String queryMethod, int page, int allpages) {
        // Page tokens are filled first and the player tokens after; for example page 2 of 5 turns
        // "%page%/%pages%" into "2/5".
        return this.replacePlaceHolders(p, s.replace("%page%", String.valueOf(page))
            .replace("%pages%", String.valueOf(allpages))
            .replace("%search-method%", queryMethod), type);
    }

    private String replacePlaceHolders(Player p, String s, EcoType type, int page, int allpages) {
        return this.replacePlaceHolders(p, s.replace("%page%", String.valueOf(page))
            .replace("%pages%", String.valueOf(allpages)), type);
    }

    /**
     * Resolves translation tokens once at load time and is shared with Paginated; the player and
     * page tokens it may leave behind are filled later, per render.
     */
    static String replaceTranslations(String s) {
        return s.replace("%translations-shopsearch-change-search-method%", Lang.SHOPSEARCH_CHANGE_SEARCH_METHOD.get())
                .replace("%translations-previous-page%", Lang.PREVIOUS_PAGE.get())
                .replace("%translations-current-page%", Lang.CURRENT_PAGE.get().contains("%page%") ? Lang.CURRENT_PAGE.get() : (Lang.CURRENT_PAGE.get() + " %page%/%pages%"))
                .replace("%translations-next-page%", Lang.NEXT_PAGE.get())
                .replace("%translations-money%", Lang.MONEY.get())
                .replace("%translations-cancel%", Lang.CANCEL.get())
                .replace("%translations-back%", Lang.BACK.get());
    }

    /**
     * Inner, non-static class, so it reuses the outer getPlaceholders and translateLore.
     */
    public class Paginated {

        private ItemStack orElse;
        private NavBar.ItemAction action;
        /**
         * staticItem true means orElse is returned as it is; it turns false when the skull follows
         * the player or when placeholders are found.
         */
        private boolean skullOwner = false, staticItem = true, disabled = false;
        private List<String> commands;
        private Map<Integer, String> placeholders;

        /**
         * Empty replacement: disabled, and its item is air.
         */
        public Paginated() {
            this.disabled = true;
            this.orElse = new ItemStack(Material.AIR);
        }

        public Paginated(ConfigurationSection config) throws ItemLoadException {
            ItemStack item = CreateItemMethodes.createItemMaterialFromString(null, config.getString("material"));
            // Air disables the replacement, with the early return leaving orElse unset.
            if (item.getType().equals(Material.AIR)) {
                this.disabled = true;
                return;
            }

            ItemMeta meta = item.getItemMeta();
            if (item.getType().equals(XMaterial.PLAYER_HEAD.parseMaterial())) {
                // A skullowner of %player_name% defers the skull to render time; any other owner,
                // or else a skull-texture hash, is set on the meta now, before setItemMeta below
                // stores it.
                if (config.getString("skullowner") != null) {
                    if (config.getString("skullowner").equals("%player_name%")) {
                        this.skullOwner = true;
                        this.staticItem = false;
                    } else
                        SkullUtil.setSkullTexture(item, (SkullMeta) meta, config.getString("skullowner"), true);
                } else if (config.getString("skull-texture") != null)
                    SkullUtil.setSkullTextureFromHash((SkullMeta) meta, config.getString("skull-texture"));
            }

            String name = config.getString("name");
            if (name != null) {
                name = replaceTranslations(name);
                meta.setDisplayName(ChatUtil.formatColors(name));
            }

            List<String> l = config.getStringList("lore");
            if (!l.isEmpty()) {
                List<String> lore = new ArrayList<>();
                for (String line : l) {
                    line = replaceTranslations(line);
                    lore.add(ChatUtil.formatColors(line));
                }
                meta.setLore(lore);
            }
            item.setItemMeta(meta);

            // NBTData has to be non-empty and start with '{' and end with '}'; for example "{a:1}"
            // passes, while "a:1" or an empty value throws with the matching language message.
            if (config.contains("NBTData")) {
                String nbtData = config.getString("NBTData");
                if (nbtData == null || nbtData.isEmpty()) {
                    throw new ItemLoadException(Lang.NBTDATA_NULL.get());
                }
                if (nbtData.charAt(0) != '{' || nbtData.charAt(nbtData.length() - 1) != '}') {
                    throw new ItemLoadException(Lang.NBTDATA_NEEDS_CURLY_BRACKETS.get());
                }
                item = EconomyShopGUI.getInstance().versionHandler.addNBTtag(item, nbtData, false);
            }
            // Scanned after NBT is added, from the final item's meta.
            this.placeholders = getPlaceholders(item);

            if (!this.placeholders.isEmpty())
                this.staticItem = false;
            // Only COMMAND stores extra data here: the command list.
            this.action = getAction(config);
            this.orElse = item;
        }

        public boolean isDisabled() {
            return this.disabled;
        }

        private NavBar.ItemAction getAction(ConfigurationSection section) {
            if (!section.contains("action"))
                return NavBar.ItemAction.NONE;
            NavBar.ItemAction action = NavBar.ItemAction.getFromString(section.getString("action"));
            if (action == NavBar.ItemAction.COMMAND)
                this.commands = section.getStringList("commands");
            return action;
        }

        public NavBar.ItemAction getAction() {
            return action;
        }

        public List<String> getCommands() {
            return this.commands;
        }

        public ItemStack getItem(Player p, EcoType type, String queryMethod, int page, int allpages) {
            // Dynamic items are copied and customised per player; static ones fall through below.
            if (!this.staticItem && this.orElse != null) {
                ItemStack item = new ItemStack(this.orElse);
                if (!item.hasItemMeta()) return item;

                if (item.getType().equals(XMaterial.PLAYER_HEAD.parseMaterial()) && this.skullOwner) {
                    SkullUtil.setSkullTexture(item, null, p.getName(), true);
                }

                ItemMeta meta = item.getItemMeta();
                if (!this.placeholders.isEmpty())
                    PlayerProfile.this.translateLore(p, type, meta, queryMethod, page, allpages, this.placeholders);

                item.setItemMeta(meta);
                return item;
            }
            // The stored instance itself is returned, so every caller shares one item object.
            return this.orElse;
        }

        public ItemStack getItem(Player p, EcoType type, int page, int allpages) {
            // Same as above, without %search-method%.
            if (!this.staticItem && this.orElse != null) {
                ItemStack item = new ItemStack(this.orElse);
                if (!item.hasItemMeta()) return item;

                if (item.getType().equals(XMaterial.PLAYER_HEAD.parseMaterial()) && this.skullOwner) {
                    SkullUtil.setSkullTexture(item, null, p.getName(), true);
                }

                ItemMeta meta = item.getItemMeta();
                if (!this.placeholders.isEmpty())
                    PlayerProfile.this.translateLore(p, type, meta, page, allpages, this.placeholders);

                item.setItemMeta(meta);
                return item;
            }
            return this.orElse;
        }

    }
}
