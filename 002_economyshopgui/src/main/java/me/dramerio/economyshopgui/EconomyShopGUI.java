package me.dramerio.economyshopgui;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.dramerio.economyshopgui.commands.Givemoney;
import me.dramerio.economyshopgui.commands.Money;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.providers.EcoHandler;
import me.dramerio.economyshopgui.providers.EconomyProvider;
import me.dramerio.economyshopgui.providers.economys.TNEEconomy;
import me.dramerio.economyshopgui.util.EcoType;
import me.dramerio.economyshopgui.util.exceptions.EconomyLoadException;
import me.dramerio.economyshopgui.util.scheduler.tasks.KillableTask;

import org.bukkit.plugin.java.JavaPlugin;

public class EconomyShopGUI extends JavaPlugin {

    private static EconomyShopGUI instance;

    /**
     * The default economy; static because the older classes reach it without the instance.
     */
    public static EconomyProvider economy;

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
     * Loads what needs the economy. When the economy plugin was not enabled yet, the economy
     * handler calls this once the provider has hooked into it.
     */
    public void continueLoading() {
        getCommand("money").setExecutor(new Money(this));
        getCommand("givemoney").setExecutor(new Givemoney(this));
    }

    @Override
    public void onDisable() {
        if (this.executor != null) this.executor.shutdownNow();
        economy = null;
        instance = null;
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
