/*
 * One styled span of chat text. The serializer changes it through the setters as codes arrive and
 * then adds it to a root component. serialize writes only what is set: color when non-empty, each
 * style flag only when true, and italic, true or false, only when the useItalic flag is on.
 */
package me.dramerio.economyshopgui.util.serializer.components.components;

import java.util.HashMap;
import java.util.Map;

import me.dramerio.economyshopgui.util.serializer.components.Component;

import org.json.simple.JSONObject;

public class FormatComponent implements Component {

    String text;
    String color;
    boolean bold;
    boolean italic;
    boolean underlined;
    boolean obfuscated;
    boolean strikethrough;

    boolean useItalic;
    boolean reset;

    /**
     * Gets the number of codes seen so far; the italic key is written only when that count is
     * above one, so the first span leaves it out unless a color is applied.
     */
    public FormatComponent(int useItalic) {
        this.text = "";
        this.color = "";
        this.useItalic = useItalic > 1;
    }

    public FormatComponent(String text, String color, boolean bold, boolean italic, boolean underlined, boolean obfuscated, boolean strikethrough) {
        this.text = text;
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.obfuscated = obfuscated;
        this.strikethrough = strikethrough;
    }

    /**
     * A component of the same style with the text.
     */
    public FormatComponent copy(String text) {
        // The copy keeps useItalic but not the reset mark, so it never forces the next code to
        // open a new span.
        FormatComponent copy = new FormatComponent(text, this.color, this.bold, this.italic, this.underlined, this.obfuscated, this.strikethrough);
        copy.useItalic = this.useItalic;
        return copy;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Gets the six hex digits with no prefix, such as "123456" giving "#123456".
     */
    public void setHex(String hex) {
        this.color = "#" + hex;
    }

    public void setBold() {
        this.bold = true;
    }

    public void setItalic() {
        this.italic = true;
    }

    public void setUnderlined() {
        this.underlined = true;
    }

    public void setStrikethrough() {
        this.strikethrough = true;
    }

    public void setObfuscated() {
        this.obfuscated = true;
    }

    public void setReset() {
        this.reset = true;
    }

    public boolean isReset() {
        return this.reset;
    }

    public void useItalic() {
        this.useItalic = true;
    }

    @Override
    public Object serialize() {
        Map<String, Object> keys = new HashMap<>();
        keys.put("text", this.text);
        if (!this.color.isEmpty())
            keys.put("color", this.color);
        if (this.bold)
            keys.put("bold", true);
        if (this.useItalic)
            keys.put("italic", this.italic);
        if (this.underlined)
            keys.put("underlined", true);
        if (this.obfuscated)
            keys.put("obfuscated", true);
        if (this.strikethrough)
            keys.put("strikethrough", true);


        return new JSONObject(keys);
    }

}
