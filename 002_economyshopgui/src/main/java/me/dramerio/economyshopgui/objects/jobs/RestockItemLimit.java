package me.dramerio.economyshopgui.objects.jobs;

import java.util.Date;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.providers.LimitedStockProvider;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;

/**
 * Restocks the job's "item" in its "mode" when its cron restock schedule fires: its stock when the
 * job is in the stock provider's group, else its sell limit. The restock itself runs on the
 * server's thread.
 */
public class RestockItemLimit implements Job {

    @Override
    public void execute(JobExecutionContext context) {
        JobDataMap data = context.getMergedJobDataMap();
        String item = data.getString("item");
        int mode = data.getInt("mode");
        Date next = context.getNextFireTime();
        boolean stock = LimitedStockProvider.JOB_GROUP.equals(context.getJobDetail().getKey().getGroup());
        EconomyShopGUI plugin = EconomyShopGUI.getInstance();
        if (plugin == null) return;
        plugin.runTask(() -> {
            if (stock) plugin.getLimitedStockProvider().restockItem(item, mode, next == null ? 0 : next.getTime());
            else plugin.getLimitedSellProvider().restockItem(item, mode, next == null ? 0 : next.getTime());
        });
    }
}
