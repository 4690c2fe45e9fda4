/*
 * Runs a rotating shop that swaps which configured items appear in fixed display slots, on either
 * a fixed interval or a cron frequency. On construction the provider reads page keys, display
 * slots and display chances from the shop config. It then builds a RotationTask whose schedule
 * either restores the items and next run time cached at the last shutdown, or draws fresh items.
 * On each rotation, loadNextRotation removes the previous items from the plugin's material index,
 * draws new ones (weighted by chance, or uniformly while avoiding recent picks), lays them out
 * into per-page ShopPageItems and registers them. stopCurrent stops the schedule and writes the
 * next run and current items back to the schedule cache for the next load.
 */
package me.dramerio.economyshopgui.providers;

import com.google.common.collect.ImmutableMap;

import java.text.ParseException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.ConfigManager;
import me.dramerio.economyshopgui.files.Lang;
import me.dramerio.economyshopgui.files.ScheduleCache;
import me.dramerio.economyshopgui.files.config.Config;
import me.dramerio.economyshopgui.methodes.CalculateAmount;
import me.dramerio.economyshopgui.methodes.SendMessage;
import me.dramerio.economyshopgui.objects.RotateHistory;
import me.dramerio.economyshopgui.objects.ShopItem;
import me.dramerio.economyshopgui.objects.ShopPageItems;
import me.dramerio.economyshopgui.objects.jobs.RotationJob;
import me.dramerio.economyshopgui.objects.shops.types.RotatingShop;
import me.dramerio.economyshopgui.objects.titles.ShopTitle;
import me.dramerio.economyshopgui.util.ChatUtil;
import me.dramerio.economyshopgui.util.TimeUtils;
import me.dramerio.economyshopgui.util.exceptions.ShopLoadException;
import me.dramerio.economyshopgui.util.scheduler.ScheduledTask;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

/**
 * Holds the live rotation for one shop section: the drawn item paths, one ShopPageItems per page
 * and the schedule that triggers the next draw.
 */
public class RotatingShopProvider extends RotatingShop {

    /**
     * Page number, starting at 1, to the layout of the current rotation; loadPages refills it on
     * each rotation.
     */
    private final Map<Integer, ShopPageItems> shopPages = new HashMap<>();
    /**
     * Page number, starting at 1 in the order of pages, to the inventory slot indexes that receive
     * rotated items.
     */
    private final Map<Integer, List<Integer>> displaySlots;
    private final RotationTask task;
    /**
     * Sum of display slots over all pages, which is how many items each draw returns; e.g. pages
     * with 5 and 3 slots give 8.
     */
    private final int totalSlots;
    /**
     * Weighted entries used when repeatedRotation is on. This is null when getDisplayChances could
     * not fit the chances within 100, and in that case repeatedRotation has already been turned
     * off.
     */
    private final List<Item> displayChances;
    private final RotateHistory history;
    /**
     * Keys under rotating-shop-settings.pages that define display-slots, in config order; a page's
     * index here plus one is its page number.
     */
    private final List<String> pages;
    /**
     * Full item paths (section prefix plus item location) of the current rotation, null until the
     * first draw; processItems, end() and the page layout all read it.
     */
    private List<String> currentItems;
    /**
     * When true, draws are weighted by displayChances; when false, getNextItems draws uniformly
     * and avoids items in history.
     */
    private boolean repeatedRotation;
    /**
     * Lets getNextItems pick items found in history; the constructor sets it only when there are
     * more display slots than shop items.
     */
    private boolean canDuplicate = false;
    /**
     * Whether a non-silent rotation announces the new items to all players; read from
     * rotating-shop-settings.broadcast, defaulting to true.
     */
    private boolean broadcast;

    /**
     * Order matters here. pages must exist before display slots are read, and totalSlots before
     * the history size. repeatedRotation must be read from config before getDisplayChances, which
     * may switch it off. The RotationTask is built last because it can draw and lay out items,
     * which needs all of the above.
     */
    public RotatingShopProvider(EconomyShopGUI plugin, String section) throws ShopLoadException {
        super(plugin, section);
        super.setProvider(this);
        this.pages = initPages();
        this.displaySlots = getDisplaySlots();
        this.totalSlots = displaySlots.values().stream().mapToInt(List::size).sum();
        // The history keeps getShopItems().size()/totalSlots earlier picks, rounded up, e.g. 10
        // items over 4 display slots keeps 3. Items in it are not drawn again by getNextItems
        // unless canDuplicate is set.
        this.history = new RotateHistory((int) Math.ceil(getShopItems().size()/(double) totalSlots));
        this.repeatedRotation = ConfigManager.getSection(getSection()).getBoolean("rotating-shop-settings.can-repeat", true);
        this.broadcast = ConfigManager.getSection(getSection()).getBoolean("rotating-shop-settings.broadcast", true);
        this.displayChances = getDisplayChances();
        // With more slots than items, e.g. 8 slots and 5 items, a draw cannot fill every slot with
        // a different item. The weighted draw rejects repeats and would loop forever, so it is
        // turned off, and the uniform draw may reuse history items.
        if (totalSlots > getShopItems().size()) {
            SendMessage.warnMessage("RotatingShop "+getSection()+" has more display slots than there are shop items, disabling item chances...");
            this.repeatedRotation = false;
            this.canDuplicate = true;
        }
        // Building the task reads the schedule and may restore or draw the first items; an
        // IndexOutOfBoundsException from that is reported as a load failure about slot count.
        try {
            task = new RotationTask();
            // The startup message differs by schedule type; only the frequency form shows the next
            // fire time, taken from the cron trigger.
            if (task.schedule instanceof ScheduleTypeInterval) {
                SendMessage.infoMessage(Lang.ENABLED_ROTATING_SHOP.get().replace("%shop%", getSection())
                        .replace("%interval%", ConfigManager.getSection(getSection()).getString("rotating-shop-settings.interval")));
            } else if (task.schedule instanceof ScheduleTypeFrequency) {
                SendMessage.infoMessage(Lang.ENABLED_ROTATING_SHOP_FREQUENCY.get().replace("%shop%", getSection())
                        .replace("%frequency%", ConfigManager.getSection(getSection()).getString("rotating-shop-settings.frequency"))
                        .replace("%nextRotation%", Date.from(Instant.ofEpochMilli(task.schedule.getNextRotation())).toString()));
            }
        } catch (IndexOutOfBoundsException ignored) {
            throw new ShopLoadException("Failed to load next rotation for shop %shop%, there are more display slots than there are shop items".replace("%shop%", getSection()));
        }
    }

    /**
     * Returns the field itself, so callers see the list of the current rotation; null before the
     * first draw.
     */
    public List<String> getCurrentItems() {
        return currentItems;
    }

    /**
     * Returns null for a page number with no layout yet.
     */
    public ShopPageItems getPage(int page) {
        return shopPages.get(page);
    }

    /**
     * Counts configured pages with display slots, not the entries in shopPages, which holds a
     * single page when page loading is skipped.
     */
    public int getPageSize() {
        return pages.size();
    }

    /**
     * Returns the 1-based position, in shopPages iteration order, of the first page whose item
     * order lists the location. Locations take the form stored by loadPages: the second and third
     * dot-separated parts of an item path.
     */
    @Override
    public int getPageForShopItem(String location) {
        int i = 1;
        for (ShopPageItems page : shopPages.values()) {
            if (page.getItemOrder().contains(location)) return i;
            i++;
        }
        return 1; // Default to page 1 if not found
    }

    /**
     * Stops the schedule and caches the next run and current items so the next load can resume
     * them.
     */
    @Override
    public void stopCurrent() {
        this.task.end();
    }

    /**
     * Passes the stored next run minus now to TimeUtils.getReadableTime, e.g. a run 90000 ms ahead
     * passes 90000.
     */
    @Override
    public String getNextRotation() {
        return TimeUtils.getReadableTime(task.schedule.getNextRotation() - System.currentTimeMillis());
    }

    /**
     * Runs one rotation: unregister the old items, draw and lay out new ones, register them, then
     * advance the schedule so getNextRotation and the broadcast show the new time. silent
     * suppresses the debug log and the broadcast.
     */
    public void loadNextRotation(boolean silent) {
        try {
            if (!silent) SendMessage.logDebugMessage(Lang.LOADING_NEXT_ROTATION.get().replace("%shop%", getSection()));
            // Remove old items
            if (currentItems != null) processItems(false);
            // Find new items
            if (plugin.rotatingShops && !pages.isEmpty()) {
                loadPages();
            } else {
                // Without page loading, page 1 becomes a ShopPageItems built from the section
                // alone and currentItems is not redrawn, so processItems re-adds the previous
                // items. If none were ever drawn, the loop over null throws NullPointerException,
                // handled below.
                shopPages.put(1, new ShopPageItems(getSection()));
            }
            processItems(true);
            // Must follow the new items. For an interval, this sets next to now plus the interval,
            // matching the timer's period. For a cron frequency, it asks the schedule manager for
            // the trigger's next fire.
            task.rotate();
            if (!silent && broadcast) {
                SendMessage.broadcastMessage(Lang.NEW_ITEMS_GLOBAL_MESSAGE.get().replace("%shop%", getSection())
                        .replace("%shopName%", getShopName()).replace("%interval%", getNextRotation()));
            }
        } catch (NullPointerException e) {
            SendMessage.warnMessage(Lang.FAILED_LOADING_NEXT_ROTATION.get().replace("%shop%", getSection()));
            e.printStackTrace();
        }
    }

    /**
     * Display name for broadcasts: item.name, else item.displayname, else the section key, with &
     * color codes translated.
     */
    private String getShopName() {
        return ChatColor.translateAlternateColorCodes('&', ConfigManager.getSection(getSection()).getString("item.name",
                ConfigManager.getSection(getSection()).getString("item.displayname", getSection())));
    }

    /**
     * Draws a fresh set and hands items out to pages in order, so each page consumes as many items
     * as it has display slots and the draw of totalSlots covers every page. E.g. pages with slots
     * [10,12] and [4] take items 0-1, then item 2.
     */
    private void loadPages() {
        try {
            List<String> displayItems = getNextRandomItems();
            this.currentItems = displayItems;
            int pageN = 1, itemN = 0;
            for (String page : pages) {
                int size = getPageSize(page);
                List<String> itemLocs = new ArrayList<>();
                List<Integer> displaySlots = this.displaySlots.get(pageN);
                Map<Integer, ItemStack> items = new LinkedHashMap<>();
                // Walks slots 0 through size inclusive, so itemLocs gets size+1 entries, with
                // entry i matching slot i and null where no rotated item sits.
                for (int i = 0; i < size+1; i++) {
                    if (displaySlots.contains(i)) {
                        String item = displayItems.get(itemN++);
                        items.put(i, getShopItem(item).getShopItem());
                        // Stores only the second and third dot-separated parts of the item path as
                        // the location; getPageForShopItem searches for this form.
                        itemLocs.add(item.split("\\.")[1] + "." + item.split("\\.")[2]);
                    } else {
                        itemLocs.add(null);
                    }
                }
                this.shopPages.put(pageN, new ShopPageItems(items, itemLocs, getSection(), size));
                pageN++;
            }
        } catch (Exception e) {
            // Any failure, such as a slot list running past the drawn items, keeps the pages
            // already replaced and is only logged.
            SendMessage.warnMessage(Lang.FAILED_LOADING_NEXT_ROTATION.get().replace("%shop%", getSection()));
            e.printStackTrace();
        }
    }

    /**
     * Same layout as loadPages() but with a given list, used when restoring cached items or
     * drawing during construction. Unlike loadPages(), it registers the items itself through
     * processItems(true), because no loadNextRotation call surrounds it.
     */
    private void loadPages(List<String> displayItems) {
        try {
            this.currentItems = displayItems;
            processItems(true);
            int pageN = 1, itemN = 0;
            for (String page : pages) {
                int size = getPageSize(page);
                List<String> itemLocs = new ArrayList<>();
                List<Integer> displaySlots = this.displaySlots.get(pageN);
                Map<Integer, ItemStack> items = new LinkedHashMap<>();
                for (int i = 0; i < size+1; i++) {
                    if (displaySlots.contains(i)) {
                        String item = displayItems.get(itemN++);
                        items.put(i, getShopItem(item).getShopItem());
                        itemLocs.add(item.split("\\.")[1] + "." + item.split("\\.")[2]);
                    } else {
                        itemLocs.add(null);
                    }
                }
                this.shopPages.put(pageN, new ShopPageItems(items, itemLocs, getSection(), size));
                pageN++;
            }
        } catch (Exception e) {
            SendMessage.warnMessage(Lang.FAILED_LOADING_NEXT_ROTATION.get().replace("%shop%", getSection()));
            e.printStackTrace();
        }
    }

    /**
     * Weighted draw of totalSlots distinct items. Each pick takes a point in [0, 100) and walks
     * the cumulative chances, and a pick already taken is redrawn. If the chances sum to less than
     * the point, getRandom throws and the whole draw falls back to the uniform getNextItems.
     */
    private List<String> getNextRandomItems() {
        if (!repeatedRotation)
            return getNextItems();
        List<String> items = new ArrayList<>();
        try {
            List<Item> chances = displayChances;
            Random random = new Random();
            for (int i = 0; i < totalSlots; i++) {
                String item = getRandom(chances, random.nextDouble()*100);
                while (items.contains(item))
                    item = getRandom(chances, random.nextDouble()*100);
                items.add(item);
            }
            return items;
        } catch (IllegalStateException e) {
            SendMessage.errorMessage(Lang.INVALID_DISPLAY_CHANCES.get().replace("%shop%", getSection())
                    .replace("%sum%", String.valueOf(displayChances.stream().mapToDouble(item -> item.chance).sum())));
            e.printStackTrace();
            return getNextItems();
        }
    }

    /**
     * Cumulative walk: with chances A=30 and B=70, a value of 45 passes A (sum 30) and stops at B
     * (sum 100). Throws IllegalStateException when the value exceeds the total, e.g. 95 against
     * chances summing to 90.
     */
    private String getRandom(List<Item> items, double random) throws IllegalStateException {
        double sum = 0.0;
        for (Item item : items) {
            sum += item.chance;
            if (random <= sum) {
                return item.item;
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Same cumulative walk as getRandom over a plain weight array, returning the index rather than
     * the item; e.g. weights {0.2, 0.8} and value 0.5 give index 1.
     */
    private int chooseIndex(double[] weights, double randomValue) {
        double sum = 0.0;
        for (int i = 0; i < weights.length; i++) {
            sum += weights[i];
            if (randomValue <= sum) {
                return i;
            }
        }
        throw new IllegalStateException();
    }

    /**
     * Uniform draw used when weighted rotation is off. Each slot takes a random entry of itemLocs,
     * redrawing while the candidate is in the history unless canDuplicate is set. The finished
     * draw is then pushed into the history so later draws avoid it.
     */
    private List<String> getNextItems() {
        List<String> items = new ArrayList<>();
        Random random = new Random();
        for (int i = 0; i < totalSlots; i++) {
            String item = itemLocs.get(random.nextInt(itemLocs.size()));
            while (!canDuplicate && history.getHistory().contains(getSection()+"."+item))
                item = itemLocs.get(random.nextInt(itemLocs.size()));
            // Entries take the form section plus location, the same form used by history entries
            // and displayChances items.
            items.add(getSection()+"."+item);
        }
        history.rotate(items);
        return items;
    }

    /**
     * Keeps the plugin's material-name index in step with the rotation: load adds each current
     * item under its material, otherwise removes it. Items flagged with an error or as
     * display-only are skipped both ways. After loading, the query builder is told to refresh this
     * shop.
     */
    private void processItems(boolean load) {
        for (String displayItem : this.currentItems) {
            ShopItem shopItem = getShopItem(displayItem);
            if (!shopItem.hasItemError() && !shopItem.isDisplayItem()) {
                String mat = shopItem.getShopItem().getType().name();
                // getOrDefault plus the put below creates the list the first time a material is
                // seen.
                List<ShopItem> items = plugin.shopItemsByMaterialName.getOrDefault(mat, new ArrayList<>());
                if (load) items.add(shopItem);
                else items.remove(shopItem);
                plugin.shopItemsByMaterialName.put(mat, items);
            }
        }
        if (load)
            plugin.getQueryBuilder().rotate(this);
    }

    /**
     * Inventory size in slots for a page: gui-rows times 9 when set, e.g. 4 rows give 36. A value
     * outside 1-6 or not a number gives 45.
     */
    private int getPageSize(String page) {
        Config conf = ConfigManager.getSection(getSection());
        if (!conf.contains("rotating-shop-settings.pages."+page+".gui-rows")) {
            // No gui-rows configured for this page, size the inventory from its display slots
            int size = this.displaySlots.get(pages.indexOf(page)+1).size();
            // Slot counts from 1 to 45 go through CalculateAmount.getSlots; 0 or more than 45 fall
            // back to 45.
            return size <= 45 && size >= 1 ? CalculateAmount.getSlots(size) : 45;
        }
        int size;
        try {
            size = Integer.parseInt(conf.getString("rotating-shop-settings.pages." + page + ".gui-rows"));
            if (size < 1 || size > 6) {
                SendMessage.warnMessage("Inventory size for page '" + page + "' from rotating shop '" + getSection() + "' has to be in range from 1-6, using default...");
                return 45;
            }
        } catch (NumberFormatException e) {
            SendMessage.warnMessage("Invalid inventory size for page '" + page + "' from rotating shop '" + getSection() + "', using default...");
            return 45;
        }
        return size*9;
    }

    /**
     * Collects page keys in config order, keeping only those with display-slots, and records a
     * title for each key in pageTitles. pageN advances for every key, so a key without
     * display-slots still takes a title number.
     */
    private List<String> initPages() {
        List<String> pages = new LinkedList<>();
        Config conf = ConfigManager.getSection(getSection());
        if (conf.contains("rotating-shop-settings.pages")) {
            int pageN = 1;
            ConfigurationSection section = conf.getConfigurationSection("rotating-shop-settings.pages");
            for (String p : section.getKeys(false)) {
                if (section.contains(p + ".display-slots"))
                    pages.add(p);
                this.pageTitles.put(pageN, getPageTitle(section, p));
                pageN++;
            }
        }
        return pages;
    }

    /**
     * Page title from the title setting after color formatting and the plugin's inventory title
     * handling; otherwise the shop's own title.
     */
    private ShopTitle getPageTitle(ConfigurationSection section, String page) {
        if (section.contains(page+".title")) {
            String title = section.getString(page+".title");
            return new ShopTitle(plugin.getInvTitle(ChatUtil.formatColors(title)));
        }
        return this.title;
    }

    /**
     * Reads each page's display-slots as integers, keyed 1, 2, ... by position in pages; must run
     * after initPages has filled pages.
     */
    private Map<Integer, List<Integer>> getDisplaySlots() {
        Map<Integer, List<Integer>> slots = new HashMap<>();
        Config conf = ConfigManager.getSection(getSection());
        for (int i = 0; i < pages.size(); i++) {
            String p = pages.get(i);
            slots.put(i+1, conf.getIntegerList("rotating-shop-settings.pages."+p+".display-slots"));
        }
        return slots;
    }

    /**
     * Builds a weighted entry for every item in itemLocs so the chances sum to at most 100. Items
     * with a set chance keep it (raised to at least 0.01), and items without one share what is
     * left. E.g. four items with A=50, B=30 and C, D unset give C and D 10 each. Returns null and
     * turns off repeatedRotation when the leftover share would fall below 0.01.
     */
    private List<Item> getDisplayChances() {
        List<Item> chances = new ArrayList<>();
        // toGo tracks items still without an entry, including those skipped for having no chance.
        List<String> toGo = new ArrayList<>(itemLocs);
        double sum = 0;
        for (String itemLoc : itemLocs) {
            Double chance = getDisplayChance(itemLoc);
            if (chance == null) {
                continue;
            }
            if (chance < 0.01) {
                SendMessage.warnMessage("Invalid chance for item "+itemLoc+" from shop "+getSection()+", should be greater then 0.01 but got "+chance+". Using 0.01...");
                chance = 0.01;
            }
            // A chance that would pass 100 ends the walk. The remaining 100-sum is split over
            // every item still in toGo, this one included, while items already added keep theirs.
            // E.g. A=60, B=50, C unset: at B, toGo is [B, C] and both get 20.
            if (chance > 100-sum) {
                SendMessage.warnMessage("Invalid chances for items from shop "+getSection()+", should be a sum of 100 but got "+(sum+chance)+". Trying to automatically correct value...");
                // Each remaining item needs at least 0.01; e.g. a sum of 99.99 with 3 items left
                // would need 0.03 and fails.
                if (sum + (toGo.size() * 0.01) > 100) {
                    SendMessage.errorMessage("Failed to correct display chance automatically, disabling repeated rotations for shop " + getSection() + ". " +
                            "Please adjust the values manually for a total sum of 100(or nearly 100) to prevent this issue");
                    repeatedRotation = false;
                    return null;
                }
                double leftOverChance = (100-sum) / toGo.size();
                SendMessage.warnMessage("Using "+leftOverChance+"% display chance for all left over items... Please adjust the values manually for a total sum of 100(or nearly 100) to prevent this issue");
                for (String i : toGo) {
                    Item item = new Item(getSection() + "." + i, leftOverChance);
                    chances.add(item);
                }
                return chances;
            }
            Item item = new Item(getSection() + "." + itemLoc, chance);
            chances.add(item);
            toGo.remove(itemLoc);
            sum += item.chance;
        }
        // Items without a chance split the rest evenly, e.g. a sum of 80 over 2 items gives 10
        // each; below 0.01 each, weighted rotation is turned off.
        if (!toGo.isEmpty()) {
            double leftOverChance = (100-sum) / toGo.size();
            if (leftOverChance < 0.01) {
                SendMessage.errorMessage("Failed to automatically find a display chance for the items without a display chance set, because the sum of all display chances would be larger then 100. " +
                        "Disabling repeated rotations for shop "+getSection()+".\nTo prevent this issue, please adjust the values manually to reach a total sum(or smaller) as "+(100-(0.01*toGo.size()))+", " +
                        "current sum: "+(sum+(0.01*toGo.size())));
                repeatedRotation = false;
                return null;
            }
            for (String itemLoc : toGo) {
                Item item = new Item(getSection()+"."+itemLoc, leftOverChance);
                chances.add(item);
            }
        }
        return chances;
    }

    /**
     * Reads the chance from the shop file (ConfigManager.getShop), not the section settings.
     * Returns null when missing or not a number, which makes the item share the leftover.
     */
    private Double getDisplayChance(String itemLoc) {
        Config conf = ConfigManager.getShop(getSection());
        if (!conf.contains(itemLoc+".display-chance")) return null;
        try {
            return Double.parseDouble(conf.getString(itemLoc + ".display-chance"));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Pairs a full item path (section plus location) with its chance in percent.
     */
    private class Item {

        String item;
        double chance;

        public Item(String item, double chance) {
            this.item = item;
            this.chance = chance;
        }
    }

    /**
     * Owns the schedule and performs the startup restore from the schedule cache.
     */
    private class RotationTask {

        final RotationSchedule schedule;

        /**
         * Sets the first next-run time, then compares it with the cached entry saved by end().
         * next ends as the interval timer's delay in ms: 0 fires on the timer's first run, -1
         * means a full interval, and a positive value resumes the cached wait. E.g. a cached run
         * 10 min ahead with a 1 h interval resumes in 10 min; 2 h ahead exceeds the interval and
         * restarts at a full hour.
         */
        public RotationTask() throws ShopLoadException {
            this.schedule = getSchedule();
            rotate();
            long next = 0;
            long current = new Date().toInstant().toEpochMilli();
            ScheduleCache.RotatingShopInterval cached = plugin.getScheduleCache().getRotatingInterval(getSection());
            if (cached != null) {
                // A rotation was missed while offline: loadNextRotation runs through
                // plugin.runTask, and the interval timer gets a full period after it.
                if (cached.getNextRun() <= current) {
                    SendMessage.infoMessage("Rotating items inside shop "+getSection()+" now because the rotation interval ended at "+Date.from(Instant.ofEpochMilli(cached.getNextRun()))+" when server was offline...");
                    plugin.runTask(() -> loadNextRotation(false));
                    next = -1;
                } else {
                    if (schedule instanceof ScheduleTypeInterval) {
                        if (cached.getNextRun() - current > ((ScheduleTypeInterval) schedule).interval) {
                            SendMessage.logDebugMessage("Found cached interval for rotating shop " + getSection() + " with next rotation in " + TimeUtils.getReadableTime(cached.getNextRun() - current) + ", but current interval does not match for " + TimeUtils.getReadableTime(((ScheduleTypeInterval) schedule).interval) + ", updating cache...");
                            next = -1;
                        } else if (cached.getNextRun() != 0) {
                            SendMessage.infoMessage("Loaded cached interval for rotating shop " + getSection() + " with next rotation in " + TimeUtils.getReadableTime(cached.getNextRun() - current) + "...");
                            next = cached.getNextRun() - current;
                        }
                    } else if (schedule instanceof ScheduleTypeFrequency) {
                        if (cached.getNextRun() != schedule.getNextRotation()) {
                            SendMessage.logDebugMessage("Found cached cron schedule for rotating shop " + getSection() + " with next rotation in " + TimeUtils.getReadableTime(cached.getNextRun() - current) + ", but current interval does not match for " + TimeUtils.getReadableTime(schedule.getNextRotation() - current) + ", updating cache...");
                            schedule.rotate();
                        }
                    }
                    // Drops cached item paths whose shop item no longer exists before restoring
                    // them.
                    List<String> items = cached.getItems().stream().filter(s -> getShopItem(s) != null).collect(Collectors.toList());
                    if (items.isEmpty()) {
                        loadPages(getNextRandomItems());
                    } else if (items.size() != totalSlots) {
                        SendMessage.logDebugMessage("Size of items from cached rotation for " + getSection() + " does not match current display slots, loading new random items...");
                        loadPages(getNextRandomItems());
                        next = -1;
                    } else
                        loadPages(items);
                }
            } else {
                // No cache: a frequency shop draws here, while an interval shop leaves next at 0,
                // so its timer runs loadNextRotation with no delay.
                if (schedule instanceof ScheduleTypeFrequency)
                    loadPages(getNextRandomItems());
            }

            // Only the interval schedule runs its own timer; a frequency shop's cron trigger was
            // registered in getSchedule.
            if (schedule instanceof ScheduleTypeInterval) {
                this.schedule.init(next);
            }
        }

        public void rotate() {
            this.schedule.rotate();
        }

        /**
         * Stops the schedule and saves its next run and currentItems under this section, which the
         * constructor reads back on the next load.
         */
        public void end() {
            this.schedule.stop();
            if (plugin.getScheduleCache() != null)
                plugin.getScheduleCache().cache(ScheduleCache.ScheduleType.ROTATING_SHOP_INTERVAL, getSection(), schedule.getNextRotation(), currentItems);
            else
                SendMessage.errorMessage("Failed to cache next rotation interval for rotating shop " + getSection());
        }
    }

    /**
     * Common contract of the interval and cron schedules. getNextRotation is an epoch millisecond
     * time, rotate recomputes it after a rotation, init starts any timer with a delay in ms, and
     * stop ends it.
     */
    private interface RotationSchedule {

        long getNextRotation();

        void init(long next);

        void rotate();

        void stop();
    }

    /**
     * Fixed-period rotation driven by a repeating plugin task.
     */
    private class ScheduleTypeInterval implements RotationSchedule {

        private ScheduledTask task; // Task that runs the interval scheduling
        /**
         * Period in milliseconds, as parsed from rotating-shop-settings.interval.
         */
        private final long interval;
        /**
         * Epoch milliseconds of the expected next rotation.
         */
        private long next;

        public ScheduleTypeInterval(long interval) {
            this.interval = interval;
        }

        @Override
        public long getNextRotation() {
            return next;
        }

        @Override
        public void rotate() {
            this.next = new Date().toInstant().toEpochMilli() + interval;
        }

        @Override
        public void init(long next) {
            // Converts ms to ticks at 20 per second, truncating to whole seconds: 3600000 ms
            // becomes 72000 ticks, 1500 ms becomes 20. A negative next waits a full interval
            // before the first run.
            this.task = plugin.runTaskTimer(() -> loadNextRotation(false), (next < 0 ? interval : next) / 1000L * 20L, interval / 1000L * 20L);
            // Records the same delay as an epoch time so getNextRotation matches the timer's first
            // run.
            this.next = new Date().toInstant().toEpochMilli() + (next < 0 ? interval : next);
        }

        @Override
        public void stop() {
            this.task.cancel();
        }
    }

    /**
     * Cron-driven rotation. The trigger lives in the plugin's schedule manager, so this keeps only
     * its key and a copy of the next fire time.
     */
    private class ScheduleTypeFrequency implements RotationSchedule {

        private final TriggerKey key;
        private long next;

        public ScheduleTypeFrequency(Trigger trigger) {
            this.key = trigger.getKey();
            // Taken straight from the trigger; for a newly scheduled trigger, getSchedule has
            // already rejected one with no next fire time.
            this.next = trigger.getNextFireTime().toInstant().toEpochMilli();
        }

        @Override
        public long getNextRotation() {
            return next;
        }

        /**
         * Nothing to start: the cron job is registered in getSchedule.
         */
        @Override
        public void init(long next) {

        }

        @Override
        public void rotate() {
            // Refreshes from the trigger held by the schedule manager, which knows the next fire
            // time after each firing.
            this.next = plugin.getScheduleManager().getNextFire(this.key);
        }

        /**
         * The cron job stays registered; nothing is cancelled here.
         */
        @Override
        public void stop() {

        }
    }

    /**
     * Parses the interval setting with TimeUtils.getTime into the milliseconds the interval
     * schedule works in. Returns null when the setting is missing, which lets getSchedule try a
     * frequency instead.
     */
    private Long getInterval() throws ShopLoadException {
        String interval = ConfigManager.getSection(getSection()).getString("rotating-shop-settings.interval");
        if (interval == null) return null;
        try {
            return TimeUtils.getTime(interval);
        } catch (ParseException e) {
            throw new ShopLoadException(Lang.INVALID_ROTATION_INTERVAL.get().replace("%shop%", getSection())
                    .replace("%interval%", interval));
        }
    }

    /**
     * An interval setting wins over a frequency, and with neither, loading fails. A frequency is a
     * Quartz cron expression, registered as a job and trigger named after the section in the
     * ESGUI_ROTATING_SHOP group, with the section stored in the job data.
     */
    private RotationSchedule getSchedule() throws ShopLoadException {
        Long interval = getInterval();
        if (interval != null)
            return new ScheduleTypeInterval(interval);

            String schedule = ConfigManager.getSection(getSection()).getString("rotating-shop-settings.frequency");
            if (schedule == null) {
                throw new ShopLoadException("No rotation interval or frequency specified for rotating shop");
            }

            JobDetail job = JobBuilder.newJob(RotationJob.class)
                    .setJobData(new JobDataMap(ImmutableMap.of("section", getSection())))
                    .withIdentity(getSection() + "_JOB", "ESGUI_ROTATING_SHOP").build();
            Trigger trigger = TriggerBuilder.newTrigger().withIdentity(getSection() + "_TRIGGER", "ESGUI_ROTATING_SHOP")
                    .withSchedule(CronScheduleBuilder.cronSchedule(schedule)).build();
            ScheduleManager scheduleManager = plugin.getScheduleManager();
            // When a job with this key is already known, its stored trigger is reused, so the next
            // fire time matches what Quartz will run.
            if (!scheduleManager.hasJob(job.getKey())) {
                try {
                    scheduleManager.schedule(job, trigger);
                    // A cron expression with no future fire time would never rotate the shop. This
                    // ShopLoadException passes through the catch below, which only handles
                    // SchedulerException.
                    if (trigger.getNextFireTime() == null)
                        throw new ShopLoadException("Failed to schedule cron expression as it will never fire again for "+schedule);
                } catch (SchedulerException e) {
                    e.printStackTrace();
                    throw new ShopLoadException("A unknown error occurred while creating a new cron schedule for " + schedule);
                }
            } else {
                trigger = scheduleManager.getTrigger(trigger.getKey());
            }
            return new ScheduleTypeFrequency(trigger);
    }
}
