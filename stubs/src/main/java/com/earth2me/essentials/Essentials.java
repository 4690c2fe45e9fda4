// Stand-in of EssentialsX, the server essentials plug-in: the console server adds it as the enabled
// plug-in "Essentials"; it holds the item database that turns item names into items.
package com.earth2me.essentials;

import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin {
    private final ItemDb itemDb = new ItemDb(this);

    public ItemDb getItemDb() {
        return itemDb;
    }
}
