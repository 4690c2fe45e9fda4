// Stand-in of the game server's API (Bukkit): an RGB colour.
package org.bukkit;

public final class Color {
    public static final Color FUCHSIA = new Color(0xFF00FF);

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    public static Color fromRGB(int rgb) {
        return new Color(rgb & 0xFFFFFF);
    }
}
