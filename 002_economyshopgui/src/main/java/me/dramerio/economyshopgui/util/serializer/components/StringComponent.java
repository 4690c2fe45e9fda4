/*
 * Root node of one message. Its own text is always empty and its children in extra carry the
 * content. serialize builds an object with "text" and "extra", and each child serialized in
 * insertion order; getAll returns the live child list.
 */
package me.dramerio.economyshopgui.util.serializer.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class StringComponent {

    final String text = "";

    final ArrayList<Component> extra;

    public StringComponent() {
        this.extra = new ArrayList<>();
    }

    public void addComponent(Component format) {
        this.extra.add(format);
    }

    public ArrayList<Component> getAll() {
        return this.extra;
    }

    public JSONObject serialize() {
        Map<String, Object> keys = new HashMap<>();
        keys.put("text", this.text);

        JSONArray components = new JSONArray();
        for (Component comp : this.extra)
            components.add(comp.serialize());

        keys.put("extra", components);

        return new JSONObject(keys);
    }

}
