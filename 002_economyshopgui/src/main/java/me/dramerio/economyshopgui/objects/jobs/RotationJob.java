package me.dramerio.economyshopgui.objects.jobs;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.objects.shops.ShopSection;
import me.dramerio.economyshopgui.objects.shops.types.RotatingShop;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * Rotates the rotating shop named by the job's "section" when its cron schedule fires; the rotation
 * itself runs on the server's thread.
 */
public class RotationJob implements Job {

    @Override
    public void execute(JobExecutionContext context) {
        String section = context.getMergedJobDataMap().getString("section");
        EconomyShopGUI plugin = EconomyShopGUI.getInstance();
        if (plugin == null) return;
        plugin.runTask(() -> {
            ShopSection shop = plugin.getSection(section);
            if (shop instanceof RotatingShop) ((RotatingShop) shop).forceRotate(false);
        });
    }
}
