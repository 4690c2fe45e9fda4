/*
 * Unstyled text whose serialize returns the bare string, stored in the JSON array as a plain
 * string.
 */
package me.dramerio.economyshopgui.util.serializer.components.components;

import me.dramerio.economyshopgui.util.serializer.components.Component;

public class TextComponent implements Component {

    public String text;

    public TextComponent(String text) {
        this.text = text;
    }

    @Override
    public Object serialize() {
        return this.text;
    }
}
