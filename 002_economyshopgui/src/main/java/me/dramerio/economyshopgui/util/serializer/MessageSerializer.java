/*
 * Turns strings with section-sign codes into chat JSON. toComponent splits off any leading plain
 * text, then formatString walks each color, hex, format and reset code in order. It gathers the
 * text between codes in a Line buffer and closes styled FormatComponent spans into a root
 * StringComponent. serializeToJson writes that tree as JSON text, or an array of such trees for a
 * list.
 */
package me.dramerio.economyshopgui.util.serializer;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dramerio.economyshopgui.util.serializer.components.ListComponent;
import me.dramerio.economyshopgui.util.serializer.components.StringComponent;
import me.dramerio.economyshopgui.util.serializer.components.components.FormatComponent;
import me.dramerio.economyshopgui.util.serializer.components.components.TextComponent;

import org.bukkit.ChatColor;

public class MessageSerializer {

    /**
     * Matches either one code character after the section sign, or a hex color written as x
     * followed by six section-sign hex digits; x is outside the first class, so hex runs take the
     * second branch.
     */
    private static final Pattern formatPattern = Pattern.compile("§[0-9A-FK-ORa-fk-or]|§x(§[0-9A-Fa-f]){6}");

    public MessageSerializer() {

    }

    public String serializeToJson(String s) {
        return this.toComponent(s).serialize().toJSONString();
    }

    /**
     * Each string becomes its own root object, giving a JSON array in list order.
     */
    public String serializeToJson(List<String> array) {
        ListComponent list = new ListComponent();
        for (String s : array)
            list.addComponent(toComponent(s));

        return list.serialize().toJSONString();
    }

    public StringComponent toComponent(String s) {
        StringComponent component = new StringComponent();
        // Without any code, the whole string becomes one unstyled TextComponent, serialized as a
        // bare string.
        if (s.contains("§")) {
            if (!s.startsWith("§")) {
                // Text before the first code has no style, so it is added as plain text and only
                // the rest is scanned.
                String unformatted = s.substring(0, s.indexOf("§"));
                component.addComponent(new TextComponent(unformatted));
                s = s.substring(s.indexOf("§"));
                return this.formatString(component, s);
            }
            return this.formatString(s);
    } else {
        component.addComponent(new TextComponent(s));
        return component;
    }
    }

    private StringComponent formatString(String s) {
        return this.formatString(new StringComponent(), s);
    }

    /**
     * Example "§aA§lB": the first code turns the initial span green; the bold code then closes "A"
     * in a green copy, and "B" ends in a green bold span, both with italic false.
     */
    private StringComponent formatString(StringComponent component, String s) {
        FormatComponent format = new FormatComponent(0);
        Line currentText = new Line();
        // Set once a span carries a style, so the next color code closes that span instead of
        // overwriting its style.
        boolean needsAdd = false;
        // Number of format codes seen so far; components created after the first one write 'italic' explicitly
        int useItalic = 0;

        int prevEndIndex = 0;
        Matcher matcher = formatPattern.matcher(s);

        while (matcher.find()) {
            String match = matcher.group();
            useItalic++;
            currentText.append(s.substring(prevEndIndex, matcher.start()));
            if (match.charAt(1) == 'x') {
                // A reset span, or one already styled, is closed with the text so far; otherwise
                // the first color applies to the current span.
                if (format.isReset() || needsAdd) {
                    format.setText(currentText.get());
                    component.addComponent(format);
                    format = new FormatComponent(useItalic);
                }
                // Colored spans always write the italic key, false unless an italic code follows
                // on the same span.
                format.useItalic();
                // Strips the x and the section signs, so "§x§1§2§3§4§5§6" sets color "#123456".
                format.setHex(match.substring(2).replace("§", ""));
                needsAdd = true;
            } else {
                // The pattern only admits code characters, so a character that is not a color,
                // format or reset is never passed here. Codes are looked up in lower case.
                ChatColor c = ChatColor.getByChar(Character.toLowerCase(match.charAt(1)));
                if (c.isColor()) {
                    if (format.isReset() || needsAdd) {
                        format.setText(currentText.get());
                        component.addComponent(format);
                        format = new FormatComponent(useItalic);
                    }
                    format.useItalic();
                    // Uses the Bukkit enum name in lower case, so GREEN becomes "green".
                    format.setColor(c.name().toLowerCase(Locale.ENGLISH));
                    needsAdd = true;
                } else if (c.isFormat()) {
                    // Format codes add to the current style. A new component is opened only after
                    // a reset; otherwise the text so far keeps the style it had, in a copy.
                    if (format.isReset()) {
                        format.setText(currentText.get());
                        component.addComponent(format);
                        format = new FormatComponent(useItalic);
                    } else {
                        String before = currentText.get();
                        if (!before.isEmpty()) component.addComponent(format.copy(before));
                    }

                    needsAdd = true;

                    switch (c) {
                        case BOLD:
                            format.setBold();
                            break;
                        case MAGIC:
                            format.setObfuscated();
                            break;
                        case ITALIC:
                            format.setItalic();
                            break;
                        case UNDERLINE:
                            format.setUnderlined();
                            break;
                        case STRIKETHROUGH:
                            format.setStrikethrough();
                            break;
                    }
                } else if (c == ChatColor.RESET) {
                    // Reset closes the current span with its text and opens a fresh one marked
                    // reset, which the next color or format code closes even when it holds no
                    // text.
                    format.setText(currentText.get());
                    component.addComponent(format);
                    format = new FormatComponent(useItalic);
                    format.setReset();
                    needsAdd = true;
                }
            }

            prevEndIndex = matcher.end();
        }

        // Text after the last code always lands in the final span, and that span is added even
        // when its text is empty.
        currentText.append(s.substring(prevEndIndex));
        format.setText(currentText.get());
        component.addComponent(format);
        return component;
    }

    /**
     * Text buffer whose get returns and clears the contents, so each stretch of text goes into
     * exactly one span.
     */
    private static final class Line {

        private StringBuilder text;

        public Line() {
            this.text = new StringBuilder();
        }

        public void append(String s) {
            this.text.append(s);
        }

        public String get() {
            String s = this.text.toString();
            this.text = new StringBuilder();
            return s;
        }
    }

}
