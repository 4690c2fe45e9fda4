package me.dramerio.economyshopgui;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;

/**
 * The console server, started in its own folder with the plug-in's built classes.
 */
public class ServerFixture implements AutoCloseable {

    public final CraftServer server;
    public final Path dataFolder;

    public ServerFixture(Path folder) throws Exception {
        this(folder, Map.of());
    }

    /**
     * @param files files of the plug-in's data folder ("../" for the plugins folder), written before
     *     the start
     */
    public ServerFixture(Path folder, Map<String, String> files) throws Exception {
        this.dataFolder = folder.resolve("plugins/EconomyShopGUI-Premium");
        for (Map.Entry<String, String> file : files.entrySet()) {
            Path path = this.dataFolder.resolve(file.getKey()).normalize();
            Files.createDirectories(path.getParent());
            Files.writeString(path, file.getValue());
        }
        this.server = new CraftServer(folder.toFile());
        this.server.start(List.of(new File("target/classes")));
    }

    /**
     * Runs the command line as the player and returns the messages it was sent meanwhile.
     */
    public List<String> command(Player player, String line) {
        int before = player.getReceivedMessages().size();
        this.server.dispatchCommand(player, line);
        return new ArrayList<>(player.getReceivedMessages().subList(before, player.getReceivedMessages().size()));
    }

    @Override
    public void close() {
        this.server.stop();
    }
}
