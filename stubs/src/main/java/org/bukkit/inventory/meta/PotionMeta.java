// Stand-in of the game server's API (Bukkit): the meta of a potion. The base potion is the tag's
// "Potion" name, extra effects its "CustomPotionEffects" list.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {

    PotionMeta(Map<String, Object> tag) {
        super(tag);
    }

    public PotionData getBasePotionData() {
        String name = String.valueOf(tag.getOrDefault("Potion", "minecraft:uncraftable")).replace("minecraft:", "");
        boolean extended = name.startsWith("long_"), upgraded = name.startsWith("strong_");
        name = name.replaceFirst("^(long_|strong_)", "");
        // valueOf throws here on game names that differ from the constant, such as healing for
        // INSTANT_HEAL; Bukkit maps them.
        return new PotionData(PotionType.valueOf(name.toUpperCase(Locale.ROOT)), extended, upgraded);
    }

    public void setBasePotionData(PotionData data) {
        tag.put("Potion", "minecraft:" + (data.isUpgraded() ? "strong_" : data.isExtended() ? "long_" : "")
                + data.getType().name().toLowerCase(Locale.ROOT));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> effects() {
        return (List<Map<String, Object>>) tag.computeIfAbsent("CustomPotionEffects", k -> new ArrayList<>());
    }

    public List<PotionEffect> getCustomEffects() {
        List<PotionEffect> list = new ArrayList<>();
        if (tag.containsKey("CustomPotionEffects"))
            for (Map<String, Object> e : effects())
                list.add(new PotionEffect(PotionEffectType.getById((Byte) e.get("Id")), (Integer) e.get("Duration"), (Byte) e.get("Amplifier"),
                        (Byte) e.get("Ambient") == 1, (Byte) e.get("ShowParticles") == 1, null));
        return list;
    }

    /** An effect of a type the potion has already replaces it only when overwrite is set. */
    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        List<Map<String, Object>> effects = effects();
        for (int i = 0; i < effects.size(); i++) {
            if (((Byte) effects.get(i).get("Id")) == effect.getType().getId()) {
                if (!overwrite) return false;
                // The old entry is removed and the new one appended, so it moves to the end;
                // Bukkit keeps its index.
                effects.remove(i);
                break;
            }
        }
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("Id", (byte) effect.getType().getId());
        e.put("Amplifier", (byte) effect.getAmplifier());
        e.put("Duration", effect.getDuration());
        e.put("Ambient", (byte) (effect.isAmbient() ? 1 : 0));
        e.put("ShowParticles", (byte) (effect.hasParticles() ? 1 : 0));
        effects.add(e);
        return true;
    }
}
