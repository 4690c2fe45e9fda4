// Stand-in of the game server's API (Bukkit): the meta of a head; its owner is the tag's SkullOwner.Name.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

public class SkullMeta extends ItemMeta {

    SkullMeta(Map<String, Object> tag) {
        super(tag);
    }

    public boolean setOwner(String owner) {
        Map<String, Object> skullOwner = new LinkedHashMap<>();
        skullOwner.put("Name", owner);
        tag.put("SkullOwner", skullOwner);
        return true;
    }
}
