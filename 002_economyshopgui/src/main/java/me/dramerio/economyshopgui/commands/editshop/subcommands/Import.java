/*
 * Implements the edit-shop import subcommand, which copies or converts shop data from another
 * plugin's data folder into this plugin's own config.yml, sections/ and shops/. perform checks the
 * source key and file name and stores them in shared fields. It then calls importChanges, or
 * completeImporting for a confirmed second run. Each path that deletes or overwrites shop files
 * first zips the current layout into backups/ through createZipFile and zipLayout. One source is
 * imported in two steps: a first run converts its YAML into a ShopGUIPlusData kept in the data
 * field and prints a summary, and a later run with confirm clears the current files and writes
 * that data out.
 */
package me.dramerio.economyshopgui.commands.editshop.subcommands;

import com.earth2me.essentials.Essentials;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.commands.editshop.Methods;
import me.dramerio.economyshopgui.commands.editshop.SubCommad;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.config.Config;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.objects.shops.ShopSection;
import me.dramerio.economyshopgui.objects.shops.ShopType;
import me.dramerio.economyshopgui.util.ConfigUtil;
import me.dramerio.economyshopgui.util.PermissionsCache;
import me.dramerio.economyshopgui.util.PotionTypes;
import com.cryptomorin.xseries.XMaterial;
import me.dramerio.economyshopgui.util.exceptions.ItemImportException;
import me.dramerio.economyshopgui.util.exceptions.ItemLoadException;
import me.dramerio.economyshopgui.util.exceptions.UnsupportedItemFlagException;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.NamespacedKey;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;
import org.bukkit.util.StringUtil;

/**
 * One instance holds the source and file chosen by the latest perform call and the prepared
 * preview data, so successive calls on it share that state.
 */
public class Import extends SubCommad {

    private final Methods methods;
    private final EconomyShopGUI plugin;
    /**
     * Assigned from the server's plugin manager in the Essentials branch of importChanges just
     * before worth.yml is parsed; getMaterial(String) reads its item database and depends on that
     * assignment having happened first.
     */
    private Essentials ess;
    /**
     * Maps each source key to the file names it accepts, where the value all stands for the whole
     * source folder. Built once from the folders present at construction time, so a source folder
     * that appears later is not offered.
     */
    private final Map<String, List<String>> supported;
    /**
     * Read by the guishop branch of importChanges, which tests whether it is empty, and cleared by
     * the task that emptyCache schedules.
     */
    private Map<String, Object> CACHE;

    /**
     * Result of the most recent preview run, replaced by each new one; completeImporting refuses
     * to write anything while it is still null.
     */
    private ShopGUIPlusData data;
    /**
     * pluginName, fileName and file are set by perform before it calls either import method, and
     * those methods read them instead of taking parameters; both names are lowercased with the
     * English locale.
     */
    String pluginName;
    String fileName;
    File file;

    public Import(EconomyShopGUI plugin, Methods methods) {
        this.plugin = plugin;
        this.methods = methods;
        // Computing the supported map here, rather than on each call, means perform and tab
        // completion both see the same snapshot of the plugins folder.
        this.supported = getSupportedFiles();
    }

    @Override
    public String getName() {
        return "import";
    }

    @Override
    public String getDescription() {
        return Lang.EDITSHOP_IMPORT_SUBCOMMAND_DESC.get();
    }

    @Override
    public String getSyntax() {
        return Lang.EDITSHOP_IMPORT_SUBCOMMAND_SYNTAX.get();
    }

    @Override
    public boolean hasPermission(CommandSender source) {
        // The node is built from getName, so the checked permission is
        // EconomyShopGUI.eshop.import, and renaming the subcommand would change the node as well.
        return PermissionsCache.hasPermission(source,"EconomyShopGUI.eshop." + this.getName());
    }

    /**
     * Reads args[1] as the source key, args[2] as the file name and an optional args[3] of
     * confirm; args[0] is not read here. Each missing or unknown argument ends with a message and
     * no import. Example: import essentials worth.yml passes every check and runs importChanges,
     * while a fourth argument of confirm only changes the path for the one source tested below.
     */
    @Override
    public void perform(Object logger, String[] args) {
        if (args.length > 1) {
            if (this.supported.containsKey(args[1].toLowerCase(Locale.ENGLISH))) {
                pluginName = args[1].toLowerCase(Locale.ENGLISH);
                if (args.length > 2) {
                    fileName = args[2].toLowerCase(Locale.ENGLISH);
                    file = getFile(pluginName, fileName);
                    // file is null when the source folder, or for the Essentials source the named
                    // file, is missing; the second test rejects names not listed for the source,
                    // so folder sources only accept the literal all.
                    if (file != null && this.supported.get(pluginName).contains(fileName)) {
                        // confirm is honoured only for the source tested here; any other source
                        // ignores a fourth argument and runs a normal import.
                        if (args.length > 3 && args[3].equalsIgnoreCase("confirm") && pluginName.equalsIgnoreCase("shopguiplus")) completeImporting(logger);
                        else importChanges(logger);
                    } else {
                        SendMessage.sendMessage(logger, Lang.FILE_NOT_FOUND.get()
                                .replace("%fileName%", fileName)
                                .replace("%pluginName%", pluginName));
                    }
                } else {
                    SendMessage.sendMessage(logger, this.getSyntax());
                }
            } else {
                SendMessage.sendMessage(logger, Lang.PLUGIN_NOT_FOUND.get());
            }
        } else {
            SendMessage.sendMessage(logger, this.getSyntax());
        }
    }

    /**
     * Looks for sibling folders of this plugin's data folder, that is entries of the server's
     * plugins directory, and adds a key for each one that exists as a directory. Keys are
     * lowercase because perform and tab completion compare them against lowercased input.
     */
    private Map<String, List<String>> getSupportedFiles() {
        Map<String, List<String>> supported = new HashMap<>();

        File dataFolder = new File(plugin.getDataFolder().getParent() + "/EconomyShopGUI/");
        if (dataFolder.exists() && dataFolder.isDirectory()) supported.put("economyshopgui", Arrays.asList("all"));

        dataFolder = new File(plugin.getDataFolder().getParent() + "/Essentials/");
        if (dataFolder.exists() && dataFolder.isDirectory()) supported.put("essentials", Arrays.asList("worth.yml"));

        dataFolder = new File(plugin.getDataFolder().getParent() + "/ShopGUIPlus/");
        if (dataFolder.exists() && dataFolder.isDirectory()) supported.put("shopguiplus", Arrays.asList("all"));

        return supported;
    }

    /**
     * Uses the pluginName field, so it only gives a meaningful result after perform has set that
     * field.
     */
    private File getFile(String fileName) {
        return getFile(this.pluginName, fileName);
    }

    /**
     * Resolves a source on disk. Only the Essentials case appends fileName; the folder sources
     * return the folder itself whatever fileName holds, and perform's check against the supported
     * list is what limits them to all. A path that does not exist yields null instead of a File.
     */
    private File getFile(String pluginName, String fileName) {
        switch (pluginName.toLowerCase(Locale.ENGLISH)) {
            case("essentials"):
                File config = new File(plugin.getDataFolder().getParent() + "/Essentials/" + fileName);
                return config.exists() ? config : null;
            case("economyshopgui"):
                config = new File(plugin.getDataFolder().getParent() + "/EconomyShopGUI/");
                return config.exists() ? config : null;
            case("shopguiplus"):
                config = new File(plugin.getDataFolder().getParent() + "/ShopGUIPlus/");
                return config.exists() ? config : null;
            default:
                return null;
        }
    }

    @Override
    public List<String> getTabCompletion(String[] args) {
        switch (args.length) {
            case (2):
                if (!args[1].isEmpty()) {
                    List<String> completions = new ArrayList<>();
                    StringUtil.copyPartialMatches(args[1], this.supported.keySet(), completions);
                    Collections.sort(completions);
                    return completions;
                } else return new ArrayList<>(this.supported.keySet());
            case (3):
                if (this.supported.containsKey(args[1].toLowerCase(Locale.ENGLISH))) {
                    if (!args[2].isEmpty()) {
                        List<String> completions = new ArrayList<>();
                        StringUtil.copyPartialMatches(args[2], this.supported.get(args[1].toLowerCase(Locale.ENGLISH)), completions);
                        Collections.sort(completions);
                        return completions;
                    } else return this.supported.get(args[1].toLowerCase(Locale.ENGLISH));
                } else return null;
        }
        return null;
    }

    /**
     * Resolves an Essentials item name or alias through its item database and converts the
     * resulting stack to an XMaterial. Any exception, including an unknown name, becomes null so
     * the caller skips that worth entry; ess must already be set.
     */
    private XMaterial getMaterial(String item) {
        try {
            ItemStack is = ess.getItemDb().get(item);
            return XMaterial.matchXMaterial(is);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expands a wildcard entry worth.<item>.* into concrete materials by trying data values 0, 1,
     * 2 and so on as <item>:<d>. It stops at the first value XMaterial cannot match or cannot turn
     * into an item. Data values with their own key under worth.<item> are left out because the
     * caller prices them separately. Example: with * and 14 listed for wool, it returns wool:0 to
     * wool:13, then wool:15 onward until matching fails.
     */
    private List<XMaterial> getMaterials(ConfigurationSection config, String item) {
        List<XMaterial> mats = new ArrayList<>();

        int d = 0;
        Optional<XMaterial> mat;
        do {
            mat = XMaterial.matchXMaterial(item + ":" + d);
            // -5.0 works as a not-a-number marker: getDouble returns this default when the * key
            // is missing or holds something other than a number, which ends the loop with whatever
            // was collected.
            if (mat.isPresent() && mat.get().parseItem() != null && config.getDouble("worth." + item + ".*", -5.0) != -5.0) {
                if (!config.getConfigurationSection("worth." + item).getKeys(false).contains(String.valueOf(d))) mats.add(mat.get());
                d++;
            } else {
                return mats;
            }
        }  while (true);
    }

    /**
     * Matches one explicit data value such as wool:14, returning null when XMaterial has no match,
     * the match has no item form on this server, or worth.<item>.<data> is not a number. The loop
     * body returns on its first pass in every case.
     */
    private XMaterial getMaterial(ConfigurationSection config, String item, String data) {
        Optional<XMaterial> mat;
        do {
            mat = XMaterial.matchXMaterial(item + ":" + data);
            if (mat.isPresent() && mat.get().parseItem() != null && config.getDouble("worth." + item + "." + data, -5.0) != -5.0) {
                return mat.get();
            } else {
                return null;
            }
        } while (true);
    }

    /**
     * Runs the import for the source chosen in perform, branching on pluginName once more.
     * Branches that replace or delete files take a backup first and return early if it fails. None
     * of the branches reloads the shops itself; they end by telling the user to reload.
     */
    private void importChanges(Object logger) {
        // Copies another installation's layout over this one: config.yml first, then sections/ and
        // shops/ after emptying the local folders, then stands.json when present. Files that exist
        // only locally are lost, because the local folders are cleared before copying.
        if (pluginName.equalsIgnoreCase("economyshopgui")) {
            try {
                // The backup is taken before any copy or delete so the zip holds the layout being
                // replaced; an IOException here returns before anything is touched.
                Path path = this.createZipFile();
                SendMessage.infoMessage(ChatColor.GREEN + "Creating backup of current shop layout, this can be found in " + path.toFile().getAbsolutePath() + "...", logger);
                // createZipFile returns the path without an extension, so .zip is appended here to
                // get the file that is actually written.
                FileOutputStream outputStream = new FileOutputStream(path + ".zip");
                ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
                this.zipLayout(zipOutputStream);
                zipOutputStream.close();
                outputStream.close();
            } catch (IOException e) {
                SendMessage.warnMessage("Failed to create backup of current shop layout.", logger);
                e.printStackTrace();
                return;
            }

            try {
                // A failed copy is only printed; the steps below still run and rewrite whatever
                // config.yml is present locally.
                Files.copy(Paths.get(file.getPath(), "config.yml"), ConfigManager.getConfig().getFilePath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Loads the copied config.yml, removes its config-version key by setting it to null,
            // and saves it back; java.io.File drops the trailing slash, so load and save both
            // address the same file.
            YamlConfiguration conf = plugin.loadConfiguration(new File(plugin.getDataFolder() + "/config.yml/"), fileName);
            conf.set("config-version", null);

            ConfigUtil.save(conf, new File(plugin.getDataFolder() + "/config.yml/"));

            // Import sections
            File sectionFolder = new File(plugin.getDataFolder() + File.separator + "sections");
            // Deletion errors are swallowed, so a file that cannot be removed, or a subfolder that
            // is not empty, stays in place and may be overwritten by the copy below.
            if (sectionFolder.exists() && sectionFolder.isDirectory()) {
                for (File config : sectionFolder.listFiles()) {
                    try {
                        Files.delete(config.toPath());
                    } catch (IOException ignored) {
                    }
                }
            }

            File sections = new File(file.getPath(), "sections");
            if (sections.exists() && sections.isDirectory()) {
                // Each file is copied on its own so a failure only skips that one file with a
                // warning; the target keeps the source file name and replaces any local file of
                // that name.
                if (sections.listFiles().length != 0) {
                    for (File config : sections.listFiles()) {
                        try {
                            Files.copy(config.toPath(), Paths.get(plugin.getDataFolder() + "/sections/" + config.getName()), StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            SendMessage.warnMessage("Error while importing 'sections/" + config.getName() + "' from EconomyShopGUI, skipping...");
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Import shops
            File shopsFolder = new File(plugin.getDataFolder() + File.separator + "shops");
            if (shopsFolder.exists() && shopsFolder.isDirectory()) {
                for (File config : shopsFolder.listFiles()) {
                    try {
                        Files.delete(config.toPath());
                    } catch (IOException ignored) {
                    }
                }
            }

            File shops = new File(file.getPath(), "shops");
            if (shops.exists() && shops.isDirectory()) {
                if (shops.listFiles().length != 0) {
                    for (File config : shops.listFiles()) {
                        try {
                            Files.copy(config.toPath(), Paths.get(plugin.getDataFolder() + "/shops/" + config.getName()), StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            SendMessage.warnMessage("Error while importing 'shops/" + config.getName() + "' from EconomyShopGUI, skipping...");
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Import stands
            File stands = new File(file.getPath(), "stands.json");
            // When the source has no stands.json the local one is kept as it is, unlike sections
            // and shops, which are cleared first whatever the source holds.
            if (stands.exists()) {
                try {
                    Files.copy(Paths.get(file.getPath(), "stands.json"), Paths.get(plugin.getDataFolder().getPath(), "stands.json"), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            SendMessage.sendMessage(logger, ChatColor.GREEN + "Import complete, use command " + ChatColor.WHITE + "/sreload" + ChatColor.GREEN + " to reload the changes.");
        } else if (pluginName.equalsIgnoreCase("essentials")) {
            // Essentials must be loaded with a ready item database, because getMaterial(String)
            // resolves worth.yml names through it; otherwise the branch stops before taking a
            // backup.
            ess = (Essentials) Bukkit.getServer().getPluginManager().getPlugin("Essentials");
            if (ess == null || !ess.getItemDb().isReady()) {
                SendMessage.sendMessage(logger, ChatColor.RED + "Could not load essentials, please make sure EssentialsX is installed with the latest version.");
                return;
            }

            SendMessage.infoMessage(ChatColor.GREEN + "Creating backup of current shop layout...", logger);
            try {
                FileOutputStream outputStream = new FileOutputStream(this.createZipFile() + ".zip");
                ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
                this.zipLayout(zipOutputStream);
                zipOutputStream.close();
                outputStream.close();
            } catch (IOException e) {
                SendMessage.warnMessage("Failed to create backup of current shop layout.", logger);
                e.printStackTrace();
                return;
            }

            // Only worth.yml is handled; perform already limits this source to that name, so the
            // default case is reached only if the two lists differ.
            switch (fileName) {
                case ("worth.yml"):
                    FileConfiguration worthConfig = plugin.loadConfiguration(file, fileName);
                    Map<XMaterial, Double> mats = new HashMap<>();
                    // Builds a material to sell price map from the worth section. A key whose
                    // value is a plain number is one item name resolved through Essentials. A key
                    // holding a section lists data values, where * covers every data value not
                    // listed explicitly. Example: worth.stone: 1.5 maps stone to 1.5, while
                    // worth.wool with keys * and 14 gives wool:14 its own price and every other
                    // matching wool value the * price. A later put for the same material replaces
                    // an earlier one.
                    for (String item : worthConfig.getConfigurationSection("worth").getKeys(false)) {
                        // getDouble returns the -5.0 default when the value is not a number, which
                        // is how a nested section of data values is told apart from a flat price.
                        if (worthConfig.getDouble("worth." + item, -5.0) == -5.0) {
                            for (String data : worthConfig.getConfigurationSection("worth." + item).getKeys(false)) {
                                if (data.equals("*")) getMaterials(worthConfig, item)
                                        .forEach(worthMat -> mats.put(worthMat, worthConfig.getDouble("worth." + item + ".*")));
                                else {
                                    XMaterial mat = getMaterial(worthConfig, item, data);
                                    if (mat != null) mats.put(mat, worthConfig.getDouble("worth." + item + "." + data));
                                }
                            }
                        } else {
                            XMaterial mat = getMaterial(item);
                            if (mat != null) mats.put(mat, worthConfig.getDouble("worth." + item));
                        }
                    }
                    int count = 0;
                    Set<String> updated = new HashSet<>();
                    // Walks every loaded section except rotating ones and updates each item whose
                    // given item maps to an imported material; display items and items with load
                    // errors are left alone. Several shop items with the same material all receive
                    // the same price.
                    for (ShopSection section : plugin.getSections().values()) {
                        if (section.getType() == ShopType.ROTATING) continue;

                        for (ShopItem shopItem : section.getShopItems()) {
                            if (!shopItem.hasItemError() && !shopItem.isDisplayItem() && mats.containsKey(XMaterial.matchXMaterial(shopItem.getItemToGive()))) {
                                // The current buy price is stored negated, and a missing one is
                                // read as 1.0: 20 becomes -20, and absent becomes -1. Running this
                                // import a second time keeps it negative.
                                ConfigManager.getShop(section.getSection()).set("pages." + shopItem.itemLoc + ".buy", -Math.abs(ConfigManager.getShop(section.getSection())
                                        .getDouble("pages." + shopItem.itemLoc + ".buy", 1.0)));
                                // The sell price is written straight from worth.yml; the shop
                                // config is changed in memory here and saved below, once per
                                // section that changed.
                                ConfigManager.getShop(section.getSection()).set("pages." + shopItem.itemLoc + ".sell", mats.get(XMaterial
                                        .matchXMaterial(shopItem.getItemToGive())));
                                SendMessage.infoMessage("Imported item '" + XMaterial.matchXMaterial(shopItem.getItemToGive()).name() +
                                        "' from worth.yml with a sell price of '" + mats.get(XMaterial.matchXMaterial(shopItem.getItemToGive())) + "'");
                                updated.add(section.getSection());
                                count++;
                            }
                        }
                    }
                    // Only sections that actually changed are saved, which is why their names are
                    // gathered in a set instead of saving every shop.
                    updated.forEach(section -> ConfigManager.saveShop(section));
                    SendMessage.sendMessage(logger, ChatColor.GREEN + "Import success, " + count + " items where imported. See the console for more details.");
                    break;
                default:
                    SendMessage.sendMessage(logger, Lang.FILE_NOT_FOUND.get());
            }

            SendMessage.sendMessage(logger, Lang.EDITSHOP_RELOAD_SHOP_TO_SEE_CHANGES.get());
        } else if (pluginName.equalsIgnoreCase("guishop")) {
            // With an empty CACHE this branch only parses the file and reports counts; with
            // entries it takes a backup, clears sections/ and shops/ and creates one section
            // config per cached name.
            if (this.CACHE.isEmpty()) {
                YamlConfiguration shops = plugin.loadConfiguration(file, fileName);
                int sections = 0;
                int items = 0;
                int failed = 0;
                Map<String, Object> loadedSections = new HashMap<>();
                // Each top-level key is a section. Page names come from the keys of
                // <section>.pages and each page's items from <section>.<page>.items. Items that
                // throw are counted as failed and skipped, and a section with no items is reported
                // and left out of loadedSections.
                for (String section : shops.getKeys(false)) {
                    Map<String, Object> sectionItems = new HashMap<>();
                    for (String page : shops.getConfigurationSection(section + ".pages").getKeys(false)) {
                        for (String item : shops.getConfigurationSection(section + "." + page + ".items").getKeys(false)) {
                            ConfigurationSection shopItem = shops.getConfigurationSection(section + "." + page + ".items." + item);
                            try {
                                // The key keeps the source's page and item names, giving paths of
                                // the form pages.<page>.items.<item> inside the section's map.
                                sectionItems.put("pages." + page + ".items." + item, this.importGUIShopItem(shopItem));
                                items++;
                            } catch (Exception e) {
                                failed++;
                                SendMessage.warnMessage("A error occurred while loading item '" + shopItem.getCurrentPath() + "' from GUIShop, skipping...");
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!sectionItems.isEmpty()) {
                        SendMessage.infoMessage("Successfully loaded " + sectionItems.size() + " items from shop section " + section);
                        loadedSections.put(section, sectionItems);
                        sections++;
                    } else SendMessage.infoMessage("Couldn't find any item inside section " + section + ", skipping...");
                }

                if (failed == 0) SendMessage.sendMessage(logger, ChatColor.GREEN + "Completed, " + items + " item(s) where loaded from " + sections + " sections.");
                else SendMessage.sendMessage(logger, ChatColor.GREEN + "Successfully loaded " + items + " item(s) from " + sections + " sections.\n" +
                        ChatColor.RED + failed + " item(s) failed to load, see the console for more info.");
                SendMessage.sendMessage(logger, ChatColor.GREEN + "You have 60 seconds to complete the import using " + ChatColor.WHITE + "/editshop import guishop" + ChatColor.GREEN + " again which will replace the existing shops.yml.");
                // Schedules CACHE to be cleared later, which limits how long a second run can pick
                // up the entries.
                this.emptyCache();
            } else {
                SendMessage.infoMessage(ChatColor.GREEN + "Creating backup of current shop layout...", logger);
                try {
                    FileOutputStream outputStream = new FileOutputStream(this.createZipFile() + ".zip");
                    ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
                    this.zipLayout(zipOutputStream);
                    zipOutputStream.close();
                    outputStream.close();
                } catch (IOException e) {
                    SendMessage.warnMessage("Failed to create backup of current shop layout.", logger);
                    e.printStackTrace();
                    return;
                }

                // Cleaning old sections
                File sectionFolder = new File(plugin.getDataFolder() + File.separator + "sections");
                if (sectionFolder.exists() && sectionFolder.isDirectory()) {
                    for (File config : sectionFolder.listFiles()) {
                        try {
                            Files.delete(config.toPath());
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Cleaning old shops
                File shopsFolder = new File(plugin.getDataFolder() + File.separator + "shops");
                if (shopsFolder.exists() && shopsFolder.isDirectory()) {
                    for (File config : shopsFolder.listFiles()) {
                        try {
                            Files.delete(config.toPath());
                        } catch (IOException ignored) {
                        }
                    }
                }

                // Creates a section config named after each cached key, after the old section and
                // shop files have been removed above.
                for (String section : this.CACHE.keySet()) {
                    plugin.getConfigManager().createSectionConfig(section);
                }
            }

            SendMessage.sendMessage(logger, Lang.EDITSHOP_RELOAD_SHOP_TO_SEE_CHANGES.get());
        } else if (pluginName.equalsIgnoreCase("shopguiplus")) {
            long start = System.currentTimeMillis();
            ShopGUIPlusData data = new ShopGUIPlusData();
            // These counters feed only the summary: configItem and failedConfigItem for menu,
            // button, fill and special items, sectionItems for main menu entries, items and failed
            // for shop items, unsupported for UnsupportedItemFlagException rejections, and
            // unsupportedSections for sections disabled over their economy.
            int sectionItems = 0;
            int sections = 0;
            int items = 0;
            int failed = 0;
            int unsupported = 0;
            int configItem = 0;
            int failedConfigItem = 0;
            int unsupportedSections = 0;
            SendMessage.sendMessage(logger, "§cPlease note that this command might not import every setting correctly as its supposed to work " +
                    "for ShopGUI+(mostly items will be imported), so we recommend going over the config.yml of EconomyShopGUI manually after importing has completed.");
            SendMessage.sendMessage(logger, "§aStarted importing of ShopGUI+, this might take some time depending on how many shops and items there are...");
            File cf = new File(file.getPath(), "/config.yml");
            // Main menu entries keyed by the section they open. Filled from shopMenuItems,
            // extended below with per-shop title, economy and nav bar settings, then copied into
            // data's sections map at the end. A shop whose section has no entry here is treated as
            // disabled.
            Map<String, Map<String, Object>> sectionOverrides = new HashMap<>();
            // Without the source config.yml no menu, nav bar or screen settings are imported, and
            // because sectionOverrides then stays empty, every shop file below is treated as
            // disabled.
            if (cf.exists()) {
                YamlConfiguration guiConfig = plugin.loadConfiguration(cf, fileName);
                if (guiConfig.get("specialElements") != null) {
                    // Special elements are kept only in data's specials map and are placed into
                    // nav bars further down; an element without a material throws and is counted
                    // as a failed config item.
                    for (String item : guiConfig.getConfigurationSection("specialElements").getKeys(false)) {
                        try {
                            Map<String, Object> keys = this.importShopGUIPlusSpecialItem(guiConfig.getConfigurationSection("specialElements." + item));
                            if (keys.isEmpty()) continue;
                            data.addSpecial(item,
                                    keys);
                            configItem++;
                        } catch (Exception e) {
                            if (e instanceof UnsupportedItemFlagException) unsupported++;
                            else failedConfigItem++;
                            SendMessage.warnMessage(e.getMessage());
                            e.printStackTrace();
                            SendMessage.warnMessage("Item at location 'specialElements." + item + "'");
                        }
                    }
                }
                if (guiConfig.get("shopMenuItems") != null) {
                    for (String section : guiConfig.getConfigurationSection("shopMenuItems").getKeys(false)) {
                        try {
                            // Entries of type special come back empty and are skipped. Otherwise
                            // an entry is stored under the shop it opens, or under its own key
                            // when it names no shop, in which case it becomes a display item.
                            // Example: shopMenuItems.ores with shop mining is stored under mining;
                            // an entry whose shop is an empty string is stored under a generated
                            // fill-<n> name.
                            Map<String, Object> keys = importShopGUIPlusSectionItem(data, guiConfig.getConfigurationSection("shopMenuItems." + section));
                            if (keys.isEmpty()) continue;
                            if (!keys.containsKey("section")) keys.put("display-item", true);
                            sectionOverrides.put(keys.containsKey("section") ? (String) keys.remove("section") : section, keys);
                            sectionItems++;
                        } catch (Exception e) {
                            if (e instanceof UnsupportedItemFlagException) unsupported++;
                            else failedConfigItem++;
                            SendMessage.warnMessage(e.getMessage());
                            e.printStackTrace();
                            SendMessage.warnMessage("Item at location 'shopMenuItems." + section + "'");
                        }
                    }
                }

                if (guiConfig.get("shopMenuSize") != null) {
                    try {
                        // Converts the slot count to rows: 54 gives floor(54 / 9) = 6 and 45 gives
                        // 5. A non-numeric value falls back to 6 rows.
                        data.addConfigData("main-menu.gui-rows", (int) Math.floor(Integer.parseInt(guiConfig.getString("shopMenuSize")) / (double) 9));
                        configItem++;
                    } catch (NumberFormatException e) {
                        SendMessage.errorMessage("Failed to import main shop size for '" + guiConfig.getString("shopMenuSize") + "', using 54 as default...");
                        data.addConfigData("main-menu.gui-rows", 54 / 9);
                    }

                }
                if (guiConfig.get("shopMenuFillItem") != null) {
                    try {
                        Map<String, Object> item = importShopGUIPlusFillItem(guiConfig.getConfigurationSection("shopMenuFillItem"));
                        if (!item.isEmpty()) {
                            data.addConfigData("main-menu.fill-item", item);
                            configItem++;
                        }
                    } catch (Exception e) {
                        failedConfigItem++;
                        SendMessage.warnMessage(e.getMessage());
                        e.printStackTrace();
                        SendMessage.warnMessage("Item at location 'shopMenuFillItem'");
                    }
                }
                // Import special items into main menu fill item layout, this will replace the fill item at the set slots
                Map<Integer, Object> main_menu_navbar = new HashMap<>();
                // Places each special element into the main menu nav bar, trying positions in the
                // order 9, 1, 8, 2, 7, 3, 6, 4, 5 so items fill from both ends toward the middle:
                // the first special goes to 9, the second to 1, the third to 8. A tenth special
                // finds all nine positions taken and is only logged. Specials are visited in
                // HashMap order, so the source file's order does not decide positions.
                for (String special : data.getSpecials().keySet()) {
                    if (main_menu_navbar.containsKey(9)) {
                        if (main_menu_navbar.containsKey(1)) {
                            if (main_menu_navbar.containsKey(8)) {
                                if (main_menu_navbar.containsKey(2)) {
                                    if (main_menu_navbar.containsKey(7)) {
                                        if (main_menu_navbar.containsKey(3)) {
                                            if (main_menu_navbar.containsKey(6)) {
                                                if (main_menu_navbar.containsKey(4)) {
                                                    if (main_menu_navbar.containsKey(5)) {
                                                        SendMessage.errorMessage("Cannot store special item inside main menu navigation bar. Reason: Navigation bar" +
                                                                " already contains 9 items.");
                                                    } else main_menu_navbar.put(5, data.getSpecial(special));
                                                } else main_menu_navbar.put(4, data.getSpecial(special));
                                            } else main_menu_navbar.put(6, data.getSpecial(special));
                                        } else main_menu_navbar.put(3, data.getSpecial(special));
                                    } else main_menu_navbar.put(7, data.getSpecial(special));
                                } else main_menu_navbar.put(2, data.getSpecial(special));
                            } else main_menu_navbar.put(8, data.getSpecial(special));
                        } else main_menu_navbar.put(1, data.getSpecial(special));
                    } else main_menu_navbar.put(9, data.getSpecial(special));
                }

                // Empty positions get the imported main menu fill item, or air when none was
                // imported, so a non-empty bar ends up with all nine positions. Each is stored
                // under a flat dotted key such as main-menu-nav-bar.items.3, which
                // YamlConfiguration.set nests when the config is written.
                if (!main_menu_navbar.isEmpty()) {
                    for (int i = 1; i < 10; i++) {
                        if (!main_menu_navbar.containsKey(i)) main_menu_navbar.put(i, data.getConfig().containsKey("main-menu.fill-item") ?
                                data.getConfig().get("main-menu.fill-item") : Collections.singletonMap("material", "air"));
                    }
                    for (Integer key : main_menu_navbar.keySet()) {
                        data.addConfigData("main-menu-nav-bar.items." + key, main_menu_navbar.get(key));
                    }
                }

                // Import special items into transaction menu fill layout
                Map<Integer, Object> trans_menu_navbar = new HashMap<>();
                // Same placement order as the main menu bar, but the free positions here are
                // filled with air rather than with the fill item.
                for (String special : data.getSpecials().keySet()) {
                    if (trans_menu_navbar.containsKey(9)) {
                        if (trans_menu_navbar.containsKey(1)) {
                            if (trans_menu_navbar.containsKey(8)) {
                                if (trans_menu_navbar.containsKey(2)) {
                                    if (trans_menu_navbar.containsKey(7)) {
                                        if (trans_menu_navbar.containsKey(3)) {
                                            if (trans_menu_navbar.containsKey(6)) {
                                                if (trans_menu_navbar.containsKey(4)) {
                                                    if (trans_menu_navbar.containsKey(5)) {
                                                        SendMessage.errorMessage("Cannot store special item inside transaction navigation bar. Reason: Navigation bar" +
                                                                " already contains 9 items.");
                                                    } else trans_menu_navbar.put(5, data.getSpecial(special));
                                                } else trans_menu_navbar.put(4, data.getSpecial(special));
                                            } else trans_menu_navbar.put(6, data.getSpecial(special));
                                        } else trans_menu_navbar.put(3, data.getSpecial(special));
                                    } else trans_menu_navbar.put(7, data.getSpecial(special));
                                } else trans_menu_navbar.put(2, data.getSpecial(special));
                            } else trans_menu_navbar.put(8, data.getSpecial(special));
                        } else trans_menu_navbar.put(1, data.getSpecial(special));
                    } else trans_menu_navbar.put(9, data.getSpecial(special));
                }

                if (!trans_menu_navbar.isEmpty()) {
                    for (int i = 1; i < 10; i++) {
                        if (!trans_menu_navbar.containsKey(i)) trans_menu_navbar.put(i, Collections.singletonMap("material", "air"));
                    }
                    for (Integer key : trans_menu_navbar.keySet()) {
                        data.addConfigData("transaction-screens-nav-bar.items." + key, trans_menu_navbar.get(key));
                    }
                }
                // Import the buttons as a special item
                if (guiConfig.get("buttons") != null) {
                    Map<Integer, Object> navButtons = new HashMap<>();

                    // Only buttons with a slot are imported; each is read like a special element
                    // and then given an action and a nav bar position.
                    for (String button : guiConfig.getConfigurationSection("buttons").getKeys(false)) {
                        if (guiConfig.get("buttons." + button + ".slot") == null) continue;

                        try {
                            Map<String, Object> item = importShopGUIPlusSpecialItem(guiConfig.getConfigurationSection("buttons." + button));
                            if (item.isEmpty()) continue;

                            // goBack becomes BACK, previousPage becomes PAGE_BACK, nextPage
                            // becomes PAGE_NEXT, and any other button key gets NONE.
                            item.put("action", button.equalsIgnoreCase("goBack") ? "BACK" : button.equalsIgnoreCase("previousPage") ? "PAGE_BACK" :
                                    button.equalsIgnoreCase("nextPage") ? "PAGE_NEXT" : "NONE");
                            // Maps an inventory slot to a nav bar position by its column: slot 45
                            // gives 45 % 9 + 1 = 1 and slot 53 gives 8 + 1 = 9. Two buttons in the
                            // same column share one position, and the one read later replaces the
                            // earlier.
                            navButtons.put((int) Math.ceil(guiConfig.getInt("buttons." + button + ".slot") % 9) + 1,
                                    item);
                            configItem++;
                        } catch (Exception e) {
                            failedConfigItem++;
                            SendMessage.warnMessage(e.getMessage());
                            e.printStackTrace();
                            SendMessage.warnMessage("Item at location 'buttons." + button + "'");
                        }
                    }

                    // Import special items into the free slots of the shops navigation bar
                    for (String special : data.getSpecials().keySet()) {
                        // Specials then take the positions the buttons left free, in the same
                        // outside-in order, so a button at position 9 pushes the first special to
                        // position 1.
                        if (navButtons.containsKey(9)) {
                            if (navButtons.containsKey(1)) {
                                if (navButtons.containsKey(8)) {
                                    if (navButtons.containsKey(2)) {
                                        if (navButtons.containsKey(7)) {
                                            if (navButtons.containsKey(3)) {
                                                if (navButtons.containsKey(6)) {
                                                    if (navButtons.containsKey(4)) {
                                                        if (navButtons.containsKey(5)) {
                                                            SendMessage.errorMessage("Cannot store special item inside shops navigation bar. Reason: Navigation bar" +
                                                                    " already contains 9 items.");
                                                        } else navButtons.put(5, data.getSpecial(special));
                                                    } else navButtons.put(4, data.getSpecial(special));
                                                } else navButtons.put(6, data.getSpecial(special));
                                            } else navButtons.put(3, data.getSpecial(special));
                                        } else navButtons.put(7, data.getSpecial(special));
                                    } else navButtons.put(2, data.getSpecial(special));
                                } else navButtons.put(8, data.getSpecial(special));
                            } else navButtons.put(1, data.getSpecial(special));
                        } else navButtons.put(9, data.getSpecial(special));
                    }

                    if (!navButtons.isEmpty()) {
                        for (int i = 1; i < 10; i++) {
                            if (!navButtons.containsKey(i)) navButtons.put(i, data.getConfig().containsKey("main-menu.fill-item") ?
                                    data.getConfig().get("main-menu.fill-item") : Collections.singletonMap("material", "air"));
                        }
                        // Unlike the other bars, the whole position map is stored under one key,
                        // so the per-shop nav bar code below can read it back from data's config
                        // as a map.
                        data.addConfigData("shops-nav-bar.items", navButtons);
                    }
                }
                if (guiConfig.get("amountSelectionGUI") != null) { // Transaction GUI settings
                    // The single-purchase screen's settings are used for both the sell and the buy
                    // screen, and both keys refer to the same map instance.
                    TransactionMenuData trans_data = this.importShopGUIPlusTransScreen(guiConfig.getConfigurationSection("amountSelectionGUI"));
                    data.addConfigData("sell-screen", trans_data.data);
                    data.addConfigData("buy-screen", trans_data.data);
                    configItem += trans_data.itemsSuccess;
                    failedConfigItem += trans_data.itemsFailed;
                }
                if (guiConfig.get("amountSelectionGUIBulkBuy") != null) { // Transaction GUI settings
                    TransactionMenuData trans_data = this.importShopGUIPlusTransScreen(guiConfig.getConfigurationSection("amountSelectionGUIBulkBuy"));
                    data.addConfigData("buy-stacks-screen", trans_data.data);
                    configItem += trans_data.itemsSuccess;
                    failedConfigItem += trans_data.itemsFailed;
                }
            }

            SendMessage.sendMessage(logger, "§aCompleted loading main menu items, navigation bar items and " +
                    "transaction menu items, loading shops and items...");

            // Each file in the source shops folder is parsed separately, and only the first
            // top-level key of a file is handled because the else branch ends with break. A
            // NullPointerException anywhere inside, including the DISABLED marker, abandons the
            // rest of that file.
            for (File shopFile : new File(file.getPath(), "/shops/").listFiles()) {
                try {
                    SendMessage.infoMessage("Started importing of shop '" + shopFile.getName() + "'");
                    YamlConfiguration shops = plugin.loadConfiguration(shopFile, shopFile.getName());
                    for (String section : shops.getKeys(false)) {
                        Map<String, Object> shopItems = new HashMap<>();
                        if (!sectionOverrides.containsKey(section)) {
                            // The DISABLED message lets the catch below tell this deliberate stop
                            // apart from an actual read error.
                            throw new NullPointerException("DISABLED"); // Shop section was not found in the ShopGUI config.yml, so disabled
                        } else {
                            boolean updated = false;
                            Map<String, Object> keys = sectionOverrides.get(section);
                            // The shop's fill item becomes the section's fill-item, which is also
                            // what triggers building a section-specific nav bar below.
                            if (shops.get(section + ".fillItem") != null) { // Import fill item into section navigation bar
                                try {
                                    Map<String, Object> item = importShopGUIPlusFillItem(shops.getConfigurationSection(section + ".fillItem"));
                                    if (item.isEmpty()) continue;

                                    keys.put("fill-item", item);
                                    updated = true;
                                    configItem++;
                                } catch (Exception e) {
                                    failedConfigItem++;
                                    SendMessage.warnMessage(e.getMessage());
                                    e.printStackTrace();
                                    SendMessage.warnMessage("Item from shop file: '" + shopFile.getName() + "' at location '" + section + ".fillItem'");
                                }
                            }
                            if (shops.getString(section + ".name") != null) {
                                keys.put("title", shops.getString(section + ".name"));
                                updated = true;
                            }
                            if (shops.getString(section + ".economy") != null) {
                                String economy = shops.getString(section + ".economy");
                                // These three economy names are not carried over: the section is
                                // still imported but disabled and counted as unsupported. Any
                                // other economy name is uppercased and copied.
                                if (economy.equalsIgnoreCase("MYSQL_TOKENS") || economy.equalsIgnoreCase("TOKEN_MANAGER") ||
                                        economy.equalsIgnoreCase("CUSTOM")) { // Unsupported economy type
                                    keys.put("enable", false);
                                    unsupportedSections++;
                                } else {
                                    keys.put("economy", economy.toUpperCase(Locale.ENGLISH));
                                }
                                updated = true;
                            }
                            // Builds a SELF-mode nav bar for a section with its own fill item by
                            // copying the shared shops nav bar positions whose material is neither
                            // the main menu fill material nor air, which leaves the real buttons
                            // and specials. Example: with position 1 holding ARROW and the rest
                            // holding the main fill material, the section bar gets only position 1
                            // plus its own fill item. If no position qualifies, no nav-bar key is
                            // added.
                            if (keys.containsKey("fill-item")) { // Import configured navigation bar items
                                Map<Integer, Map<String, Object>> default_bar = (Map<Integer, Map<String, Object>>) data.getConfig().get("shops-nav-bar.items");
                                Map<String, Object> nav_bar = new HashMap<>();
                                Map<Integer, Object> nav_bar_items = new HashMap<>();
                                String def = data.getConfig().containsKey("main-menu.fill-item") ? (String)
                                        ((Map)data.getConfig().get("main-menu.fill-item")).get("material") : "air";
                                for (int i = 1; i < 10; i++) {
                                    if (!shopItems.containsKey(i) && default_bar != null && default_bar.containsKey(i) && !((String) default_bar.get(i).get("material")).equalsIgnoreCase(def) &&
                                            !((String) default_bar.get(i).get("material")).equalsIgnoreCase("air"))
                                        nav_bar_items.put(i, default_bar.get(i));
                                }
                                if (!nav_bar_items.isEmpty()) {
                                    nav_bar.put("mode", "SELF");
                                    nav_bar.put("fill-item", keys.get("fill-item"));
                                    nav_bar.put("items", nav_bar_items);
                                    keys.put("nav-bar", nav_bar);
                                }
                            }
                            // keys is the same map object already stored in sectionOverrides, so
                            // this put repeats the existing mapping.
                            if (updated) sectionOverrides.put(section, keys);

                            // Getting all the items in the section
                            for (String item : shops.getConfigurationSection(section + ".items").getKeys(false)) {
                                // Items under <section>.items are converted one at a time; a
                                // failing item is logged with its file and path and skipped, and
                                // an item that comes back empty, such as one of type special, is
                                // dropped without a message. A missing items section throws a
                                // NullPointerException that the outer catch reports as a failed
                                // file.
                                try {
                                    Map<String, Object> itemKeys = this.importShopGUIPlusItem(data, shops.getConfigurationSection(section + ".items." + item));
                                    if (itemKeys.isEmpty()) continue;

                                    // With per-item permissions enabled, the item's own key is
                                    // used as its permission value.
                                    if (shops.getBoolean(section + ".enablePerItemPermissions"))
                                        itemKeys.put("permission", item);
                                    shopItems.put(item, itemKeys);
                                    items++;
                                } catch (Exception e) {
                                    if (e instanceof UnsupportedItemFlagException) unsupported++;
                                    else failed++;
                                    SendMessage.warnMessage(e.getMessage());
                                    e.printStackTrace();
                                    SendMessage.warnMessage("Item from shop file: '" + shopFile.getName() + "' at location '" + section + ".items." + item + "'");
                                }
                            }
                            // Rows come from the shop size rounded up and capped at 6, defaulting
                            // to 6: size 27 gives 3 and size 63 gives 7, which is capped to 6.
                            // last ends as the highest page number any item names explicitly.
                            if (!shopItems.isEmpty()) {
                                Map<String, Object> pageMap = new LinkedHashMap<>();
                                int size = 6;
                                if (shops.contains(section + ".size")) {
                                    size = (int) Math.ceil(shops.getInt(section + ".size", 54) / (double) 9);
                                    if (size > 6) size = 6;
                                }

                                int last = 0;
                                for (String item : shopItems.keySet()) {
                                    Map<String, Object> itemKeys = (Map<String, Object>) shopItems.get(item);
                                    if (itemKeys.containsKey("page") && last < (int) itemKeys.get("page"))
                                        last = (int) itemKeys.get("page");
                                }

                                // A page holds rows times 9 minus one row, but at least 9 items.
                                // Example: 100 items with 6 rows give ceil(100 / 45) = 3 pages,
                                // and with 1 row max(9, 0) = 9 gives 12. The count is raised to
                                // the highest explicit page so those items keep their page; items
                                // without a page all go on page 1.
                                int pages = (int) Math.ceil(shopItems.size() / (double) Math.max(9, size * 9 - 9));
                                if (pages < last) pages = last;
                                for (int i = 1; i < pages + 1; i++) {
                                    pageMap.put("pages.page" + i + ".gui-rows", size);
                                    for (String item : shopItems.keySet()) {
                                        Map<String, Object> itemKeys = (Map<String, Object>) shopItems.get(item);
                                        if ((itemKeys.containsKey("page") && (int) itemKeys.get("page") == i) ||
                                                (!itemKeys.containsKey("page") && i == 1))
                                            pageMap.put("pages.page" + i + ".items." + item, shopItems.get(item));
                                    }
                                }
                                // Stores flat paths such as pages.page1.gui-rows and
                                // pages.page1.items.<item>; the LinkedHashMap keeps each page's
                                // row count ahead of its items when they are written.
                                data.addShopsData(section, pageMap);
                                sections++;
                                SendMessage.infoMessage("§aSuccessfully loaded " + shopItems.size() + " items across " + pages + " pages from shop shop " + section);
                            } else SendMessage.infoMessage("§cCouldn't find any item inside section " + section + ", skipping...");
                            break;
                        }
                    }
                }catch (NullPointerException e) {
                    // Any other null than the DISABLED one above is a shop file that could not be
                    // read
                    if (!"DISABLED".equals(e.getMessage())) {
                        SendMessage.warnMessage("Failed to import shop file '" + shopFile.getName() + "'");
                        e.printStackTrace();
                    }
                    // If the shop section is not used it won't be present in the ShopGUI config, so let's set it as display-item
                    if (sectionOverrides.containsKey(shopFile.getName())) sectionOverrides.get(shopFile.getName()).put("display-item", true);
                }
            }

            // Copies every main menu entry, now including per-shop titles, economies and nav bars,
            // into data; entries whose shop file was disabled or failed are copied as well.
            for (String section : sectionOverrides.keySet()) {
                data.addSectionsData(section, sectionOverrides.get(section));
            }
            SendMessage.sendMessage(logger, "§aCompleted loading data from ShopGUI+ in §f" + (System.currentTimeMillis() - start) + "§ams, summary:\n" +
                    "§f <---------- §aSuccess§f  ---------->\n" +
                    "§f- §aConfig data imported successfully(Navigation bar items, transaction items, fill items, special items): §f" + configItem + "\n" +
                    "§f- §aSection items imported successfully: §f" + sectionItems + "\n" +
                    "§f- §aSections imported successfully: §f" + sections + "\n" +
                    "§f- §aShop items imported successfully: §f" + items + "\n" +
                    "§f <---------- §cFailed§f  ---------->\n" +
                    "§f- §cConfig items failed to import: §f" + failedConfigItem + "\n" +
                    "§f- §cShop items failed to import: §f" + failed + "\n" +
                    "§f <---------- §6Unsupported§f  ---------->\n" +
                    "§f- §6Section with unsupported economy type(These sections will be imported but will be disabled): §f" + unsupportedSections + "\n" +
                    "§f- §6Shop items which aren't supported(You can add these items manually by '/eshop addhanditem' or using NBTData): §f" + unsupported);

            SendMessage.sendMessage(logger, "§aComplete the import using §f/eshop import shopguiplus all confirm §aonce you are satisfied with the results.");
            // Kept until the next preview replaces it; completeImporting reads it when the command
            // is run with confirm.
            this.data = data;

        } else {
            SendMessage.sendMessage(logger, Lang.PLUGIN_NOT_FOUND.get());
        }
    }

    /**
     * Converts an amount selection menu into this plugin's screen settings: the menu size, the
     * selected item slot, and one entry per button with material, name, lore, stack size, slot,
     * hidden flags and an action chosen from the button key. Buttons that throw are logged and
     * counted as failed; the selected item slot and each imported button count as successes. The
     * path checks below expect the section to sit directly under the config root.
     */
    private TransactionMenuData importShopGUIPlusTransScreen(ConfigurationSection menu) {
        Map<String, Object> data = new HashMap<>();
        int success = 0;
        int failed = 0;
        int menu_size = 6;
        if (menu.get("size") != null) {
            try {
                // menu_size is the row count, so the last-row check below works in rows. When size
                // is absent or not a number it stays 6, as for a size of 54.
                data.put("menu-size", menu_size = (int) Math.floor(Integer.parseInt(menu.getString("size")) / (double) 9));
            } catch (NumberFormatException e) {
                SendMessage.errorMessage("Failed to import screen size for '" + menu.getCurrentPath() + "', using 54 as default...");
                data.put("menu-size", menu_size);
            }
        }

        if (menu.get("itemSlot") != null) {
            Map<String, Object> keys = new HashMap<>();
            keys.put("type", "SELECTED_ITEM");
            // The selected item slot is copied unchanged, without the last-row shift applied to
            // buttons below.
            keys.put("slot", menu.getInt("itemSlot"));
            data.put("items.selected-item", keys);
            success++;
        }

        for (String key : menu.getConfigurationSection("buttons").getKeys(false)) {
            try {
                ConfigurationSection item = menu.getConfigurationSection("buttons." + key);
                Map<String, Object> keys = new HashMap<>();

                // Material and damage are joined as material:damage, so STONE with damage 1
                // becomes STONE:1.
                String material = "";
                if (item.get("item.material") != null) {
                    material = item.getString("item.material");
                }
                if (item.get("item.damage") != null) {
                    material += ":" + item.get("item.damage");
                }

                if (!material.isEmpty()) {
                    keys.put("material", material);
                } else
                    throw new ItemImportException("Failed to find item material, every item requires one, skipping...");
                if (item.get("item.name") != null) {
                    keys.put("name", item.getString("item.name"));
                }
                // Both the buy and the sell price placeholders are mapped to %formattedPrice%, so
                // the same lore can serve either screen.
                if (!item.getStringList("item.lore").isEmpty()) {
                    keys.put("lore", item.getStringList("item.lore").stream().map(s -> s.replaceAll("%buy%", "%formattedPrice%")
                            .replaceAll("%sell%", "%formattedPrice%")).collect(Collectors.toList()));
                }
                // On the bulk screen the stack size comes from the button's value and wins over
                // item.quantity; on other screens item.quantity is used.
                if (menu.getCurrentPath().equalsIgnoreCase("amountSelectionGUIBulkBuy") && item.get("value") != null) {
                    keys.put("stack-size", item.getInt("value"));
                }
                if (!keys.containsKey("stack-size") && item.get("item.quantity") != null) {
                    keys.put("stack-size", item.getInt("item.quantity"));
                }
                if (item.get("slot") != null) {
                    int slot;
                    try {
                        slot = Integer.parseInt(item.getString("slot"));
                        // With 6 rows, any slot from 45 upward moves up by 9, so 47 becomes 38 and
                        // 44 stays. A non-numeric slot falls back to data.size(), the number of
                        // entries added so far, for example 3 after menu-size, the selected item
                        // and one button.
                        if (slot >= menu_size * 9 - 9) slot = slot - 9;
                    } catch (NumberFormatException e) {
                        slot = data.size();
                    }
                    keys.put("slot", slot);
                }
                Map<String, Object> nbt = new HashMap<>();
                if (!item.getStringList("flags").isEmpty()) {
                    nbt.put("HideFlags", flagsToByte(item.getStringList("flags"), item.getCurrentPath()));
                }
                if (!nbt.isEmpty()) keys.put("NBTData", new Gson().toJson(nbt).toString());

                // Keys map to actions: set1 to REMOVE32, remove10 to REMOVE16, add10 and set16 to
                // ADD16, set64 to ADD32, confirm to CONFIRM_TRANSACTION with type CONFIRM, and
                // unknown keys to NONE. sellMore is dropped through continue, which skips both the
                // put and the success count.
                if (menu.getCurrentPath().equalsIgnoreCase("amountSelectionGUI")) {
                    String action = "NONE";
                    if (key.equalsIgnoreCase("set1")) action = "REMOVE32";
                    else if (key.equalsIgnoreCase("remove10")) action = "REMOVE16";
                    else if (key.equalsIgnoreCase("remove1")) action = "REMOVE1";
                    else if (key.equalsIgnoreCase("add1")) action = "ADD1";
                    else if (key.equalsIgnoreCase("add10") || key.equalsIgnoreCase("set16")) action = "ADD16";
                    else if (key.equalsIgnoreCase("set64")) action = "ADD32";
                    else if (key.equalsIgnoreCase("confirm")) {
                        keys.put("type", "CONFIRM");
                        action = "CONFIRM_TRANSACTION";
                    }
                    else if (key.equalsIgnoreCase("sellAll")) action = "SELL_ALL";
                    else if (key.equalsIgnoreCase("buyMore")) action = "OPEN_BUY_STACKS";
                    else if (key.equalsIgnoreCase("sellMore")) continue; // Not imported, skipped
                    else if (key.equalsIgnoreCase("cancel")) action = "BACK";
                    keys.put("action", action);
                } else if (menu.getCurrentPath().equalsIgnoreCase("amountSelectionGUIBulkBuy")) {
                    if (key.equalsIgnoreCase("cancel")) {
                        keys.put("action", "BACK");
                    } else keys.put("action", "INSTA_BUY");
                }

                data.put("items." + key, keys);
                success++;
            } catch (Exception e) {
                SendMessage.errorMessage("Failed to import transaction screen button for '" + menu.getCurrentPath() +
                        ".buttons." + key + "' inside the config.yml, see reason below, skipping item...");
                e.printStackTrace();
                failed++;
            }
        }

        return new TransactionMenuData(data, success, failed);
    }

    /**
     * Return bundle for importShopGUIPlusTransScreen, so the caller can store the settings map and
     * add both counts to its totals.
     */
    private class TransactionMenuData {
        public final Map<String, Object> data;
        public final int itemsSuccess;
        public final int itemsFailed;

        public TransactionMenuData(Map<String, Object> data, int itemsSuccess, int itemsFailed) {
            this.data = data;
            this.itemsSuccess = itemsSuccess;
            this.itemsFailed = itemsFailed;
        }
    }

    /**
     * Reads a fill item whose fields sit directly in the section rather than under item. It never
     * returns an empty map: without a material it throws, and callers count that as a failed
     * config item.
     */
    private Map<String, Object> importShopGUIPlusFillItem(ConfigurationSection item) throws Exception {
        Map<String, Object> keys = new HashMap<>();

        String material = "";
        if (item.get("material") != null) {
            material = item.getString("material");
        }
        if (item.get("damage") != null) {
            material += ":" + item.get("damage");
        }

        if (!material.isEmpty()) {
            keys.put("material", material);
        } else
            throw new ItemImportException("Failed to find item material, every item requires one, skipping...");
        if (item.get("name") != null) {
            keys.put("name", item.getString("name"));
        }
        if (!item.getStringList("lore").isEmpty()) {
            keys.put("lore", item.getStringList("lore"));
        }
        if (item.get("quantity") != null) {
            keys.put("stack-size", item.getInt("quantity"));
        }

        Map<String, Object> nbt = new HashMap<>();
        if (!item.getStringList("flags").isEmpty()) {
            nbt.put("HideFlags", flagsToByte(item.getStringList("flags"), item.getCurrentPath()));
        }

        if (!nbt.isEmpty()) keys.put("NBTData", new Gson().toJson(nbt).toString());
        return keys;
    }

    /**
     * Converts a main menu entry, keeping the item. prefix so those keys nest under item in the
     * section config. Entries of type special return an empty map, which the caller skips.
     */
    private Map<String, Object> importShopGUIPlusSectionItem(ShopGUIPlusData data, ConfigurationSection item) throws Exception {
        Map<String, Object> keys = new HashMap<>();

        if (item.get("type") != null && item.getString("type").equalsIgnoreCase("special")) {
            // Special items are not imported here
            if (item.getString("type").equalsIgnoreCase("special")) {}
        } else {
            String material = "";
            if (item.get("item.material") != null) material = item.getString("item.material");
            if (item.get("item.damage") != null) material += ":" + item.get("item.damage");

            if (!material.isEmpty()) {
                keys.put("item.material", material);
            } else
                throw new ItemImportException("Failed to find item material, every item requires one, skipping...");
            if (item.get("item.name") != null) {
                keys.put("item.name", item.getString("item.name"));
            }
            if (!item.getStringList("item.lore").isEmpty()) {
                keys.put("item.lore", item.getStringList("item.lore"));
            }
            if (item.get("item.quantity") != null) {
                keys.put("item.stack-size", item.getInt("item.quantity"));
            }

            if (item.get("item.skin") != null) {
                keys.put("item.skull-texture", item.getString("item.skin"));
            }

            // An empty shop value marks a filler button: it gets a generated section name from the
            // counter in data, fill-0 for the first and fill-1 for the next within one preview
            // run, and is flagged as a display item.
            if (item.get("shop") != null) {
                if (item.getString("shop").isEmpty()) {
                    keys.put("section", "fill-" + data.fill++);
                    keys.put("display-item", true);
                } else
                    keys.put("section", item.getString("shop"));
            }
            // The slot is copied unchanged here, while shop item slots are shifted to start at 1.
            if (item.get("slot") != null) {
                keys.put("slot", item.getInt("slot"));
            }

            Map<String, Object> nbt = new HashMap<>();
            if (!item.getStringList("item.flags").isEmpty()) {
                nbt.put("HideFlags", flagsToByte(item.getStringList("item.flags"), item.getCurrentPath()));
            }

            if (!nbt.isEmpty()) keys.put("item.NBTData", new Gson().toJson(nbt).toString());
        }

        return keys;
    }

    /**
     * Builds a special element without slot or action; callers place it in nav bars and, for
     * buttons, add the action. Without a material it throws.
     */
    private Map<String, Object> importShopGUIPlusSpecialItem(ConfigurationSection item) throws Exception {
        Map<String, Object> keys = new HashMap<>();

        String material = "";
        if (item.get("item.material") != null) material = item.getString("item.material");
        if (item.get("item.damage") != null) material += ":" + item.get("item.damage");

        if (!material.isEmpty()) {
            keys.put("material", material);
        } else
            throw new ItemImportException("Failed to find item material, every item requires one, skipping...");
        if (item.get("item.name") != null) {
            keys.put("name", item.getString("item.name"));
        }
        if (!item.getStringList("item.lore").isEmpty()) {
            // Only lines containing the balance placeholder are changed: it becomes
            // %player_balance% and any dollar or euro sign on that line is removed; other lines
            // are kept as they are.
            List<String> lore = item.getStringList("item.lore").stream().map(s -> {
                if (s.contains("%balance%")) return s.replace("%balance%", "%player_balance%")
                        .replace("$", "").replace("€", "");
                else return s;
            }).collect(Collectors.toList());
            keys.put("lore", lore);
        }
        if (item.get("item.quantity") != null) {
            keys.put("stack-size", item.getInt("item.quantity"));
        }

        if (item.get("item.skin") != null) {
            keys.put("skull-texture", item.getString("item.skin"));
        }
        if (item.get("item.skullOwner") != null) {
            keys.put("skullowner", item.getString("item.skullOwner"));
        }

        return keys;
    }

    /**
     * Holds one preview run's converted data, kept as flat dotted paths or nested maps that
     * completeImporting passes to set calls unchanged. shops maps a section name to page paths,
     * sections maps a name to section settings, config holds config.yml paths, and specials maps
     * element names to items used only for nav bar placement.
     */
    private class ShopGUIPlusData {
        private final Map<String, Map<String, Object>> shops = new HashMap<>();
        private final Map<String, Map<String, Object>> sections = new HashMap<>();
        private final Map<String, Object> config = new HashMap<>();
        private final Map<String, Map<String, Object>> specials = new HashMap<>();

        private boolean restartRequired;
        /**
         * Counter behind the fill-<n> names given to filler buttons; it starts at 0 for every
         * preview run because each run creates a new ShopGUIPlusData.
         */
        public int fill = 0;

        public ShopGUIPlusData() {
        }

        public void addShopsData(String key, Map<String, Object> value) {
            this.shops.put(key, value);
        }

        public void addSectionsData(String key, Map<String, Object> value) {
            this.sections.put(key, value);
        }

        public void addConfigData(String key, Object value) {
            this.config.put(key, value);
        }

        public void addSpecial(String key, Map<String, Object> value) {
            this.specials.put(key, value);
        }

        public Map<String, Map<String, Object>> getShops() {
            return this.shops;
        }

        public Map<String, Map<String, Object>> getSections() {
            return this.sections;
        }

        public Map<String, Object> getConfig() {
            return this.config;
        }

        public Map<String, Object> getSpecial(String key) {
            return this.specials.get(key);
        }

        public Map<String, Map<String, Object>> getSpecials() {
            return this.specials;
        }

        public void setRestartRequired(boolean restart) {
            this.restartRequired = restart;
        }

        public boolean isRestartRequired() {
            return this.restartRequired;
        }
    }

    /**
     * Converts one shop item into the map written under pages.pageN.items.<key>. Items of type
     * special return an empty map that the caller drops. Unsupported custom-item fields and click
     * commands throw UnsupportedItemFlagException and are counted as unsupported; other problems
     * throw ItemImportException or a runtime exception and are counted as failed.
     */
    private Map<String, Object> importShopGUIPlusItem(ShopGUIPlusData data, ConfigurationSection shopItem) throws Exception {
        Map<String, Object> keys = new HashMap<>();

        if (shopItem.get("type") != null && shopItem.getString("type").equalsIgnoreCase("special")) {
            // Special items are not imported here
            if (shopItem.getString("type").equalsIgnoreCase("special")) {}
        } else {
            String material = "";
            if (shopItem.get("item.material") != null) {
                material = shopItem.getString("item.material");
            }
            if (shopItem.get("item.damage") != null) {
                material += ":" + shopItem.get("item.damage");
            }

            // An item.headDatabase or item.itemsAdder id replaces any material set above, written
            // with the hdb: or ia: prefix; itemsAdder is applied last and wins when both exist.
            if (shopItem.get("item.headDatabase") != null) {
                material = "hdb:" + shopItem.getString("item.headDatabase");
            }
            if (shopItem.get("item.mmoItems.id") != null) {
                throw new UnsupportedItemFlagException("Unsupported item flag found while importing item from ShopGUI+: 'item.mmoItems', " +
                        "please manually add this item using the '/eshop addhanditem' command, skipping item...");
            }
            if (shopItem.get("item.crackShot") != null) {
                throw new UnsupportedItemFlagException("Unsupported item flag found while importing item from ShopGUI+: 'item.crackShot', " +
                        "please manually add this item using the '/eshop addhanditem' command, skipping item...");
            }
            if (shopItem.get("item.oraxen") != null) {
                throw new UnsupportedItemFlagException("Unsupported item flag found while importing item from ShopGUI+: 'item.oraxen', " +
                        "please manually add this item using the '/eshop addhanditem' command, skipping item...");
            }
            if (shopItem.get("item.customItems") != null) {
                throw new UnsupportedItemFlagException("Unsupported item flag found while importing item from ShopGUI+: 'item.customItems', " +
                        "please manually add this item using the '/eshop addhanditem' command, skipping item...");
            }
            if (shopItem.get("item.brewery") != null) {
                throw new UnsupportedItemFlagException("Unsupported item flag found while importing item from ShopGUI+: 'item.brewery', " +
                        "please manually add this item using the '/eshop addhanditem' command, skipping item...");
            }
            if (shopItem.get("item.executableItems") != null) {
                throw new UnsupportedItemFlagException("Unsupported item flag found while importing item from ShopGUI+: 'item.executableItems', " +
                        "please manually add this item using the '/eshop addhanditem' command, skipping item...");
            }
            if (shopItem.get("item.itemsAdder") != null) {
                material = "ia:" + shopItem.getString("item.itemsAdder");
            }
            if (shopItem.get("item.slimefun") != null) {
                throw new UnsupportedItemFlagException("Unsupported item flag found while importing item from ShopGUI+: 'item.slimefun', " +
                        "please manually add this item using the '/eshop addhanditem' command, skipping item...");
            }

            if (!material.isEmpty()) {
                keys.put("material", material);
            } else
                throw new ItemImportException("Failed to find item material, every item requires one, skipping...");

            if (shopItem.get("page") != null) {
                keys.put("page", shopItem.getInt("page"));
            }

            Object slot = null;
            // Source slots start at 0 and are stored starting at 1, so slot 0 becomes 1. A slots
            // list becomes a comma-separated string, [0, 1, 2] giving 1,2,3, and replaces a single
            // slot when both exist.
            if (shopItem.get("slot") != null) slot = shopItem.getInt("slot") + 1;
            if (shopItem.get("slots") != null) slot = shopItem.getIntegerList("slots").stream()
                    .map(slotNumber -> String.valueOf(slotNumber + 1)).collect(Collectors.joining(","));
            if (slot != null) keys.put("slot", slot);

            if (shopItem.get("shop") != null) {
                keys.put("section", shopItem.getString("shop"));
            }
            if (shopItem.get("item.name") != null) {
                keys.put("name", shopItem.getString("item.name"));
            }
            if (shopItem.get("buyPrice") != null) {
                keys.put("buy", shopItem.getDouble("buyPrice"));
            }
            if (shopItem.get("sellPrice") != null) {
                keys.put("sell", shopItem.getDouble("sellPrice"));
            }
            if (!shopItem.getStringList("item.enchantments").isEmpty()) {
                keys.put("enchantments", shopItem.getStringList("item.enchantments"));
            }
            if (!shopItem.getStringList("item.lore").isEmpty()) {
                keys.put("lore", shopItem.getStringList("item.lore"));
            }
            // For legacy spawn eggs the mob is read as a numeric entity id or else as an entity
            // name, and the material becomes the matching XMaterial egg, for example ZOMBIE gives
            // ZOMBIE_SPAWN_EGG. An unknown id makes fromId return null, name() then throws, and
            // type stays null, which fails the item. Spawners keep their material and get
            // spawnertype; a mob on any other material fails the item.
            if (shopItem.get("item.mob") != null) {
                if (material.startsWith("MONSTER_EGG")) {
                    String type = null;
                    try {
                        type = EntityType.fromId(Integer.parseInt(shopItem.getString("item.mob"))).name();
                    } catch (NumberFormatException e) {
                        type = EntityType.valueOf(shopItem.getString("item.mob").toUpperCase(Locale.ENGLISH)).name();
                    } catch (NullPointerException ignored) {}
                    if (type == null || !XMaterial.matchXMaterial(type + "_SPAWN_EGG").isPresent())
                        throw new ItemImportException("Failed to import spawn egg data '"
                                + shopItem.get("item.mob") + "' from ShopGUI+, skipping item...");
                    keys.put("material", XMaterial.matchXMaterial(type + "_SPAWN_EGG").get().name());
                } else if (material.startsWith("SPAWNER") || material.startsWith("MOB_SPAWNER")) {
                    keys.put("spawnertype", shopItem.getString("item.mob"));
                }else  {
                    throw new ItemImportException("Failed to import mob type '"
                            + shopItem.get("item.mob") + "' from ShopGUI+, skipping item...");
                }
            }

            Map<String, Object> nbt = new HashMap<>();

            // Import potion settings
            if (shopItem.getConfigurationSection("item.potion") != null) { // First try to import the PotionTypes
                ConfigurationSection potion = shopItem.getConfigurationSection("item.potion");
                if (potion.getString("type") != null) {
                    try {
                        // extended is passed only for level 1, and upgraded only for a level above
                        // 1 without extended: level 2 unextended is matched as the upgraded form,
                        // while level 2 extended passes neither flag. An unknown type name or no
                        // match leaves potiontypes unset, and the orElseThrow is caught at once.
                        Optional<PotionTypes> type = PotionTypes.matchPotionDataLegacy(PotionType.valueOf(potion.getString("type")),
                                potion.getInt("level") == 1 && potion.getBoolean("extended"),
                                potion.getInt("level") > 1 && !potion.getBoolean("extended"));
                        type.ifPresent(potionType ->
                                keys.put("potiontypes", Collections.singletonList(potionType.name())));
                        type.orElseThrow(() -> new ItemLoadException(Lang.ITEM_POTIONTYPE_NULL.get()));
                    } catch (IllegalArgumentException | ItemLoadException ignored) {}
                    // Only used when no potion type matched. The effect id and duration come from
                    // the type name, and the amplifier from the level (level 1 is amplifier 0).
                    if (!keys.containsKey("potiontypes"))
                        nbt.put("CustomPotionEffects", Collections.singletonList(Map.of("Id",
                                PotionEffectType.getByKey(NamespacedKey.minecraft(potion.getString("type"))).getId(),
                                "Amplifier", potion.getInt("level", 1) - 1,
                                "Duration", PotionTypes.getFromType(potion.getString("type")).get().getDuration())));
                }
                // The potion colour string is stored uppercased under CustomPotionColor, without
                // further parsing.
                if (potion.getString("color") != null) {
                    nbt.put("CustomPotionColor", potion.getString("color").toUpperCase(Locale.ENGLISH));
                }
            }

            if (shopItem.getBoolean("item.unbreakable"))
                nbt.put("Unbreakable", 1);

            // An item.nbt entry with both a type and a key is written only when its type is
            // COMPOUND, as a JSON string of its children's key and value pairs under the entry
            // key; an entry without a type but with a key and value is written directly.
            if (shopItem.get("item.nbt") != null) {
                for (String s : shopItem.getConfigurationSection("item.nbt").getKeys(false)) {
                    if (shopItem.get("item.nbt." + s + ".type") != null && shopItem.get("item.nbt." + s + ".key") != null) {
                        if (shopItem.getString("item.nbt." + s + ".type").equalsIgnoreCase("COMPOUND")) {
                            Map<String, Object> compound = new HashMap<>();
                            if (shopItem.get("item.nbt." + s + ".children") != null && shopItem.getString("item.nbt." + s + ".key") != null) {
                                for (String child : shopItem.getConfigurationSection("item.nbt." + s + ".children").getKeys(false)) {
                                    if (shopItem.getString("item.nbt." + s + ".children." + child + ".key") != null
                                            && shopItem.get("item.nbt." + s + ".children." + child + ".value") != null) {
                                        compound.put(shopItem.getString("item.nbt." + s + ".children." + child + ".key"), shopItem.get("item.nbt."
                                                + s + ".children." + child + ".value"));
                                    }
                                }
                                nbt.put(shopItem.getString("item.nbt." + s + ".key"), new Gson().toJson(compound).toString());
                            }
                        }
                    } else if (shopItem.getString("item.nbt." + s + ".key") != null && shopItem.get("item.nbt." + s + ".value") != null) {
                        nbt.put(shopItem.getString("item.nbt." + s + ".key"), shopItem.get("item.nbt." + s + ".value"));
                    }
                }
            }

            // CustomModelData is stored as the string read from the file, not converted to a
            // number.
            if (shopItem.get("item.model") != null) {
                nbt.put("CustomModelData", shopItem.getString("item.model"));
            }
            if (!shopItem.getStringList("item.flags").isEmpty()) {
                nbt.put("HideFlags", flagsToByte(shopItem.getStringList("item.flags"), shopItem.getCurrentPath()));
            }
            // Every NBT field gathered above is serialised into one JSON string under NBTData; the
            // key is left out when nothing was gathered.
            if (!nbt.isEmpty()) keys.put("NBTData", new Gson().toJson(nbt).toString());

            if (!nbt.isEmpty()) System.out.println(keys.get("NBTData"));

            if (shopItem.get("item.quantity") != null) {
                keys.put("stack-size", shopItem.getInt("item.quantity"));
            }
            if (shopItem.getBoolean("item.glow")) {
                keys.put("enchantment-glint", true);
            }

            // Armor color
            if (shopItem.getString("item.color") != null && (material.equalsIgnoreCase("LEATHER_HELMET") ||
                    material.equalsIgnoreCase("LEATHER_BOOTS") || material.equalsIgnoreCase("LEATHER_CHESTPLATE") ||
                    material.equalsIgnoreCase("LEATHER_LEGGINGS"))) {
                // Runs only for the four leather armor pieces. The colour is first tried as a
                // named Color constant through getColor, for example RED, then parsed as r,g,b
                // numbers, for example 255, 0, 0. Fewer than three numbers throw an index
                // exception that fails the item.
                try {
                    keys.put("armorcolor", getColor(shopItem.getString("item.color")).asARGB());
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    try {
                        List<Integer> arr = Arrays.stream(shopItem.getString("item.color")
                                .replace(" ", "").split(",")).map(Integer::parseInt).collect(Collectors.toList());
                        keys.put("armorcolor", Color.fromRGB(arr.get(0), arr.get(1), arr.get(2)).asARGB());
                    } catch (NumberFormatException ex) {
                        throw new ItemImportException("Failed to import armor color '"
                                + shopItem.getString("item.color") + "' from ShopGUI+, skipping item...");
                    }
                }
            }

            // Firework settings, only the first effect is imported
            if (shopItem.get("item.fireworkPower") != null) {
                // fireworkPower is copied to duration as it is, without conversion.
                keys.put("duration", shopItem.get("item.fireworkPower"));
            }
            if (shopItem.get("item.fireworkEffects") != null) {
                for (String f : shopItem.getConfigurationSection("item.fireworkEffects").getKeys(false)) {
                    if (shopItem.get("item.fireworkEffects." + f + ".type") != null)
                        keys.put("shape", shopItem.getString("item.fireworkEffects." + f + ".type"));
                    if (shopItem.get("item.fireworkEffects." + f + ".flicker") != null)
                        keys.put("flicker", shopItem.getBoolean("item.fireworkEffects." + f + ".flicker"));
                    if (shopItem.get("item.fireworkEffects." + f + ".trail") != null)
                        keys.put("trail", shopItem.getBoolean("item.fireworkEffects." + f + ".trail"));
                    if (!shopItem.getStringList("item.fireworkEffects." + f + ".colors").isEmpty())
                        keys.put("colors", shopItem.getStringList("item.fireworkEffects." + f + ".colors"));
                    if (!shopItem.getStringList("item.fireworkEffects." + f + ".fadeColors").isEmpty())
                        keys.put("fade-colors", shopItem.getStringList("item.fireworkEffects." + f + ".fadeColors"));
                    break;
                }
            }

            if (shopItem.get("item.skullOwner") != null) {
                keys.put("skullowner", shopItem.getString("item.skullOwner"));
            }
            if (shopItem.get("item.skin") != null) {
                keys.put("skull-texture", shopItem.getString("item.skin"));
            }

            // Import the user perms and commands
            List<String> commands = new ArrayList<>();
            // Permissions become buy commands that grant the node through the first enabled
            // permissions plugin getPermCommand finds; if none is enabled the whole item fails
            // instead of importing without its permission. A single permission, a list under
            // permissions, or a section under permissions with optional per-world entries are
            // accepted.
            if (shopItem.get("permission") != null) {
                if (this.getPermCommand(shopItem.getString("permission")) != null) {
                    commands.add(this.getPermCommand(shopItem.getString("permission")));
                } else throw new ItemImportException("Failed to import permission '" + shopItem.getString("permission")
                        + "' from ShopGUI+ because no supported permissions plugin could be found, skipping item...");
            }
            if (!shopItem.getStringList("permissions").isEmpty()) {
                for (String perm : shopItem.getStringList("permissions")) {
                    if (this.getPermCommand(perm) != null) {
                        commands.add(this.getPermCommand(perm));
                    } else
                        throw new ItemImportException("Failed to import permission '" + perm
                                + "' from ShopGUI+ because no supported permissions plugin could be found, skipping item...");
                }
            }
            // In the section form an entry is used only when it has a permission value; with a
            // world it grants that value in that world, and without one it grants the entry's key
            // name.
            if (shopItem.getConfigurationSection("permissions") != null) {
                for (String perm : shopItem.getConfigurationSection("permissions").getKeys(false)) {
                    if (shopItem.get("permissions." + perm + ".permission") != null) {
                        if (shopItem.get("permissions." + perm + ".world") != null) {
                            if (this.getPermCommand(shopItem.getString("permissions." + perm + ".permission"),
                                    shopItem.getString("permissions." + perm + ".world")) != null) {
                                commands.add(this.getPermCommand(shopItem.getString("permissions." + perm + ".permission"),
                                        shopItem.getString("permissions." + perm + ".world")));
                            } else
                                throw new ItemImportException("Failed to import per world permission 'permissions." + perm +
                                        "' from ShopGUI+ because no supported permissions plugin could be found, skipping item...");
                        } else if (this.getPermCommand(perm) != null) {
                            commands.add(this.getPermCommand(perm));
                        } else
                            throw new ItemImportException("Failed to import permission '" + perm +
                                    "' from ShopGUI+ because no supported permissions plugin could be found, skipping item...");
                    }
                }
            }


            if (!shopItem.getStringList("commands").isEmpty()) {
                // Rewrites the source placeholders %PLAYER% to %player% and %AMOUNT% to %quantity%
                // in each command.
                commands.addAll(shopItem.getStringList("commands").stream().map(command -> command.replace("%PLAYER%", "%player%")
                        .replace("%AMOUNT%", "%quantity%")).collect(Collectors.toList()));
            }
            if (!shopItem.getStringList("commandsOnClick").isEmpty()) {
                throw new UnsupportedItemFlagException("Unsupported item flag found for 'commandsOnClick', we do not currently support click commands, please stay tuned!");
            }
            if (!shopItem.getStringList("commandsOnClickConsole").isEmpty()) {
                throw new UnsupportedItemFlagException("Unsupported item flag found for 'commandsOnClickConsole', we do not currently support click commands, please stay tuned!");
            }

            if (!commands.isEmpty()) {
                keys.put("buy-commands", commands);
            }

            // commandsLimit always becomes a per-player stock limit, and also the max-buy amount
            // when runSingleCommand is true.
            if (shopItem.get("commandsLimit") != null) {
                keys.put("stock-limit-player", shopItem.getInt("commandsLimit"));
            }

            if (shopItem.getBoolean("runSingleCommand") && shopItem.get("commandsLimit") != null) {
                keys.put("max-buy", shopItem.getInt("commandsLimit"));
            }
        }

        return keys;
    }

    /**
     * Second step of the two-step import, writing the data prepared by the preview run. The order
     * is: back up the current layout, delete config.yml and clear sections/ and shops/, write the
     * shops and sections, then write a new config.yml holding only the imported keys and load it.
     * A backup failure or a failure to delete config.yml stops before any file is written.
     */
    private void completeImporting(Object logger) {
        switch (pluginName) {
            case ("shopguiplus"):
                if (this.data == null) {
                    SendMessage.sendMessage(logger, ChatColor.RED + "No data ready for importing yet, please use " + ChatColor.WHITE + "/eshop import shopguiplus all" + ChatColor.RED + " first.");
                    return;
                }

                // Create a backup of the current shop layout
                try {
                    Path path = this.createZipFile();
                    SendMessage.infoMessage(ChatColor.GREEN + "Creating backup of current shop layout, this can be found in " + path.toFile().getAbsolutePath() + "...", logger);
                    FileOutputStream outputStream = new FileOutputStream(path + ".zip");
                    ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream);
                    this.zipLayout(zipOutputStream);
                    zipOutputStream.close();
                    outputStream.close();
                } catch (IOException e) {
                    SendMessage.warnMessage("Failed to create backup of current shop layout.", logger);
                    e.printStackTrace();
                    return;
                }

                try {
                    // Only a failure to delete config.yml reaches the catch below; per-file errors
                    // in the two folders are swallowed, so leftover files there survive.
                    if (new File(plugin.getDataFolder() + File.separator + "config.yml").exists())
                        Files.delete(ConfigManager.getConfig().getFilePath());
                    // Cleaning old sections
                    File sectionFolder = new File(plugin.getDataFolder() + File.separator + "sections");
                    if (sectionFolder.exists() && sectionFolder.isDirectory()) {
                        for (File config : sectionFolder.listFiles()) {
                            try {
                                Files.delete(config.toPath());
                            } catch (IOException ignored) {
                            }
                        }
                    }
                    // Cleaning old shops
                    File shopsFolder = new File(plugin.getDataFolder() + File.separator + "shops");
                    if (shopsFolder.exists() && shopsFolder.isDirectory()) {
                        for (File config : shopsFolder.listFiles()) {
                            try {
                                Files.delete(config.toPath());
                            } catch (IOException ignored) {
                            }
                        }
                    }
                } catch (IOException e) {
                    SendMessage.sendMessage(logger, ChatColor.RED + "Failed to delete the existing configurations, you will need to delete the files manually" +
                            "(shops folder, sections folder, config.yml) and perform this command again.");
                    e.printStackTrace();
                    return;
                }

                SendMessage.infoMessage("Exporting cached data...");
                try {
                    // Each flat path such as pages.page1.items.x is passed to set, which builds
                    // the nested YAML structure; values that are maps are written as nested
                    // sections as well.
                    for (String section : this.data.getShops().keySet()) {
                        Config config = plugin.getConfigManager().createShopConfig(section);
                        for (Map.Entry<String, Object> entry : this.data.getShops().get(section).entrySet()) {
                            config.set(entry.getKey(), entry.getValue());
                        }
                        config.save(new File(plugin.getDataFolder() + "/shops/" + section + ".yml"));
                    }
                    for (String section : this.data.getSections().keySet()) {
                        Config config = plugin.getConfigManager().createSectionConfig(section);
                        for (Map.Entry<String, Object> entry : this.data.getSections().get(section).entrySet()) {
                            config.set(entry.getKey(), entry.getValue());
                        }
                        config.save(new File(plugin.getDataFolder() + "/sections/" + section + ".yml"));
                    }
                    // A fresh YamlConfiguration is used, so any setting the preview did not
                    // produce is absent from the new config.yml.
                    YamlConfiguration config = new YamlConfiguration();
                    for (String key : this.data.getConfig().keySet()) {
                        config.set(key, this.data.getConfig().get(key));
                    }
                    config.save(new File(plugin.getDataFolder() + File.separator + "config.yml"));
                    plugin.getConfigManager().loadConfig();
                    SendMessage.sendMessage(logger, "§aImport success, the existing shop layout was replaced with the loaded data.");
                    if (this.data.isRestartRequired())
                        SendMessage.sendMessage(logger, "§aA server restart is required to load all the imported data.");
                    else
                        SendMessage.sendMessage(logger, Lang.EDITSHOP_RELOAD_SHOP_TO_SEE_CHANGES.get());

                } catch (IOException | IllegalArgumentException e) {
                    SendMessage.sendMessage(logger, "§cFailed to save configurations because an IOE error occurred, see console for error stacktrace.");
                    e.printStackTrace();
                }
                break;
            default:
                SendMessage.sendMessage(logger, Lang.PLUGIN_NOT_FOUND.get());
        }
    }

    /**
     * Writes a map one level deep under path with one set call per entry, skipping values that are
     * MemorySection objects; a value that is not a map is set at path directly. Example: path a
     * with {b=1, c=2} sets a.b and a.c.
     */
    private void setSection(Config config, Object data, String path) {
        if (data instanceof Map) {
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) data).entrySet()) {
                if (!(entry.getValue() instanceof MemorySection)) {
                    config.set(path + "." + entry.getKey(), entry.getValue());
                }
            }
        } else {
            config.set(path, data);
        }
    }

    /**
     * Converts one item from the older shop format into this plugin's item keys. buy-lore is
     * checked after lore and replaces it when both exist. Each lore line is split on newline
     * characters, so every list element becomes an array of its parts rather than a string.
     */
    private Map<String, Object> importGUIShopItem(ConfigurationSection shopItem) throws Exception {
        Map<String, Object> keys = new HashMap<>();

        if (shopItem.get("id") != null) keys.put("material", shopItem.getString("id"));
        if (shopItem.get("target-shop") != null) keys.put("section", shopItem.getString("target-shop"));
        if (shopItem.get("name") != null) keys.put("displayname", shopItem.getString("name"));
        if (shopItem.get("buy-name") != null) keys.put("name", shopItem.getString("buy-name"));
        if (shopItem.get("buy-price") != null) keys.put("buy", shopItem.getDouble("buy-price"));
        if (shopItem.get("sell-price") != null) keys.put("sell", shopItem.getDouble("sell-price"));
        if (shopItem.get("enchantments") != null)
            keys.put("enchantments", Arrays.stream(shopItem.getString("enchantments").split(" ")).collect(Collectors.toList()));

        if (!shopItem.getStringList("shop-lore").isEmpty())
            keys.put("displaylore", shopItem.getStringList("shop-lore").stream().map(s -> s.split("\n")).collect(Collectors.toList()));

        if (!shopItem.getStringList("lore").isEmpty())
            keys.put("lore", shopItem.getStringList("lore").stream().map(s -> s.split("\n")).collect(Collectors.toList()));

        if (!shopItem.getStringList("buy-lore").isEmpty())
            keys.put("lore", shopItem.getStringList("buy-lore").stream().map(s -> s.split("\n")).collect(Collectors.toList()));

        Map<String, Object> nbt = new HashMap<>();
        // Custom NBT is parsed as JSON into the NBT map; invalid JSON only logs a warning and adds
        // nothing.
        if (shopItem.get("custom-nbt") != null)
            nbt.putAll(this.getNBTFromString(shopItem.getString("custom-nbt"), shopItem.getCurrentPath()));

        if (shopItem.get("custom-model") != null)
            nbt.put("CustomModelData", shopItem.getString("custom-model"));


        // Flags are given as one space-separated string here, unlike the list form read elsewhere.
        if (shopItem.get("item-flags") != null) {
            nbt.put("HideFlags", flagsToByte(Arrays.stream(shopItem.getString("item-flags").split(" ")).collect(Collectors.toList()), shopItem.getCurrentPath()));
        }

        if (!nbt.isEmpty()) keys.put("NBTData", new Gson().toJson(nbt).toString());

        if (!nbt.isEmpty()) System.out.println(keys.get("NBTData"));

        if (shopItem.get("quantity") != null) keys.put("stack-size", shopItem.getString("quantity"));
        if (!shopItem.getStringList("commands").isEmpty())
            keys.put("commands", shopItem.getStringList("commands").stream().map(s -> s.replace("%player_name%",
                    "%player%")).collect(Collectors.toList()));

        if (shopItem.get("skull-uuid") != null) keys.put("skull-texture", shopItem.getString("skull-uuid"));
        if (shopItem.get("mob-type") != null) keys.put("spawnertype", shopItem.getString("mob-type"));
        // A splash potion has its material changed to SPLASH_POTION when the current material is a
        // known XMaterial other than that one. The potion type is then matched with the extended
        // and upgraded flags, and no match throws ItemLoadException.
        if (shopItem.get("potion-info") != null) {
            Map<String, Object> potionInfo = shopItem.getConfigurationSection("potion-info").getValues(true);
            if (Boolean.parseBoolean(potionInfo.get("splash").toString()) && keys.containsKey("material")) {
                Optional<XMaterial> mat = XMaterial.matchXMaterial(keys.get("material").toString());
                if (mat.isPresent() && !mat.get().equals(XMaterial.SPLASH_POTION))
                    keys.put("material", XMaterial.SPLASH_POTION.toString());
            }

            if (potionInfo.containsKey("type"))
                keys.put("potiontypes", PotionTypes.matchPotionDataLegacy(PotionType.valueOf(potionInfo.get("type").toString()),
                        Boolean.parseBoolean(potionInfo.get("extended").toString()),
                        Boolean.parseBoolean(potionInfo.get("upgraded").toString()))
                        .orElseThrow(() -> new ItemLoadException(Lang.ITEM_POTIONTYPE_NULL.get())).name());
        }

        return keys;
    }

    /**
     * Returns a command template for the first enabled permissions plugin in a fixed order, with
     * %player% left in place; null means none of the four is enabled, which importShopGUIPlusItem
     * treats as a failure.
     */
    private String getPermCommand(String perm) {
        if (plugin.getServer().getPluginManager().isPluginEnabled("LuckPerms")) return "/lp user %player% permission set " + perm + " true";
        else if (plugin.getServer().getPluginManager().isPluginEnabled("PowerRanks")) return "/pr addplayerperm %player% " + perm;
        else if (plugin.getServer().getPluginManager().isPluginEnabled("GroupManager")) return "/manuaddp %player% " + perm;
        else if (plugin.getServer().getPluginManager().isPluginEnabled("UltraPermissions")) return "/upc AddPlayerPermission %player% " + perm;
        return null;
    }

    /**
     * Only two of the plugins have a per-world form here; with neither enabled a per-world
     * permission fails the item even when another permissions plugin is present.
     */
    private String getPermCommand(String perm, String world) {
        if (plugin.getServer().getPluginManager().isPluginEnabled("LuckPerms")) return "/lp user %player% permission set " + perm + " true world=" + world;
        else if (plugin.getServer().getPluginManager().isPluginEnabled("UltraPermissions")) return "/upc AddPlayerPermission %player% " + perm + " " + world;
        return null;
    }

    /**
     * Looks up a public static field of Color by exact, case-sensitive name, so RED returns
     * Color.RED while red throws NoSuchFieldException and sends the caller to its r,g,b fallback.
     */
    private Color getColor(String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = Color.class.getField(name);
        field.setAccessible(true);
        return (Color) field.get(null);
    }

    /**
     * Builds a HideFlags bitmask by setting bit ordinal(flag) for each ItemFlag name: a flag with
     * ordinal 0 adds 1 and one with ordinal 2 adds 4, so the two together give 5. Names must match
     * exactly; unknown names are logged and skipped, and a repeated flag sets the same bit with no
     * further effect.
     */
    private int flagsToByte(List<String> flags, String itemPath) {
        int data = 0;
        for (String flag : flags) {
            try {
                data |= 1 << ItemFlag.valueOf(flag).ordinal();
            } catch (IllegalArgumentException | NullPointerException e) {
                SendMessage.warnMessage("&cInvalid item flag found '" + flag + "' while importing item '" + itemPath + "' from GUIShop, skipping...");
            }
        }

        return data;
    }

    /**
     * Parses a JSON object string with Gson into a map; Gson returns JSON numbers in such a map as
     * Double values.
     */
    private Map<String, Object> getNBTFromString(String nbt, String itemPath) {
        try {
            return (Map<String, Object>) new Gson().fromJson(nbt, Map.class);
        } catch (JsonSyntaxException e) {
            SendMessage.warnMessage("&cInvalid nbt tag found '" + nbt + "' while importing item '" + itemPath + "' from GUIShop, skipping...");
            return new HashMap<>();
        }
    }

    /**
     * Clears CACHE in a task that plugin.runTaskLater runs after a delay of 20 * 60 * 5.
     */
    private void emptyCache() {
        plugin.runTaskLater(() -> {
            this.CACHE.clear();
        }, 20 * 60 * 5);
    }

    /**
     * Builds a default section settings map: enabled, the given slot, a title of &8&l followed by
     * the section name, the economy read from ShopSections.<section>.economy in the current main
     * config, an inherited nav bar and a COOKED_BEEF display item. The LinkedHashMap keeps this
     * key order when written.
     */
    private Map<String, Object> getSectionData(String section, int slot) {
        Map<String, Object> newData = new LinkedHashMap<>();

        newData.put("enable", true);
        newData.put("slot", slot);
        newData.put("title", "&8&l" + section);
        newData.put("hidden", false);
        newData.put("sub-section", false);
        newData.put("display-item", false);
        newData.put("economy", ConfigManager.getConfig().getString("ShopSections." + section + ".economy"));
        newData.put("nav-bar.mode", "INHERIT");
        Map<String, Object> data = new HashMap<>();

        data.put("material", "COOKED_BEEF");
        newData.put("item", data);

        return newData;
    }

    /**
     * Returns a free backup path without extension under backups/, creating that folder when
     * needed. The name is layout - followed by the date in MM-dd-yyyy form; if that .zip already
     * exists a counter is appended, so the third backup on one day ends in (2).
     */
    private Path createZipFile() throws IOException {
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("MM-dd-yyyy");
        LocalDateTime now = LocalDateTime.now();

        File backupFolder = new File(plugin.getDataFolder() + "/backups");
        if (!backupFolder.exists()) {
            backupFolder.mkdirs();
        }
        int i = 0;
        String path = plugin.getDataFolder() + "/backups/layout - " + dtf.format(now);
        // The backup is written to this path with a ".zip" suffix
        while (new File(path + (i > 0 ? "(" + i + ")" : "") + ".zip").exists()) {
            i++;
        }
        return Paths.get(path + (i > 0 ? "(" + i + ")" : ""));
    }

    /**
     * Adds the current layout to the open zip: config.yml and stands.json as root entries when
     * present, and the top-level files of shops, sections and cache under their folder names. A
     * name containing a dot is treated as a file and any other as a folder. The caller owns the
     * stream and closes it.
     */
    private void zipLayout(ZipOutputStream zipOutputStream) throws IOException {
        for (String file : Arrays.asList("shops", "sections", "config.yml", "stands.json", "cache")) {
            String path = plugin.getDataFolder().getPath() + File.separator + file;
            if (file.contains(".")) {
                if (!new File(path).exists()) continue;
                FileInputStream fis = new FileInputStream(path);
                zipOutputStream.putNextEntry(new ZipEntry(file));

                byte[] bytes = new byte[1024];
                int length;
                // read returns -1 at the end of the file, which ends the loop.
                while ((length = fis.read(bytes)) >= 0) {
                    zipOutputStream.write(bytes, 0, length);
                }

                fis.close();
            } else zipFiles(zipOutputStream, file);
        }
    }

    /**
     * Subfolders are skipped, so only the first level of each folder is backed up; a folder that
     * does not exist adds nothing.
     */
    private void zipFiles(ZipOutputStream zipOutputStream, String dir) throws IOException {
        File directory = new File(plugin.getDataFolder() + File.separator + dir);
        if (directory.exists() && directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                if (file.isDirectory()) continue;
                String path = file.getPath();
                FileInputStream fis = new FileInputStream(path);
                // Entry names use a forward slash whatever the platform separator is, as zip entry
                // names require.
                zipOutputStream.putNextEntry(new ZipEntry(dir + "/" + file.toPath().getFileName().toString()));

                byte[] bytes = new byte[1024];
                int length;
                while ((length = fis.read(bytes)) >= 0) {
                    zipOutputStream.write(bytes, 0, length);
                }

                fis.close();

            }
        }
    }
}
