/*
 * Checks a remote server for a newer plugin build, asks the player to authorize through a
 * clickable link, polls until that authorization is accepted, and then downloads the new jar.
 * checkForUpdate fetches JSON inside a task from runKillableTask, compares versions with
 * getVersion, and passes the returned token to checkVerification, which reschedules itself every
 * 100 ticks and calls downloadLatest on success. downloadLatest writes the file through
 * downloadFile. Every request URL is built from the shared static host, data and suffix, so host
 * and suffix must be assigned before any call, because a null is concatenated as the text null.
 * Reloader can disable the running plugin, strip its listeners and commands, close its class
 * loader and load a jar in its place.
 */
package me.dramerio.economyshopgui.methodes;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.NoSuchFileException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.SortedSet;
import java.util.regex.Pattern;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class UpdateHandler {

    public static String host;
    public static String suffix;
    /**
     * Random per class load and sent as the key parameter in every form of data.
     */
    public static final long token = new SecureRandom().nextLong();
    /**
     * Query prefix for every request, picked by comparing two literals with "1" and "true", with a
     * third form as the fallback; suffix is always appended directly after it.
     */
    public static String data = "%%__POLYMART__%%".equals("1") ? "p/?download_token=%%__VERIFY_TOKEN__%%&user_id=0000000&resource_id=104414&nonce=NONCE_PLACEHOLDER&inject_version=%%__INJECT_VER__%%&download_agent=%%__AGENT__%%&download_time=%%__TIMESTAMP__%%&key=" + token + "&uuid=" : "%%__SONGODA__%%".equals("true") ? "s/?resource=104414&user_id=0000000&version=%%__VERSION__%%&nonce=NONCE_PLACEHOLDER&file_hash=%%__FILEHASH__%%&node=%%__SONGODA_NODE__%%&download_time=%%__TIMESTAMP__%%&key=" + token : "i/?resource=104414&user_id=0000000&nonce=NONCE_PLACEHOLDER&key=" + token + "&uuid=";

    /**
     * Sends the player progress and result messages; when a newer version exists it starts the
     * authorization polling rather than downloading straight away.
     */
    public static void checkForUpdate(Player player) {
        EconomyShopGUI.getInstance().runKillableTask(() -> {
                SendMessage.chatToPlayer(player, ChatColor.translateAlternateColorCodes('&', "&aChecking for updates..."));
                try {
                    // A null result is treated as an unreachable server; the running version is
                    // sent as an extra parameter.
                    String result = EconomyShopGUI.getInstance().getPost(host + ":2096/val/update/" + data + suffix + "&version=" + EconomyShopGUI.getInstance().getDescription().getVersion());
                    if (result == null) {
                        SendMessage.chatToPlayer(player, Lang.COULD_NOT_CHECK_FOR_UPDATES.get());
                        return;
                    }
                    // Gson maps JSON numbers to Double even under this String-typed map, which is
                    // why time is read through String.valueOf and Double.valueOf and then
                    // multiplied by 1000, treating it as seconds for SimpleDateFormat's
                    // milliseconds.
                    Map<String, String> gson = new Gson().fromJson(result, Map.class);

                    // Only a strictly higher remote version counts as an update; equal values fall
                    // through to the no-new-version message.
                    if (UpdateHandler.getVersion(EconomyShopGUI.getInstance().getDescription().getVersion()) < UpdateHandler.getVersion(gson.get("version"))) {
                        //The plugin is outdated
                        SendMessage.chatToPlayer(player, Lang.UPDATE_DETAILS.get().replace("%version%", gson.get("version")).replace("%title%", gson.get("title")).replace("%timestamp%", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Double.valueOf(String.valueOf(gson.get("time"))).longValue() * 1000L)).replace("%changelog%", gson.get("description")));
                        //The player needs to validate themselves before getting access to the update, so we're asking them to click on the link and authorize themselves
                        TextComponent message = new TextComponent(TextComponent.fromLegacyText(Lang.DISCORD_VALIDATION_REQUIRED.get()));
                        // The authorize link carries the token from the response, and the same
                        // token is used for polling and downloading.
                        message.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, host + ":2096/val/authorize/?token=" + gson.get("token")));
                        SendMessage.chatToPlayer(player, message);
                        // With 6000, polls run with timeouts 6000, 5900, ... 100, which is 60
                        // checks spaced 100 ticks apart before the expiry message.
                        UpdateHandler.checkVerification(player, gson.get("token"), gson.get("version"), 6000L);
                    } else SendMessage.chatToPlayer(player, Lang.NO_NEW_VERSION_FOUND.get());
                } catch (JsonSyntaxException e) {
                    // Only malformed JSON lands here; other failures are left to the caller of the
                    // task.
                    SendMessage.chatToPlayer(player, Lang.UNABLE_TO_CHECK_FOR_UPDATES.get());
                    e.printStackTrace();
                }
            }
        );
    }

    /**
     * Turns a version string into a comparable number, such as 1.2.0 to 1002000.
     */
    private static double getVersion(String version) {
        // Each number is padded to three digits before the dots go, so 1.10.0 (001010000) counts
        // above 1.9.0 (001009000)
        String v = Pattern.compile("[0-9]+").matcher(version).replaceAll(m -> String.format("%03d", Integer.parseInt(m.group()))).replace(".", "");
        // Regex that matches when string contains letters
        if (v.matches(".*[a-zA-Z].*")) {
            // For 1.2.0b3 the padded form is 001002000b003, which becomes 001002000.003 and parses
            // as 1002000.003; a dash is dropped and an a also becomes the decimal point.
            return Double.parseDouble(v.replace("b", ".").replace("-", "").replace("a", "."));
        } else
            return Double.parseDouble(v);
    }

    /**
     * Polls the check endpoint once per call and reschedules itself with a smaller timeout until
     * it gets a 202 or reaches zero.
     */
    private static void checkVerification(Player p, String validationToken, String version, long timeOut) {
        // The remaining budget for the next call; the chain ends on exactly zero, so the starting
        // value is meant to be a multiple of 100.
        long ticks = timeOut -= 100L;
        EconomyShopGUI.getInstance().runKillableTaskLater(() -> {
            try {
                // A fresh connection is opened for each poll, and the same validation token is
                // sent every time.
                HttpURLConnection conn = (HttpURLConnection) new URL(host + ":2096/val/check/" + data + suffix + "&token=" + validationToken).openConnection();

                // Only status 202 counts as authorized; any other status just keeps the polling
                // going.
                if (conn.getResponseCode() == 202) {
                    //Validation succeeded, downloading the update
                    SendMessage.chatToPlayer(p, Lang.VALIDATION_SUCCESSFUL.get());
                    downloadLatest(p, validationToken, version);
                    return;
                }
                if (ticks != 0L) UpdateHandler.checkVerification(p, validationToken, version, ticks);
                else
                    //Validation wasn't done in time, informing the player of it
                    SendMessage.chatToPlayer(p, Lang.VALIDATION_EXPIRED.get());
            } catch (IOException e) {
                // An IOException ends the chain, because nothing is rescheduled and the player
                // receives no message.
                e.printStackTrace();
            }
        }, 100);
    }

    private static void downloadLatest(Player p, String validationToken, String version) {
        // Targets Bukkit's update folder next to this plugin's data folder, where a jar is picked
        // up on the next server start, with the version in the file name.
        String path = EconomyShopGUI.getInstance().getDataFolder().getParent() + File.separator + Bukkit.getServer().getUpdateFolder() + File.separator + "EconomyShopGUI-Premium-" + version + ".jar";
        File folder = new File(path).getParentFile();
        // The update folder may not exist yet, and FileOutputStream cannot create missing
        // directories.
        if (!folder.exists()) folder.mkdirs();

        // Success or failure is only reported to the player, and nothing is reloaded here.
        if (downloadFile(validationToken, new File(path))) {
            SendMessage.chatToPlayer(p, Lang.UPDATE_DOWNLOAD_SUCCESS_RESTART.get());
        } else SendMessage.chatToPlayer(p, Lang.UPDATE_DOWNLOAD_FAILED.get());
    }

    /**
     * Unloads first and checks the file afterwards, so a missing file leaves the current plugin
     * already disabled while returning false.
     */
    private static boolean reloadPlugin(String path) {
        try {
            Reloader.unload(EconomyShopGUI.getInstance());
            File file = new File(path);
            if (!file.exists()) {
                throw new NoSuchFileException("Failed to load downloaded file '" + path + "'");
            }
            Reloader.load(file);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Streams the response body into output in 1 KB chunks and reports success only by whether the
     * file exists afterwards.
     */
    private static boolean downloadFile(String validationToken, File output) {
        try {
            URL url;
            //Downloading the plugin directly via our server.
            url = new URL(host + ":2096/val/downloadLatest/" + data + suffix + "&token=" + validationToken);

            BufferedInputStream bis = new BufferedInputStream(url.openStream());
            FileOutputStream fis = new FileOutputStream(output);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = bis.read(buffer, 0, 1024)) != -1) {
                fis.write(buffer, 0, count);
            }
            fis.close();
            bis.close();
            return output.exists();
        } catch (Exception ex) {
            // Any error, including a non-success HTTP status that openStream throws on, produces a
            // console warning and false.
            SendMessage.warnMessage("Failed to download update");
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Tears down a loaded plugin through reflection on Bukkit internals and loads a jar in its
     * place.
     */
    private static class Reloader {

        @SuppressWarnings({"unchecked", "ResultOfMethodCallIgnored"})
        public static void unload(Plugin plugin) throws Exception {
            // Disabling first lets the plugin run its own shutdown before its registrations are
            // stripped by hand.
            Bukkit.getPluginManager().disablePlugin(plugin);
            try {
                // Reads the plugin manager's private listener map and drops every listener owned
                // by this plugin; if that field is missing, the step is silently skipped.
                Field pluginField = Bukkit.getPluginManager().getClass().getDeclaredField("listeners");
                pluginField.setAccessible(true);
                Map<Event, SortedSet<RegisteredListener>> events = (Map<Event, SortedSet<RegisteredListener>>) pluginField.get(Bukkit.getPluginManager());
                events.values().forEach(registeredListeners -> registeredListeners.removeIf(registeredListener -> registeredListener.getPlugin() == plugin));
            } catch (Exception ignore) {
            }
            // Unlike the listener step, a failure while reflecting on the command map propagates
            // to the caller.
            Field pluginField = Bukkit.getPluginManager().getClass().getDeclaredField("commandMap");
            pluginField.setAccessible(true);
            SimpleCommandMap sCommandMap = (SimpleCommandMap) pluginField.get(Bukkit.getPluginManager());
            Field commandMap = SimpleCommandMap.class.getDeclaredField("knownCommands");
            commandMap.setAccessible(true);
            Map<String, Command> commands = (Map<String, Command>) commandMap.get(sCommandMap);
            // Only PluginCommand entries owned by this exact plugin instance are unregistered;
            // commands from other plugins stay.
            for (Map.Entry<String, Command> entry : commands.entrySet()) {
                if (entry.getValue() instanceof PluginCommand) {
                    PluginCommand command = (PluginCommand) entry.getValue();
                    if (command.getPlugin() == plugin) {
                        command.unregister(sCommandMap);
                    }
                }
            }

            // Clears the loader's plugin and pluginInit fields and closes it so the jar file is
            // released; any other kind of loader is left as is.
            ClassLoader cl = plugin.getClass().getClassLoader();
            if (cl instanceof URLClassLoader) {
                Field pf = cl.getClass().getDeclaredField("plugin");
                pf.setAccessible(true);
                pf.set(cl, null);
                Field pluginInit = cl.getClass().getDeclaredField("pluginInit");
                pluginInit.setAccessible(true);
                pluginInit.set(cl, null);
                ((URLClassLoader) cl).close();
            }
            System.gc();
        }

        /**
         * loadPlugin does not call onLoad, so it is called by hand before enabling, in the same
         * order as a normal startup.
         */
        public static void load(File file) throws Exception {
            Plugin newV = Bukkit.getPluginManager().loadPlugin(file);
            newV.onLoad();
            Bukkit.getPluginManager().enablePlugin(newV);
        }
    }
}
