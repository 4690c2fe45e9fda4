// Stand-in of the game server's API (Bukkit): the contents of a plug-in's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> map;

    /**
     * Missing name, version or main fields are accepted and read back as "null"; Bukkit throws
     * InvalidDescriptionException.
     */
    public PluginDescriptionFile(InputStream in) {
        this(new Yaml().<Map<String, Object>>load(in));
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this(new LinkedHashMap<>(Map.of("name", name, "version", version, "main", main)));
    }

    private PluginDescriptionFile(Map<String, Object> map) {
        this.map = map;
    }

    public String getName() {
        return String.valueOf(map.get("name"));
    }

    public String getVersion() {
        return String.valueOf(map.get("version"));
    }

    public String getMain() {
        return String.valueOf(map.get("main"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = map.get("commands");
        return commands == null ? Map.of() : (Map<String, Map<String, Object>>) commands;
    }
}
