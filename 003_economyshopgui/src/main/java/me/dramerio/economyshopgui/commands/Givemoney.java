/*
 * Lets a player with the givemoney permission deposit an amount into an online player's balance,
 * and offers sample amounts when the second argument is tab-completed. onCommand checks four
 * things in order: that the sender is a player, that the world is allowed, that the sender has the
 * permission, and how many arguments there are. The disabled-world list is static, so every
 * instance shares whatever setDisabledWorlds last stored.
 */
package me.dramerio.economyshopgui.commands;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dramerio.economyshopgui.EconomyShopGUI;
import me.dramerio.economyshopgui.files.Lang;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class Givemoney implements TabExecutor {

    EconomyShopGUI plugin;

    public Givemoney(EconomyShopGUI plugin){
        this.plugin = plugin;
    }

    // Worlds in which this command is disabled
    private static List<String> disabledWorlds = new ArrayList<String>();

    /**
     * Stores the given list reference as it is; passing null makes hasAccesInWorld reject every
     * world.
     */
    public static void setDisabledWorlds(List<String> newDisabledWorlds) {
        disabledWorlds = newDisabledWorlds;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A console sender only gets the REAL_PLAYER text printed to standard output, and the
        // method still returns true.
        if(sender instanceof Player) {
            Player player = (Player) sender;
            // hasAccesInWorld sends its own message on refusal, so this branch just falls through
            // to return true.
            if (hasAccesInWorld(player)) {
                if (player.hasPermission("EconomyShopGUI.givemoney")) {
                    if(args.length == 0){
                        player.sendMessage(Lang.NEED_PLAYER_AND_AMOUNT.get());
                        player.sendMessage(Lang.GIVEMONEYCOMMAND_EXAMPLE.get());
                    } else if(args.length == 1){
                        player.sendMessage(Lang.NEED_AMOUNT.get());
                        player.sendMessage(Lang.GIVEMONEYCOMMAND_EXAMPLE.get());
                    } else if(args.length == 2){
                        // Bukkit.getPlayer looks the name up among online players; an offline name
                        // yields null and the not-online message.
                        Player target = Bukkit.getPlayer(args[0]);
                        if(target != null){
                            try {
                                // Validate the amount before depositing
                                Double.valueOf(args[1]);
                                // The amount is parsed again at each use. Input such as "abc"
                                // throws NumberFormatException at the check above, before anything
                                // is deposited.
                                EconomyShopGUI.getInstance().economy.depositBalance(target, Double.valueOf(args[1]));
                                player.sendMessage(Lang.GIVEMONEY_COMPLETE.get());
                                // The recipient's message has %amounttogive% replaced by the
                                // formatted amount and %playername% replaced by the sender's name.
                                target.sendMessage(Lang.PLAYER_RECEIVED_MONEY.get().replace("%amounttogive%", EconomyShopGUI.formatPrice(Double.valueOf(args[1]))).replace("%playername%", player.getName()));
                            } catch (NumberFormatException e){
                                player.sendMessage(Lang.NO_VALID_AMOUNT.get());
                            }
                        } else {
                            player.sendMessage(Lang.PLAYER_NOT_ONLINE.get());
                        }
                    } else {
                        // With three or more arguments, returning false makes Bukkit show the
                        // command's usage text.
                        return false;
                    }
                } else {
                    player.sendMessage(Lang.NO_PERMISSIONS.get());
                }
            }
        } else {
            System.out.println(Lang.REAL_PLAYER.get());
        }

        return true;
    }

    /**
     * Returns true only when the list is non-null and does not contain the player's world name.
     * List.contains uses String.equals, so the match is exact and case-sensitive. On refusal it
     * messages the player itself.
     */
    private boolean hasAccesInWorld(Player player){
        if(disabledWorlds != null && !disabledWorlds.contains(player.getWorld().getName())){
            return true;
        } else {
            player.sendMessage(Lang.COMMAND_DISABLED_IN_WORLD.get());
            return false;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender commandSender, Command command, String s, String[] args) {
        // Only the amount position gets suggestions; returning null for other positions leaves
        // completion to Bukkit's default of online player names.
        if(args.length == 2) {
            if(!args[1].isEmpty()) {
                List<String> completions = new ArrayList<String>();
                // Keeps the samples that start with the typed text; for example "1" leaves "100",
                // and "5" leaves "50".
                StringUtil.copyPartialMatches(args[1], getExamplePrices(), completions);
                Collections.sort(completions);
                return completions;
            }
            return getExamplePrices();
        }
        return null;
    }

    /**
     * Builds a new list on every call, so callers may change the result.
     */
    final List<String> getExamplePrices() {
        List<String> examplePirces = new ArrayList<String>();
        examplePirces.add("50");
        examplePirces.add("100");
        return examplePirces;
    }
}
