// Stand-in of the game server's console (the host program): starts the server in ./server (or the
// folder named by -Dserver.folder) with the plug-in jars given as arguments, copied into its plugins
// folder, then reads one action per line from standard input and prints what players see. The
// README lists the lines it understands.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public final class Main {
    private static final String EOF = "\0eof";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(System.getProperty("server.folder", "server"));
        File plugins = new File(folder, "plugins");
        plugins.mkdirs();
        // Here the arguments are plug-in jars copied into the plugins folder, whereas the real
        // CraftBukkit Main reads its arguments as server options.
        for (String jar : args) {
            File source = new File(jar);
            Files.copy(source.toPath(), new File(plugins, source.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        List<File> jars = new ArrayList<>();
        File[] files = plugins.listFiles((dir, name) -> name.endsWith(".jar"));
        if (files != null) jars.addAll(List.of(files));

        CraftServer server = new CraftServer(folder);
        server.start(jars);
        server.getLogger().info("Done! Type a line (see the README)");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        long waitTicks = 0;
        while (true) {
            long next = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(50);
            server.tick();
            if (waitTicks > 0) waitTicks--;
            String line;
            while (waitTicks == 0 && (line = lines.poll()) != null) {
                // Unlike the real console, where stop is a command the server dispatches, it is
                // caught here before any dispatch. The end of standard input stops the server in
                // the same way.
                if (line.equals(EOF) || line.trim().equals("stop")) {
                    server.stop();
                    System.exit(0);
                }
                try {
                    waitTicks = handle(server, line.trim());
                } catch (RuntimeException e) {
                    System.out.println("! " + e);
                }
            }
            long sleep = next - System.nanoTime();
            if (sleep > 0) TimeUnit.NANOSECONDS.sleep(sleep);
        }
    }

    /** Carries out one console line; returns how many ticks to wait before the next line. */
    private static long handle(CraftServer server, String line) {
        if (line.isEmpty() || line.startsWith("#")) return 0;
        System.out.println("> " + line);
        String[] w = line.split(" ", 3);
        switch (w[0]) {
            case "join":
                server.join(w[1]);
                return 0;
            case "quit":
                server.quit(w[1]);
                return 0;
            case "op":
                player(server, w[1]).setOp(true);
                return 0;
            case "perm":
                player(server, w[1]).addPermission(w[2]);
                return 0;
            case "cmd":
                server.dispatchCommand(sender(server, w[1]), w[2]);
                return 0;
            case "chat":
                server.chat(player(server, w[1]), w[2]);
                return 0;
            case "tab":
                System.out.println("[" + w[1] + "] suggestions: " + server.tabComplete(sender(server, w[1]), w[2]));
                return 0;
            case "give":
                String[] item = w[2].split(" ");
                server.give(player(server, w[1]), new ItemStack(Material.valueOf(item[0].toUpperCase()), item.length > 1 ? Integer.parseInt(item[1]) : 1));
                return 0;
            case "inv":
                server.showInventory(player(server, w[1]));
                return 0;
            case "hold":
                player(server, w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                return 0;
            case "place":
                server.place(player(server, w[1]));
                return 0;
            case "anvil":
                if (w.length < 3) server.openAnvil(player(server, w[1]));
                else server.renameInAnvil(player(server, w[1]), w[2]);
                return 0;
            case "click":
                String[] click = w[2].split(" ");
                InventoryClickEvent event = server.click(player(server, w[1]), Integer.parseInt(click[0]),
                        click.length > 1 ? ClickType.valueOf(click[1].toUpperCase()) : ClickType.LEFT);
                if (event.isCancelled()) System.out.println("[" + w[1] + "] (the click was cancelled)");
                return 0;
            case "wait":
                return Long.parseLong(w[1]);
            default:
                System.out.println("! unknown line: " + line);
                return 0;
        }
    }

    private static CommandSender sender(CraftServer server, String name) {
        return name.equalsIgnoreCase("console") ? server.getConsoleSender() : player(server, name);
    }

    private static Player player(CraftServer server, String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }
}
