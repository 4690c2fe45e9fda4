// Stand-in of the game server's API (Bukkit): each event class holds one; the plug-in manager keeps the handlers.
package org.bukkit.event;

public class HandlerList {
}
