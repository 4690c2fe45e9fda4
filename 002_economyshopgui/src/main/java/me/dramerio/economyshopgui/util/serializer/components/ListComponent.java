/*
 * Holds root StringComponents in the order added; serialize returns a JSONArray with each one's
 * serialized object in that same order.
 */
package me.dramerio.economyshopgui.util.serializer.components;

import java.util.ArrayList;

import org.json.simple.JSONArray;

public class ListComponent{

    final ArrayList<StringComponent> components;

    public ListComponent() {
        this.components = new ArrayList<>();
    }

    public void addComponent(StringComponent comp) {
        this.components.add(comp);
    }

    public JSONArray
    serialize() {
        JSONArray components = new JSONArray();
        for (StringComponent comp : this.components)
            components.add(comp.serialize());

        return components;
    }

}
