package me.dramerio.economyshopgui.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
}
