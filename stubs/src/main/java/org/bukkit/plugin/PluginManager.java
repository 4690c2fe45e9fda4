// Stand-in of the game server's API (Bukkit): loads plug-ins from plugin.yml, enables them and holds their commands.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final File pluginsFolder;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final Map<Class<?>, List<RegisteredListener>> listeners = new LinkedHashMap<>();

    public PluginManager(Server server, File pluginsFolder) {
        this.server = server;
        this.pluginsFolder = pluginsFolder;
    }

    /** Loads a plug-in jar, or a folder of classes, through its plugin.yml; it is not enabled yet. */
    @SuppressWarnings("unchecked")
    public Plugin loadPlugin(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
        PluginDescriptionFile description;
        // Without a plugin.yml, findResource gives null and openStream throws a
        // NullPointerException; Bukkit throws InvalidDescriptionException.
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsFolder, description.getName()), loader);
        for (Map.Entry<String, Map<String, Object>> c : description.getCommands().entrySet()) {
            Map<String, Object> values = c.getValue() == null ? Map.of() : c.getValue();
            Object aliases = values.getOrDefault("aliases", List.of());
            commandMap.register(new PluginCommand(c.getKey(), (String) values.get("usage"),
                    aliases instanceof List ? (List<String>) aliases : List.of(String.valueOf(aliases)), plugin));
        }
        plugins.put(description.getName(), plugin);
        return plugin;
    }

    /** Adds a stand-in plug-in that the server provides already enabled. */
    public void addEnabledPlugin(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(server, description, new File(pluginsFolder, description.getName()), plugin.getClass().getClassLoader());
        plugins.put(plugin.getName(), plugin);
        plugin.setEnabled(true);
    }

    /** Registers every @EventHandler method of the listener. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are scanned, and a disabled plug-in is
        // accepted; Bukkit also scans the class's own non-public methods and throws
        // IllegalPluginAccessException for a disabled plug-in.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1)
                listeners.computeIfAbsent(method.getParameterTypes()[0], k -> new ArrayList<>()).add(new RegisteredListener(listener, method, plugin));
        }
    }

    /** Drops every handler of the listener (HandlerList.unregisterAll). */
    public void unregisterEvents(Listener listener) {
        listeners.values().forEach(list -> list.removeIf(l -> l.getListener() == listener));
    }

    /** Hands the event to every handler of its type, lowest priority first. */
    public void callEvent(Event event) {
        List<RegisteredListener> handlers = new ArrayList<>();
        listeners.forEach((type, list) -> {
            if (type.isInstance(event)) handlers.addAll(list);
        });
        handlers.sort(Comparator.comparingInt(RegisteredListener::priority));
        for (RegisteredListener handler : handlers) {
            try {
                handler.callEvent(event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + handler.getPlugin().getName(), e.getCause());
            } catch (Exception e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), e);
            }
        }
    }

    public PluginCommand getCommand(String name) {
        return (PluginCommand) commandMap.getCommand(name);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    public void enablePlugin(Plugin plugin) {
        // Only a RuntimeException is caught here and in disablePlugin, so an Error thrown by
        // onEnable or onDisable reaches the caller; Bukkit catches and logs any Throwable.
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (RuntimeException e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
        }
    }

    public void disablePlugin(Plugin plugin) {
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (RuntimeException e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        server.getScheduler().cancelTasks(plugin);
        listeners.values().forEach(list -> list.removeIf(l -> l.getPlugin() == plugin));
    }

    /** Disables every plug-in, the last loaded first. */
    public void disablePlugins() {
        List<Plugin> all = new ArrayList<>(plugins.values());
        for (int i = all.size() - 1; i >= 0; i--) disablePlugin(all.get(i));
    }
}
