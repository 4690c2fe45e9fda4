package me.dramerio.economyshopgui.files;

import org.bukkit.ChatColor;

/**
 * The plugin's messages, in English. get() returns the text with its '&' colour codes translated.
 */
public enum Lang {
    CANNOT_DO_THAT("&cYou can't do that."),
    CANNOT_GET_NBTDATA("&cCould not read the NBT data of this item."),
    CHECK_BALANCE("&aYour balance is &e%amountofmoney%"),
    CHECK_BALANCE_OTHER_PLAYER("&aThe balance of &e%playername% &ais &e%amountofmoney%"),
    COMMAND_DISABLED_IN_WORLD("&cThis command is disabled in this world."),
    COULD_NOT_SAVE_SECTIONS0YML("Could not save sections.yml"),
    COULD_NOT_SAVE_SHOPS0YML("Could not save shops.yml"),
    GIVEMONEYCOMMAND_EXAMPLE("&7Example: /givemoney Steve 100"),
    GIVEMONEY_COMPLETE("&aThe money has been given."),
    NAMED_PRICING_FORMAT("%price% %currency-format%"),
    NEED_AMOUNT("&cPlease give an amount."),
    NEED_PLAYER_AND_AMOUNT("&cPlease give a player and an amount."),
    NO_PERMISSIONS("&cYou don't have permission to do that."),
    NO_VALID_AMOUNT("&cThat is not a valid amount."),
    PLAYER_NOT_ONLINE("&cThat player is not online."),
    PLAYER_RECEIVED_MONEY("&aYou received &e%amounttogive% &afrom &e%playername%&a."),
    REAL_PLAYER("Only a player can use this command."),
    SYMBOL_PRICING_FORMAT("%symbol%%price%");

    private final String text;

    Lang(String text) {
        this.text = text;
    }

    public String get() {
        return ChatColor.translateAlternateColorCodes('&', this.text);
    }
}
