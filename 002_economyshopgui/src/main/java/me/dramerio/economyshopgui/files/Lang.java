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
    CONTINUING_WITHOUT_DATABASE("The shop goes on without sell limits, stock limits and dynamic pricing, as it has no database"),
    COULD_NOT_SAVE_SECTIONS0YML("Could not save sections.yml"),
    COULD_NOT_SAVE_SHOPS0YML("Could not save shops.yml"),
    CURRENT_PAGE("Page"),
    CURRENT_SELL_LIMIT("&7Sell limit: &e%limit%"),
    CURRENT_STOCK("&7Stock: &e%stock%"),
    DYNAMICPRICING_RESET_ALL_ITEMS("&aThe dynamic pricing of every item was reset."),
    DYNAMICPRICING_RESET_FAILED("&cCould not reset the dynamic pricing, see the console."),
    ENABLED_ROTATING_SHOP("Rotating shop %shop% rotates every %interval%"),
    ENABLED_ROTATING_SHOP_FREQUENCY("Rotating shop %shop% rotates on the schedule '%frequency%', next at %nextRotation%"),
    ERROR_OCCURRED_WHILE_CONNECTING_TO_DATABASE("Could not open the SQLite database"),
    EXCEPTION_LOADING_FILL_ITEM("Could not load the fill item of section %section%"),
    FAILED_LOADING_NEXT_ROTATION("Could not load the next rotation of shop %shop%"),
    GIVEMONEYCOMMAND_EXAMPLE("&7Example: /givemoney Steve 100"),
    GIVEMONEY_COMPLETE("&aThe money has been given."),
    GLOBAL_SELL_LIMIT_CHANGE("The configured global sell limit of %path% changed, the limit starts again from it"),
    INSUFFICIENT_MONEY("&cYou don't have enough money."),
    INVALID_DISPLAY_CHANCES("The display chances of the items of rotating shop %shop% add up to %sum% instead of 100"),
    INVALID_MATERIAL("Unknown material '%material%'"),
    INVALID_ROTATION_INTERVAL("Invalid rotation interval '%interval%' for rotating shop %shop%, use HH:mm:ss"),
    INVENTORY_MAIN_SHOP_TITLE("&8Shop"),
    ITEM_CANNOT_BE_BOUGHT("&cThis item can't be bought."),
    ITEM_CANNOT_BE_SOLD("&cThis item can't be sold."),
    ITEM_ERROR("&cInvalid item"),
    ITEM_INDEX("&8%index%"),
    ITEM_NOT_SET("No %item% is set for section %section%"),
    LOADING_LIMITED_SELL("Loading the sell limits"),
    LOADING_LIMITED_STOCK("Loading the stock limits"),
    LOADING_NEXT_ROTATION("Loading the next rotation of shop %shop%"),
    MONEY("Money"),
    NAMED_PRICING_FORMAT("%price% %currency-format%"),
    NBTDATA_NEEDS_CURLY_BRACKETS("NBTData must start with '{' and end with '}'"),
    NBTDATA_NULL("NBTData is empty"),
    NEED_AMOUNT("&cPlease give an amount."),
    NEED_PLAYER_AND_AMOUNT("&cPlease give a player and an amount."),
    NEW_ITEMS_GLOBAL_MESSAGE("&aThe shop %shopName% &ahas new items! Next rotation in %interval%."),
    NEXT_PAGE("Next page"),
    NOT_ENOUGH_SPACE_INSIDE_INVENTORY("&cYou don't have enough room in your inventory."),
    NO_ITEM_PERMISSION("&cYou don't have permission for this item."),
    NO_ITEM_TO_BE_SOLD("&cYou have none of this item to sell."),
    NO_PERMISSIONS("&cYou don't have permission to do that."),
    NO_PERMISSIONS_TO_OPEN_SHOP("&cYou don't have permission to open this shop."),
    NO_VALID_AMOUNT("&cThat is not a valid amount."),
    OUT_OF_STOCK("&cOut of stock"),
    PAY_CONFIRMATION("&aYou bought &e%amount%x %material% &afor &e%amounttopay%&a."),
    PLAYER_NOT_ONLINE("&cThat player is not online."),
    PLAYER_RECEIVED_MONEY("&aYou received &e%amounttogive% &afrom &e%playername%&a."),
    PLAYER_SELL_LIMIT_CHANGE("The configured player sell limit of %path% changed, every player's limit starts again from it"),
    PREVIOUS_PAGE("Previous page"),
    REACHED_SELL_LIMIT("&cSell limit reached"),
    REAL_PLAYER("Only a player can use this command."),
    RELOADED("&aThe shop was reloaded."),
    RELOADING_LIMITED_SELL("Reloading the sell limits"),
    RELOADING_LIMITED_STOCK("Reloading the stock limits"),
    RESTOCKED_GLOBAL_SELL_LIMIT("Restocked the global sell limit of %path%"),
    RESTOCKED_PLAYER_SELL_LIMIT("Restocked the sell limit of %path% for player %playerUUID%"),
    RESTOCKING_GLOBAL_SELL_LIMIT("The global sell limit of %path% is used up, it restocks after its restock time"),
    RESTOCKING_PLAYER_SELL_LIMIT("The sell limit of %path% of player %playerUUID% is used up, it restocks after its restock time"),
    RESTOCKING_SELL_LIMIT("&7Sell limit restocks in &e%time%"),
    RESTOCKING_STOCK("&7Restocks in &e%time%"),
    SELL_CONFIRMATION("&aYou sold &e%amount%x %material% &afor &e%amounttopay%&a."),
    SELL_PRICE("&7Sell price: &a%amounttopay%"),
    SHOPSEARCH_CHANGE_SEARCH_METHOD("Change the search method"),
    SHOPSEARCH_METHOD_BY_NAME("Search by name"),
    SHOPSEARCH_METHOD_BY_TYPE("Search by type"),
    SHOPSEARCH_RESULT_TITLE("&8Search: %search-query%"),
    SHOPSEARCH_TITLE("Search the shop"),
    SYMBOL_PRICING_FORMAT("%symbol%%price%");

    private final String text;

    Lang(String text) {
        this.text = text;
    }

    public String get() {
        return ChatColor.translateAlternateColorCodes('&', this.text);
    }
}
