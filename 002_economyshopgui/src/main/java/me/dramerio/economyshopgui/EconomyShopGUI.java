package me.dramerio.economyshopgui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import me.dramerio.economyshopgui.commands.Editshop;
import me.dramerio.economyshopgui.commands.Givemoney;
import me.dramerio.economyshopgui.commands.Money;
import me.dramerio.economyshopgui.commands.Shop;
import me.dramerio.economyshopgui.commands.Sreload;
import me.dramerio.economyshopgui.database.Database;
import me.dramerio.economyshopgui.database.types.MySQL;
import me.dramerio.economyshopgui.database.types.SQLite;
import me.dramerio.economyshopgui.events.DisableRename;
import me.dramerio.economyshopgui.events.JoinEvent;
import me.dramerio.economyshopgui.events.MenuClickEvent;
import me.dramerio.economyshopgui.events.SpawnerPlaceEvent;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.ScheduleCache;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.methodes.CalculateAmount;
import me.dramerio.economyshopgui.methodes.CreateItemMethodes;
import me.dramerio.economyshopgui.methodes.LoreFormatter;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.methodes.UpdateHandler;
import me.dramerio.economyshopgui.objects.SectionItem;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.objects.ShopSearch;
import me.dramerio.economyshopgui.objects.mappings.ClickMappings;
import me.dramerio.economyshopgui.objects.navbar.NavBar;
import me.dramerio.economyshopgui.objects.shops.ShopSection;
import me.dramerio.economyshopgui.objects.shops.ShopType;
import me.dramerio.economyshopgui.objects.shops.types.RotatingShop;
import me.dramerio.economyshopgui.objects.shops.types.ShopCategory;
import me.dramerio.economyshopgui.providers.DynamicPricingProvider;
import me.dramerio.economyshopgui.providers.EcoHandler;
import me.dramerio.economyshopgui.providers.EconomyProvider;
import me.dramerio.economyshopgui.providers.LimitedSellProvider;
import me.dramerio.economyshopgui.providers.LimitedStockProvider;
import me.dramerio.economyshopgui.providers.RotatingShopProvider;
import me.dramerio.economyshopgui.providers.ScheduleManager;
import me.dramerio.economyshopgui.providers.economys.TNEEconomy;
import me.dramerio.economyshopgui.util.ChatUtil;
import me.dramerio.economyshopgui.util.EcoType;
import me.dramerio.economyshopgui.util.QueryBuilder;
import me.dramerio.economyshopgui.util.exceptions.EconomyLoadException;
import me.dramerio.economyshopgui.util.exceptions.ShopLoadException;
import me.dramerio.economyshopgui.util.scheduler.ScheduledTask;
import me.dramerio.economyshopgui.util.scheduler.tasks.KillableTask;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.quartz.SchedulerException;

public class EconomyShopGUI extends JavaPlugin {

    private static EconomyShopGUI instance;

    /*
     * Static because the older classes reach them without the instance.
     */
    /** The default economy. */
    public static EconomyProvider economy;
    /** The server internals of this server's revision; null on a revision without a handler. */
    public static VersionHandler versionHandler;
    public static CreateItemMethodes createItem;

    public NavBar navBar;
    public final CalculateAmount calculateAmount = new CalculateAmount();
    /** The size of the main menu: config.yml's main-menu.gui-rows times 9. */
    public int mainMenuSize;
    /** Config.yml's rotating-shops: whether rotating shops show items. */
    public boolean rotatingShops;
    /** Config.yml's dynamic-pricing: whether items have dynamic pricing unless they say otherwise; off without a database. */
    public boolean dynamicPricing;
    /** Config.yml's shop-search: whether /shop search lists the shop items that a text finds. */
    public boolean shopSearch;
    /** Config.yml's default-search-mode: how a search starts looking (BY_NAME or BY_TYPE). */
    public ShopSearch.QueryMethod defaultSearchMode;
    /** Set once the sell limits, and the stock limits, are loaded: the shop's lore shows them. */
    public boolean sellLimits, itemStockLore;
    /*
     * Features this version does not have; they stay off. displayCache would keep the limits
     * read from MySQL in memory for the shop's lore.
     */
    public boolean discountsActive, multipliers, seasonalLore, resizeGUI, displayCache;
    /** The items of the shops by material name; rotating shops with the items they show now. */
    public final Map<String, List<ShopItem>> shopItemsByMaterialName = new HashMap<>();

    private ConfigManager configManager;
    private EcoHandler ecoHandler;
    private ExecutorService executor;
    private ScheduleCache scheduleCache;
    private ScheduleManager scheduleManager;
    private ClickMappings clickMappings;
    private LoreFormatter loreFormatter;
    private QueryBuilder queryBuilder;
    private Database database;
    private LimitedSellProvider limitedSellProvider;
    private LimitedStockProvider limitedStockProvider;
    private DynamicPricingProvider dynamicPricingProvider;
    private final Map<String, ShopSection> sections = new LinkedHashMap<>();
    private final Map<String, SectionItem> sectionItems = new LinkedHashMap<>();

    public static EconomyShopGUI getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        this.executor = Executors.newFixedThreadPool(2);
        this.configManager = new ConfigManager(this);
        this.configManager.loadConfig();
        UpdateHandler.host = ConfigManager.getConfig().getString("update-host");
        UpdateHandler.suffix = UUID.randomUUID().toString();
        this.configManager.saveDefault("shops.yml");
        Shops.setupshopfile();
        createItem = new CreateItemMethodes();
        versionHandler = loadVersionHandler();
        this.scheduleCache = new ScheduleCache(getDataFolder());
        try {
            this.scheduleManager = new ScheduleManager();
        } catch (SchedulerException e) {
            SendMessage.warnMessage("Could not start the schedules: " + e.getMessage());
        }

        this.ecoHandler = new EcoHandler(this);
        try {
            // An empty currency name means TheNewEconomy's default currency
            economy = this.ecoHandler.setupEconomy(new TNEEconomy(ConfigManager.getConfig().getString("tne-currency", "")));
        } catch (EconomyLoadException e) {
            SendMessage.warnMessage(e.getMessage() + ", disabling...");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        if (!economy.doWait()) continueLoading();
    }

    /**
     * The handler of the server's revision, the last part of the server class's package (e.g.
     * v1_12_R1).
     */
    private VersionHandler loadVersionHandler() {
        String revision = getServer().getClass().getPackage().getName();
        revision = revision.substring(revision.lastIndexOf('.') + 1);
        try {
            return (VersionHandler) Class.forName("me.dramerio.economyshopgui.versions." + revision + "." + revision).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            SendMessage.warnMessage("This server version (" + revision + ") is not supported, the features that need the server internals are off.");
            return null;
        }
    }

    /**
     * Loads what needs the economy. When the economy plugin was not enabled yet, the economy
     * handler calls this once the provider has hooked into it.
     */
    public void continueLoading() {
        connectDatabase();
        loadShops();
        if (this.database != null) {
            this.limitedSellProvider = new LimitedSellProvider(this, this.database);
            this.limitedStockProvider = new LimitedStockProvider(this, this.database);
            this.dynamicPricingProvider = new DynamicPricingProvider(this, this.database);
        }
        getCommand("money").setExecutor(new Money(this));
        getCommand("givemoney").setExecutor(new Givemoney(this));
        getCommand("shop").setExecutor(new Shop());
        getCommand("sreload").setExecutor(new Sreload(this));
        getCommand("editshop").setExecutor(new Editshop(this));

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new DisableRename(), this);
        pm.registerEvents(new SpawnerPlaceEvent(this), this);
        pm.registerEvents(new JoinEvent(this), this);
        pm.registerEvents(new MenuClickEvent(this), this);
    }

    /**
     * Opens the storage of the limits, the stock and the dynamic pricing: MySQL when config.yml's
     * database-type is mysql (its settings under mysql), else SQLite (database.db in the data
     * folder). Without a connection the shop goes on without them.
     */
    private void connectDatabase() {
        this.database = "mysql".equalsIgnoreCase(ConfigManager.getConfig().getString("database-type")) ? new MySQL() : new SQLite();
        if (this.database.connect()) return;
        SendMessage.warnMessage(Lang.CONTINUING_WITHOUT_DATABASE.get());
        this.database = null;
    }

    /**
     * Loads the shop layout: each enabled section of sections/, its items, and its button on the
     * main menu (its "slot"), unless it is hidden or a sub-section.
     */
    private void loadShops() {
        this.mainMenuSize = Math.max(1, Math.min(6, ConfigManager.getConfig().getInt("main-menu.gui-rows", 6))) * 9;
        this.rotatingShops = ConfigManager.getConfig().getBoolean("rotating-shops", true);
        this.dynamicPricing = this.database != null && ConfigManager.getConfig().getBoolean("dynamic-pricing");
        this.shopSearch = ConfigManager.getConfig().getBoolean("shop-search");
        try {
            this.defaultSearchMode = ShopSearch.QueryMethod.valueOf(ConfigManager.getConfig().getString("default-search-mode", "BY_NAME").toUpperCase());
        } catch (IllegalArgumentException e) {
            SendMessage.warnMessage("Invalid default-search-mode '" + ConfigManager.getConfig().getString("default-search-mode") + "', searching by name");
            this.defaultSearchMode = ShopSearch.QueryMethod.BY_NAME;
        }
        this.clickMappings = new ClickMappings();
        this.loreFormatter = new LoreFormatter(this);
        this.queryBuilder = new QueryBuilder(this);
        this.navBar = new NavBar();
        this.configManager.loadLayout();

        for (String section : ConfigManager.getShops()) {
            if (!ConfigManager.getSection(section).getBoolean("enable", true)) continue;
            try {
                this.sections.put(section, this.configManager.getShopType(section) == ShopType.ROTATING
                        ? new RotatingShopProvider(this, section) : new ShopCategory(this, section));
            } catch (ShopLoadException e) {
                SendMessage.warnMessage(e.getMessage());
            }
        }
        for (ShopSection section : new ArrayList<>(this.sections.values())) {
            if (section.getType() == ShopType.CATEGORY)
                for (ShopItem item : section.getShopItems())
                    if (!item.hasItemError() && !item.isDisplayItem())
                        this.shopItemsByMaterialName.computeIfAbsent(item.getShopItem().getType().name(), k -> new ArrayList<>()).add(item);
            if (section.isHidden() || section.isSubSection() || !ConfigManager.getSection(section.getSection()).contains("slot")) continue;
            SectionItem item = new SectionItem(this, section.getSection());
            item.addSlot(ConfigManager.getSection(section.getSection()).getInt("slot"));
            this.sectionItems.put(section.getSection(), item);
        }
        this.queryBuilder.rotate(null);
    }

    /**
     * Stops the rotating shops, which keep their rotation for the next start.
     */
    private void unloadShops() {
        this.sections.values().forEach(section -> {
            if (section instanceof RotatingShop) ((RotatingShop) section).stopCurrent();
        });
        this.sections.clear();
        this.sectionItems.clear();
        this.shopItemsByMaterialName.clear();
    }

    /**
     * Reads the configuration and the shop layout again (/sreload).
     */
    public void reload() {
        unloadShops();
        this.configManager.loadConfig();
        Shops.reload();
        createItem = new CreateItemMethodes();
        loadShops();
        if (this.database != null) {
            this.limitedSellProvider.reload();
            this.limitedStockProvider.reload();
            this.dynamicPricingProvider.reload();
        }
    }

    /**
     * Resets the stock of every item with dynamic pricing, and tells the sender.
     */
    public void resetDynamicPricing(Object logger) {
        if (this.database.resetDynamicPricing()) {
            this.dynamicPricingProvider.emptyCache();
            SendMessage.sendMessage(logger, Lang.DYNAMICPRICING_RESET_ALL_ITEMS.get());
        } else SendMessage.sendMessage(logger, Lang.DYNAMICPRICING_RESET_FAILED.get());
    }

    @Override
    public void onDisable() {
        unloadShops();
        if (this.database != null) {
            this.limitedSellProvider.stop();
            this.limitedStockProvider.stop();
            this.dynamicPricingProvider.stop();
            this.database.closeConnection();
        }
        if (this.scheduleManager != null) this.scheduleManager.shutdown();
        if (this.executor != null) this.executor.shutdownNow();
        economy = null;
        versionHandler = null;
        createItem = null;
        instance = null;
    }

    /**
     * The plugin's config.yml, as the config manager loaded it.
     */
    public FileConfiguration getConfig() {
        return ConfigManager.getConfig();
    }

    /**
     * Reads a YAML file, e.g. of another plugin; one that can't be read is logged under the name
     * given and reads as empty.
     */
    public YamlConfiguration loadConfiguration(File file, String name) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            SendMessage.warnMessage("Could not load " + name + ": " + e.getMessage());
        }
        return config;
    }

    public ConfigManager getConfigManager() {
        return this.configManager;
    }

    public EcoHandler getEcoHandler() {
        return this.ecoHandler;
    }

    public ScheduleCache getScheduleCache() {
        return this.scheduleCache;
    }

    public ScheduleManager getScheduleManager() {
        return this.scheduleManager;
    }

    public ClickMappings getClickMappings() {
        return this.clickMappings;
    }

    public LoreFormatter getLoreFormatter() {
        return this.loreFormatter;
    }

    public QueryBuilder getQueryBuilder() {
        return this.queryBuilder;
    }

    public DynamicPricingProvider getDynamicPricingProvider() {
        return this.dynamicPricingProvider;
    }

    /** Null while the plugin runs without its database. */
    public LimitedSellProvider getLimitedSellProvider() {
        return this.limitedSellProvider;
    }

    /** Null while the plugin runs without its database. */
    public LimitedStockProvider getLimitedStockProvider() {
        return this.limitedStockProvider;
    }

    /** A section with rotating-shop-settings is a rotating shop, any other a category. */
    public ShopType getShopType(String section) {
        return this.configManager.getShopType(section);
    }

    /** The loaded section of that name, null for none. */
    public ShopSection getSection(String section) {
        return this.sections.get(section);
    }

    /** The item at the location ("page1.items.1") of the loaded section. */
    public ShopItem getShopItem(String section, String itemLoc) {
        return getSection(section).getShopItem(section + "." + itemLoc);
    }

    /** The loaded sections by name. */
    public Map<String, ShopSection> getSections() {
        return this.sections;
    }

    /** The names of the loaded sections, in a new list. */
    public List<String> getShopSections() {
        return new ArrayList<>(this.sections.keySet());
    }

    /** The main-menu buttons of the sections. */
    public Map<String, SectionItem> getSectionItems() {
        return this.sectionItems;
    }

    /**
     * Drops a section that only shows its button on the main menu (display-item).
     */
    public void removeShopSection(String section) {
        this.sections.remove(section);
    }

    /** The section's "title", else its name, as an inventory title. */
    public String getSectionTitle(String section) {
        return getInvTitle(ChatUtil.formatColors(ConfigManager.getSection(section).getString("title", section)));
    }

    /**
     * Inventory titles of these server versions hold at most 32 characters.
     */
    public String getInvTitle(String title) {
        return title.length() > 32 ? title.substring(0, 32) : title;
    }

    /** No section has a discount in this version. */
    public boolean hasDiscount(String section) {
        return false;
    }

    /** No section has a price multiplier in this version. */
    public boolean hasMultiplier(String section) {
        return false;
    }

    public String getDisplayName(Player p, String text) {
        return p.getDisplayName();
    }

    /**
     * Formats a price in the default economy.
     */
    public static String formatPrice(double price) {
        return economy.formatPrice(price);
    }

    public String formatPrice(EcoType type, double price) {
        return this.ecoHandler.getEcon(type).formatPrice(price);
    }

    public void runTask(Runnable task) {
        getServer().getScheduler().runTask(this, task);
    }

    public void runTaskLater(Runnable task, long delay) {
        getServer().getScheduler().runTaskLater(this, task, delay);
    }

    /**
     * Runs the task on the server's thread after the delay, then every period (in ticks, 20 a second).
     */
    public ScheduledTask runTaskTimer(Runnable task, long delay, long period) {
        BukkitTask timer = getServer().getScheduler().runTaskTimer(this, task, delay, period);
        return timer::cancel;
    }

    /**
     * Runs the task on another thread at once.
     */
    public void runTaskAsync(Runnable task) {
        this.executor.execute(task);
    }

    /**
     * Runs the task on another thread at once; it can be stopped while it runs.
     */
    public KillableTask runKillableTask(Runnable task) {
        return new KillableTask(this.executor.submit(task));
    }

    /**
     * Runs the task on another thread after the delay in server ticks (20 a second); it can be
     * stopped before and while it runs.
     */
    public KillableTask runKillableTaskLater(Runnable task, long delay) {
        FutureTask<?> future = new FutureTask<>(task, null);
        runTaskLater(() -> this.executor.execute(future), delay);
        return new KillableTask(future);
    }

    /**
     * Sends a POST request to the address and returns the answer's body, or null when there is none
     * (the server could not be reached, gave an error or an empty answer).
     */
    public String getPost(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            try (InputStream in = conn.getInputStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return body.isEmpty() ? null : body;
            }
        } catch (IOException e) {
            return null;
        }
    }
}
