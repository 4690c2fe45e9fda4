// Stand-in of the game server's API (Bukkit): each event class holds one; the plug-in manager keeps the handlers.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {

    /** Drops every handler of the listener, of whatever event. */
    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregisterEvents(listener);
    }
}
