package me.dramerio.economyshopgui.providers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.dramerio.economyshopgui.objects.User;

import org.bukkit.entity.Player;

public class UserManager {

    private static final Map<UUID, User> users = new ConcurrentHashMap<>();

    /**
     * The player's user, made the first time it is asked for.
     */
    public static User getUser(Player p) {
        return users.computeIfAbsent(p.getUniqueId(), User::new);
    }
}
