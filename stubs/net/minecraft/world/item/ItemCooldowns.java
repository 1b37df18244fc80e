// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new HashMap<>();

    public boolean m_41519_(Item item) { return remaining.getOrDefault(item, 0) > 0; }
    public void m_41524_(Item item, int ticks) { remaining.put(item, ticks); }

    /** Host side: one tick passes (the player's tick calls this). */
    public void m_41518_() { remaining.replaceAll((k, v) -> v - 1); remaining.values().removeIf(v -> v <= 0); }
}
