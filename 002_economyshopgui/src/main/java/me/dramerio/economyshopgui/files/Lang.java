package me.dramerio.economyshopgui.files;

import org.bukkit.ChatColor;

/**
 * The plugin's messages, in English. get() returns the text with its '&' colour codes translated.
 */
public enum Lang {
    BACK("Back"),
    BUY_PRICE("&7Buy price: &c%amounttopay%"),
    CANCEL("Close"),
    CANNOT_DO_THAT("&cYou can't do that."),
    CANNOT_GET_NBTDATA("&cCould not read the NBT data of this item."),
    CHECK_BALANCE("&aYour balance is &e%amountofmoney%"),
    CHECK_BALANCE_OTHER_PLAYER("&aThe balance of &e%playername% &ais &e%amountofmoney%"),
    COMMAND_DISABLED_IN_WORLD("&cThis command is disabled in this world."),
    COULD_NOT_CHECK_FOR_UPDATES("&cCould not check for updates, the update server did not answer."),
    COULD_NOT_SAVE_SECTIONS0YML("Could not save sections.yml"),
    COULD_NOT_SAVE_SHOPS0YML("Could not save shops.yml"),
    CURRENT_PAGE("Page"),
    DISCORD_VALIDATION_REQUIRED("&eClick here to validate through Discord before the update can be downloaded."),
    EDITSHOP_UPDATE_SUBCOMMAND_DESC("Checks for a new version of the plugin"),
    EDITSHOP_UPDATE_SUBCOMMAND_SYNTAX("/editshop update"),
    ENABLED_ROTATING_SHOP("Rotating shop %shop% rotates every %interval%"),
    ENABLED_ROTATING_SHOP_FREQUENCY("Rotating shop %shop% rotates on the schedule '%frequency%', next at %nextRotation%"),
    EXCEPTION_LOADING_FILL_ITEM("Could not load the fill item of section %section%"),
    FAILED_LOADING_NEXT_ROTATION("Could not load the next rotation of shop %shop%"),
    GIVEMONEYCOMMAND_EXAMPLE("&7Example: /givemoney Steve 100"),
    GIVEMONEY_COMPLETE("&aThe money has been given."),
    INVALID_DISPLAY_CHANCES("The display chances of the items of rotating shop %shop% add up to %sum% instead of 100"),
    INVALID_MATERIAL("Unknown material '%material%'"),
    INVALID_ROTATION_INTERVAL("Invalid rotation interval '%interval%' for rotating shop %shop%, use HH:mm:ss"),
    INVENTORY_MAIN_SHOP_TITLE("&8Shop"),
    ITEM_ERROR("&cInvalid item"),
    ITEM_INDEX("&8%index%"),
    ITEM_NOT_SET("No %item% is set for section %section%"),
    LOADING_NEXT_ROTATION("Loading the next rotation of shop %shop%"),
    MONEY("Money"),
    NAMED_PRICING_FORMAT("%price% %currency-format%"),
    NBTDATA_NEEDS_CURLY_BRACKETS("NBTData must start with '{' and end with '}'"),
    NBTDATA_NULL("NBTData is empty"),
    NEED_AMOUNT("&cPlease give an amount."),
    NEED_PLAYER_AND_AMOUNT("&cPlease give a player and an amount."),
    NEW_ITEMS_GLOBAL_MESSAGE("&aThe shop %shopName% &ahas new items! Next rotation in %interval%."),
    NEXT_PAGE("Next page"),
    NO_ITEM_PERMISSION("&cYou don't have permission for this item."),
    NO_NEW_VERSION_FOUND("&aYou are running the latest version."),
    NO_PERMISSIONS("&cYou don't have permission to do that."),
    NO_PERMISSIONS_TO_OPEN_SHOP("&cYou don't have permission to open this shop."),
    NO_VALID_AMOUNT("&cThat is not a valid amount."),
    PLAYER_NOT_ONLINE("&cThat player is not online."),
    PLAYER_RECEIVED_MONEY("&aYou received &e%amounttogive% &afrom &e%playername%&a."),
    PREVIOUS_PAGE("Previous page"),
    REAL_PLAYER("Only a player can use this command."),
    RELOADED("&aThe shop was reloaded."),
    SELL_PRICE("&7Sell price: &a%amounttopay%"),
    SHOPSEARCH_CHANGE_SEARCH_METHOD("Change the search method"),
    SYMBOL_PRICING_FORMAT("%symbol%%price%"),
    UNABLE_TO_CHECK_FOR_UPDATES("&cUnable to check for updates, the update server gave an answer that could not be read."),
    UPDATE_DETAILS("&aVersion %version% is available (%timestamp%): &e%title% &7- %changelog%"),
    UPDATE_DOWNLOAD_FAILED("&cThe update could not be downloaded."),
    UPDATE_DOWNLOAD_SUCCESS_RESTART("&aThe update was downloaded, restart the server to use it."),
    VALIDATION_EXPIRED("&cThe validation expired, check for updates again to retry."),
    VALIDATION_SUCCESSFUL("&aValidation successful, downloading the update...");

    private final String text;

    Lang(String text) {
        this.text = text;
    }

    public String get() {
        return ChatColor.translateAlternateColorCodes('&', this.text);
    }
}
