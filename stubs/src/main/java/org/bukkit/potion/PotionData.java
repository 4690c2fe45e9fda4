// Stand-in of the game server's API (Bukkit): a base potion, possibly extended (longer) or upgraded (stronger).
package org.bukkit.potion;

public final class PotionData {
    private final PotionType type;
    private final boolean extended;
    private final boolean upgraded;

    public PotionData(PotionType type, boolean extended, boolean upgraded) {
        this.type = type;
        this.extended = extended;
        this.upgraded = upgraded;
    }

    public PotionType getType() {
        return type;
    }

    public boolean isExtended() {
        return extended;
    }

    public boolean isUpgraded() {
        return upgraded;
    }
}
