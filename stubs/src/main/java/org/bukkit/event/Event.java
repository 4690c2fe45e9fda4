// Stand-in of the game server's API (Bukkit): something that happened on the server.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
