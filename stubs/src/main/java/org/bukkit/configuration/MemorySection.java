// Stand-in of the game server's API (Bukkit): a section of a configuration, as a configuration
// holds its sections.
package org.bukkit.configuration;

public class MemorySection extends ConfigurationSection {

    protected MemorySection(String path) {
        super(path);
    }
}
