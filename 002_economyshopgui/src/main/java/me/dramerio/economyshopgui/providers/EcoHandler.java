package me.dramerio.economyshopgui.providers;

import java.util.HashMap;
import java.util.Map;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.util.EcoType;
import me.dramerio.economyshopgui.util.exceptions.EconomyLoadException;

/**
 * Holds the economies the plugin is hooked into; the first one set up is the default.
 */
public class EcoHandler {

    private final EconomyShopGUI plugin;
    private final Map<EcoType, EconomyProvider> economies = new HashMap<>();
    private EconomyProvider defaultEconomy;

    public EcoHandler(EconomyShopGUI plugin) {
        this.plugin = plugin;
    }

    public EconomyProvider setupEconomy(EconomyProvider provider) throws EconomyLoadException {
        provider.setup(this.plugin);
        this.economies.put(provider.getType(), provider);
        if (this.defaultEconomy == null) this.defaultEconomy = provider;
        return provider;
    }

    /**
     * The economy of that type; null or a type not hooked gives the default economy.
     */
    public EconomyProvider getEcon(EcoType type) {
        return this.economies.getOrDefault(type, this.defaultEconomy);
    }

    /**
     * Called by a provider that had to wait for its economy plugin, once it is done. The plugin
     * finishes loading when no provider waits any more.
     */
    public void mayContinue() {
        if (this.economies.values().stream().noneMatch(EconomyProvider::doWait))
            this.plugin.continueLoading();
    }
}
