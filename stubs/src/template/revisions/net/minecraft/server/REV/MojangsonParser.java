// Stand-in of the game server's internals (revision @REV@): reads a compound from its SNBT text, e.g.
// {name:"x",n:1,l:[1b,2b],d:0.5d}; typed arrays ([B;..], [I;..], [L;..]) become lists.
package net.minecraft.server.@REV@;

import java.util.regex.Pattern;

public final class MojangsonParser {
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern INTEGER = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bslBSL]?");
    private final String text;
    private int pos;

    private MojangsonParser(String text) {
        this.text = text;
    }

    public static NBTTagCompound parse(String text) throws @PARSE_EXCEPTION@ {
        if (text == null) throw new @PARSE_EXCEPTION@("No text to parse");
        MojangsonParser parser = new MojangsonParser(text);
        NBTTagCompound compound = parser.compound();
        if (parser.skip() < text.length()) throw parser.error("Trailing data found");
        return compound;
    }

    private NBTBase value() throws @PARSE_EXCEPTION@ {
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return new NBTTagString(quoted());
        String token = plain();
        if (token.isEmpty()) throw error("Expected value");
        try {
            if (FLOAT.matcher(token).matches()) return new NBTNumber((byte) 5, Float.parseFloat(cut(token)));
            if (DOUBLE.matcher(token).matches()) return new NBTNumber((byte) 6, Double.parseDouble(cut(token)));
            if (DOUBLE_PLAIN.matcher(token).matches()) return new NBTNumber((byte) 6, Double.parseDouble(token));
            if (INTEGER.matcher(token).matches()) {
                switch (Character.toLowerCase(token.charAt(token.length() - 1))) {
                    case 'b': return new NBTNumber((byte) 1, Byte.parseByte(cut(token)));
                    case 's': return new NBTNumber((byte) 2, Short.parseShort(cut(token)));
                    case 'l': return new NBTNumber((byte) 4, Long.parseLong(cut(token)));
                    default: return new NBTNumber((byte) 3, Integer.parseInt(token));
                }
            }
        } catch (NumberFormatException e) {
            // out of range: kept as a string, as the server does
        }
        if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false")) {
            return new NBTNumber((byte) 1, (byte) (token.equalsIgnoreCase("true") ? 1 : 0));
        }
        return new NBTTagString(token);
    }

    private NBTTagCompound compound() throws @PARSE_EXCEPTION@ {
        expect('{');
        NBTTagCompound compound = new NBTTagCompound();
        if (peek() == '}') {
            pos++;
            return compound;
        }
        do {
            char c = peek();
            String key = c == '"' || c == '\'' ? quoted() : plain();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            compound.set(key, value());
        } while (next(','));
        expect('}');
        return compound;
    }

    private NBTTagList list() throws @PARSE_EXCEPTION@ {
        expect('[');
        byte arrayType = 0;
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(text.charAt(pos)) >= 0) {
            arrayType = (byte) (text.charAt(pos) == 'B' ? 1 : text.charAt(pos) == 'I' ? 3 : 4);
            pos += 2;
        }
        NBTTagList list = new NBTTagList();
        if (peek() == ']') {
            pos++;
            return list;
        }
        do {
            int start = pos;
            NBTBase element = value();
            if (arrayType != 0) {
                if (!(element instanceof NBTNumber) || ((NBTNumber) element).getTypeId() > 4) {
                    pos = start;
                    throw error("Expected an integer in the array");
                }
                Number n = ((NBTNumber) element).value;
                // Any integer tag is narrowed to the array's type, so [B;1,2] is accepted and
                // [B;300] stores 44; the server rejects an element whose type differs from the
                // array's.
                element = new NBTNumber(arrayType, arrayType == 1 ? (Object) n.byteValue() : arrayType == 3 ? (Object) n.intValue() : (Object) n.longValue());
            }
            if (!list.isEmpty() && list.type != element.getTypeId()) {
                pos = start;
                throw error("Can't insert a tag of type " + element.getTypeId() + " into a list of type " + list.type);
            }
            list.add(element);
        } while (next(','));
        expect(']');
        return list;
    }

    private String quoted() throws @PARSE_EXCEPTION@ {
        char quote = text.charAt(pos++);
        StringBuilder out = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return out.toString();
            if (c == '\\') {
                if (pos >= text.length()) break;
                c = text.charAt(pos++);
            }
            out.append(c);
        }
        throw error("Unclosed quoted string");
    }

    private String plain() {
        int start = skip();
        while (pos < text.length() && isPlain(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    private static boolean isPlain(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || ".+-_".indexOf(c) >= 0;
    }

    private static String cut(String token) {
        return token.substring(0, token.length() - 1);
    }

    private int skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        return pos;
    }

    private char peek() {
        return skip() < text.length() ? text.charAt(pos) : '\0';
    }

    private boolean next(char c) {
        if (peek() != c) return false;
        pos++;
        return true;
    }

    private void expect(char c) throws @PARSE_EXCEPTION@ {
        if (!next(c)) throw error("Expected '" + c + "'");
    }

    private @PARSE_EXCEPTION@ error(String message) {
        // The whole text before the cursor is shown; the server shows only a short tail of it.
        return new @PARSE_EXCEPTION@(message + " at: " + text.substring(0, Math.min(pos, text.length())) + "<--[HERE]");
    }
}
