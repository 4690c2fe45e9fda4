/*
 * Connects the shop's economy interface to the TheNewEconomy plugin. If that plugin is already
 * enabled, setup hooks in at once; if it is installed but not yet enabled, setup sets the wait
 * flag and schedules init to try once more 20 ticks later. Hooking resolves a currency (the
 * configured one or TNE's default), then sets the decimal flag, the singular, plural and friendly
 * display strings from config, and a price formatter. Balance calls pass the player's UUID, the
 * world name when the player is online, and the currency identifier to the TNE API.
 */
package me.dramerio.economyshopgui.providers.economys;

import java.math.BigDecimal;
import java.util.Optional;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.providers.EconomyProvider;
import me.dramerio.economyshopgui.providers.economys.formatter.PriceFormatter;
import me.dramerio.economyshopgui.util.ChatUtil;
import me.dramerio.economyshopgui.util.EcoType;
import me.dramerio.economyshopgui.util.EconomyType;
import me.dramerio.economyshopgui.util.exceptions.EconomyLoadException;

import net.tnemc.core.TNECore;
import net.tnemc.core.api.TNEAPI;
import net.tnemc.core.currency.Currency;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class TNEEconomy implements EconomyProvider {

    /**
     * api and cur stay null until a hook succeeds, and the balance methods and formatPrice
     * dereference them, so they rely on setup or init having registered a currency first.
     */
    private TNEAPI api;
    private Currency cur;
    private String currency, friendly, singular, plural;
    /**
     * decimal stays true until registration reads the currency's decimal places; wait is true only
     * from deferral in setup until init ends.
     */
    private boolean decimal = true, wait = false;
    private PriceFormatter.Format priceFormat;

    public TNEEconomy(String currency) {
        this.currency = currency;
    }

    @Override
    public void setup(EconomyShopGUI plugin) throws EconomyLoadException {
        // A missing plugin fails at once, while a plugin that is installed but not yet enabled
        // leads to the deferred path below.
        if (plugin.getServer().getPluginManager().getPlugin("TheNewEconomy") == null) throw new EconomyLoadException("Could not find TheNewEconomy");

        if (plugin.getServer().getPluginManager().isPluginEnabled("TheNewEconomy")) {
            api = TNECore.api();
            if (api == null) throw new EconomyLoadException("Failed to hook into TheNewEconomy");
            registerCurrency();
        } else {
            this.wait = true;
            // init runs once after 20 ticks and does not reschedule itself.
            plugin.runTaskLater(this::init, 20L);
        }
    }

    private void registerCurrency() throws EconomyLoadException {
        String key;
        // A null or empty name selects TNE's default currency, and its identifier then becomes the
        // key for config lookups; an IndexOutOfBoundsException from that lookup is turned into a
        // load failure.
        if (this.currency == null || this.currency.isEmpty()) {
            try {
                cur = api.getDefaultCurrency();
                key = cur.getIdentifier();

                SendMessage.infoMessage("Successfully hooked into TheNewEconomy and using default currency: " + cur.getIdentifier() + "(" + cur.getUid() + ")");
            } catch (IndexOutOfBoundsException e) {
                throw new EconomyLoadException("Failed to load default currency in TheNewEconomy");
            }
        } else {
            Optional<Currency> opt = TNECore.eco().currency().findCurrency(currency);
            if (!opt.isPresent()) throw new EconomyLoadException("Failed to register a TheNewEconomy currency named as '" + currency + "'");

            cur = opt.get();
            key = currency;

            SendMessage.infoMessage("Successfully registered currency '" + currency + "' from TheNewEconomy");
        }
        // Both -1 and any positive count mean decimal, so 2 places gives true and 0 gives false.
        this.decimal = cur.getDecimalPlaces() == -1 || cur.getDecimalPlaces() > 0;
        formatSingular(key);
        formatPlural(key);
        formatFriendly(key);
        // The formatter is looked up by the "tne" type plus the same key used for the display
        // strings.
        this.priceFormat = PriceFormatter.getFormatter("tne", key);
    }

    private void init() {
        // If the plugin is still not enabled, init gives up without hooking, but it still clears
        // wait and lets the eco handler continue.
        if (this.wait && !Bukkit.getServer().getPluginManager().isPluginEnabled("TheNewEconomy")) {
            this.wait = false;
            SendMessage.warnMessage("TheNewEconomy still didn't finish loading, aborting without TheNewEconomy... Please make sure it is up-to date.");
            EconomyShopGUI.getInstance().getEcoHandler().mayContinue();
            return;
        }

        try {
            api = TNECore.api();
            if (api == null) throw new EconomyLoadException("Failed to hook into TheNewEconomy");
            registerCurrency();
        } catch (EconomyLoadException e) {
            SendMessage.warnMessage(e.getMessage());
        }

        // Only the scheduled path reaches init, so wait is true here and mayContinue is called
        // once per deferral.
        if (this.wait) {
            this.wait = false;
            EconomyShopGUI.getInstance().getEcoHandler().mayContinue();
        }
    }

    /**
     * Retrieves the balance of a player for the EconomyType
     *
     * @param p the Player you want to check balance for
     * @return the player's balance
     */

    @Override
    public double getBalance(OfflinePlayer p) {
        // Online players pass their current world's name and offline players pass null; the
        // BigDecimal holdings are narrowed to double.
        return api.getHoldings(p.getUniqueId().toString(), p instanceof Player ? ((Player)p).getWorld().getName() : null, cur.getIdentifier()).doubleValue();
    }

    /**
     * Add an amount of money to a player
     * @param p the Player you want to add money to
     * @param amount the amount of money wanted to add
     */

    @Override
    public void depositBalance(OfflinePlayer p, double amount) {
        // BigDecimal.valueOf uses the double's shortest string form, so 0.1 stays 0.1 rather than
        // its binary expansion; "EconomyShopGUI" is passed along with the change.
        api.addHoldings(p.getUniqueId().toString(), p instanceof Player ? ((Player)p).getWorld().getName() : null,
                cur.getIdentifier(), BigDecimal.valueOf(amount), "EconomyShopGUI");
    }

    /**
     * Remove an amount of money from a player
     * @param p the Player you want to remove money from
     * @param amount the amount of money wanted to remove
     */

    @Override
    public void withdrawBalance(OfflinePlayer p, double amount) {
        api.removeHoldings(p.getUniqueId().toString(), p instanceof Player ? ((Player)p).getWorld().getName() : null,
                cur.getIdentifier(), BigDecimal.valueOf(amount), "EconomyShopGUI");
    }

    @Override
    public EcoType getType() {
        // The type carries the configured name, which is null or empty when the default currency
        // was chosen, not the resolved identifier.
        return new EcoType(EconomyType.TNE, this.currency);
    }

    @Override
    public String getPlural() {
        return this.plural;
    }

    @Override
    public String getSingular() {
        return this.singular;
    }

    @Override
    public String getFriendly() {
        return this.friendly;
    }

    @Override
    public boolean isDecimal() {
        return this.decimal;
    }

    @Override
    public boolean doWait() {
        return wait;
    }

    @Override
    public String formatPrice(double price) {
        return priceFormat.format(this, price);
    }

    private void formatSingular(String key) {
        // The lookup tries "currency-formats.tne:<key>.singular", then the shared
        // "currency-formats.tne.singular", then the currency's display name; for key "gold" the
        // first path is "currency-formats.tne:gold.singular".
        String singular = ChatUtil.formatColors(ConfigManager.getConfig().getString("currency-formats.tne:" + key + ".singular", ConfigManager.getConfig().getString("currency-formats.tne.singular", cur.getDisplay())));
        if (isSymbol(singular))
            this.singular = Lang.SYMBOL_PRICING_FORMAT.get().replace("%symbol%", singular);
        else this.singular = Lang.NAMED_PRICING_FORMAT.get().replace("%currency-format%", singular);
    }

    private void formatPlural(String key) {
        String plural = ChatUtil.formatColors(ConfigManager.getConfig().getString("currency-formats.tne:" + key + ".plural", ConfigManager.getConfig().getString("currency-formats.tne.plural", cur.getDisplayPlural())));
        if (isSymbol(plural))
            this.plural = Lang.SYMBOL_PRICING_FORMAT.get().replace("%symbol%", plural);
        else this.plural = Lang.NAMED_PRICING_FORMAT.get().replace("%currency-format%", plural);
    }

    private void formatFriendly(String key) {
        // friendly falls back to the plural display name and, unlike singular and plural, is not
        // wrapped in a pricing format.
        this.friendly = ChatUtil.formatColors(ConfigManager.getConfig().getString("currency-formats.tne:" + key + ".friendly", ConfigManager.getConfig().getString("currency-formats.tne.friendly", cur.getDisplayPlural())));
    }

    private boolean isSymbol(String format) {
        // This counts UTF-16 chars, so "$" counts as a symbol but a character outside the Basic
        // Multilingual Plane counts as two and is treated as a name.
        return format.chars().count() == 1L;
    }
}
