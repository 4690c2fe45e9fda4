package me.dramerio.economyshopgui;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.dramerio.economyshopgui.commands.Givemoney;
import me.dramerio.economyshopgui.commands.Money;
import me.dramerio.economyshopgui.events.DisableRename;
import me.dramerio.economyshopgui.events.JoinEvent;
import me.dramerio.economyshopgui.events.SpawnerPlaceEvent;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Shops;
import me.dramerio.economyshopgui.methodes.CreateItemMethodes;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.providers.EcoHandler;
import me.dramerio.economyshopgui.providers.EconomyProvider;
import me.dramerio.economyshopgui.providers.economys.TNEEconomy;
import me.dramerio.economyshopgui.util.EcoType;
import me.dramerio.economyshopgui.util.exceptions.EconomyLoadException;
import me.dramerio.economyshopgui.util.scheduler.tasks.KillableTask;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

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

    private ConfigManager configManager;
    private EcoHandler ecoHandler;
    private ScheduledExecutorService executor;

    public static EconomyShopGUI getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        this.executor = Executors.newScheduledThreadPool(2);
        this.configManager = new ConfigManager(this);
        this.configManager.loadConfig();
        if (!new File(getDataFolder(), "shops.yml").exists()) saveResource("shops.yml", false);
        Shops.setupshopfile();
        createItem = new CreateItemMethodes();
        versionHandler = loadVersionHandler();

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
        getCommand("money").setExecutor(new Money(this));
        getCommand("givemoney").setExecutor(new Givemoney(this));

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new DisableRename(), this);
        pm.registerEvents(new SpawnerPlaceEvent(this), this);
        pm.registerEvents(new JoinEvent(this), this);
    }

    @Override
    public void onDisable() {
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

    public EcoHandler getEcoHandler() {
        return this.ecoHandler;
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

    public void runTaskLater(Runnable task, long delay) {
        getServer().getScheduler().runTaskLater(this, task, delay);
    }

    /**
     * Runs the task on another thread at once; it can be stopped while it runs.
     */
    public KillableTask runKillableTask(Runnable task) {
        return new KillableTask(this.executor.submit(task));
    }

    /**
     * Runs the task on another thread after the delay in ticks (20 a second).
     */
    public KillableTask runKillableTaskLater(Runnable task, long delay) {
        return new KillableTask(this.executor.schedule(task, delay * 50, TimeUnit.MILLISECONDS));
    }
}
