/*
 * Returns an inventory's holder through a function picked once at class load, using the boolean
 * overload of getHolder found by reflection, or the plain method.
 */
package me.dramerio.economyshopgui.util;

import java.lang.reflect.Method;
import java.util.function.Function;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class HolderUtil {

    /**
     * Resolved once during class initialization, so the reflective lookup is not repeated on each
     * call.
     */
    private static final Function<Inventory, InventoryHolder> getter = getFunction();

    public static InventoryHolder getHolder(Inventory inv) {
        return getter.apply(inv);
    }

    // Uses getHolder(false) when the server API provides it, otherwise the plain getHolder()
    @SuppressWarnings("JavaReflectionMemberAccess")
    private static Function<Inventory, InventoryHolder> getFunction() {
        try {
            Method method = Inventory.class.getMethod("getHolder", boolean.class);
            return inv -> {
                try {
                    return (InventoryHolder) method.invoke(inv, false);
                } catch (Exception e) {
                    // Checked reflection failures are rethrown unchecked, keeping the original
                    // exception as the cause.
                    throw new RuntimeException(e);
                }
            };
        } catch (NoSuchMethodException ignored) {
            return Inventory::getHolder;
        }
    }
}
