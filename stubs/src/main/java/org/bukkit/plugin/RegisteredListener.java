// Stand-in of the game server's API (Bukkit): one @EventHandler method of a plug-in's listener.
package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Unlike Bukkit's, which runs an EventExecutor that wraps failures in EventException, this stub
 * calls the handler by reflection and throws whatever Method.invoke throws.
 */
public class RegisteredListener {
    private final Listener listener;
    private final Method method;
    private final Plugin plugin;

    RegisteredListener(Listener listener, Method method, Plugin plugin) {
        this.listener = listener;
        this.method = method;
        this.plugin = plugin;
        method.setAccessible(true);
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    int priority() {
        return method.getAnnotation(EventHandler.class).priority().ordinal();
    }

    void callEvent(Event event) throws Exception {
        if (!method.getParameterTypes()[0].isInstance(event) || !plugin.isEnabled()) return;
        if (method.getAnnotation(EventHandler.class).ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled())
            return;
        method.invoke(listener, event);
    }
}
