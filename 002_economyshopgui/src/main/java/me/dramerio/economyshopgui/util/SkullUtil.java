package me.dramerio.economyshopgui.util;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dramerio.economyshopgui.methodes.SendMessage;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class SkullUtil {

    private static final Pattern URL = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]*)\"");

    /**
     * The skin address inside a skull's texture value (Base64 of {"textures":{"SKIN":{"url":...}}});
     * a value that holds none is returned as it is.
     */
    public static String getTextureURL(String base64Value) {
        try {
            Matcher m = URL.matcher(new String(Base64.getDecoder().decode(base64Value), StandardCharsets.UTF_8));
            if (m.find()) return m.group(1);
        } catch (IllegalArgumentException ignored) {
        }
        return base64Value;
    }

    /**
     * Gives the head the skin of the named player. With meta null the item's own meta is changed,
     * otherwise the given meta (which the caller applies).
     */
    public static void setSkullTexture(ItemStack item, SkullMeta meta, String owner, boolean byName) {
        SkullMeta skull = meta == null ? (SkullMeta) item.getItemMeta() : meta;
        skull.setOwner(owner);
        if (meta == null) item.setItemMeta(skull);
    }

    /**
     * Gives the head the skin of a texture hash. The texture goes into the meta's game profile,
     * which only the server's internals hold; where they have none the head keeps its skin.
     */
    public static void setSkullTextureFromHash(SkullMeta meta, String hash) {
        String value = Base64.getEncoder().encodeToString(("{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/" + hash + "\"}}}").getBytes(StandardCharsets.UTF_8));
        try {
            Class<?> profileClass = Class.forName("com.mojang.authlib.GameProfile");
            Class<?> propertyClass = Class.forName("com.mojang.authlib.properties.Property");
            Object profile = profileClass.getConstructor(UUID.class, String.class).newInstance(UUID.nameUUIDFromBytes(hash.getBytes(StandardCharsets.UTF_8)), null);
            Object properties = profileClass.getMethod("getProperties").invoke(profile);
            properties.getClass().getMethod("put", Object.class, Object.class).invoke(properties, "textures", propertyClass.getConstructor(String.class, String.class).newInstance("textures", value));
            Field field = meta.getClass().getDeclaredField("profile");
            field.setAccessible(true);
            field.set(meta, profile);
        } catch (ReflectiveOperationException e) {
            SendMessage.logDebugMessage("Could not set the skull texture " + hash + ": " + e);
        }
    }
}
