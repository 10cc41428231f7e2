// Stand-in for the host: a player's per-item use cooldowns, counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps items to end ticks; tick() drops ended ones.
 */
public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public void tick() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }

    public boolean isOnCooldown(ItemStack stack) {
        Integer end = endTicks.get(stack.getItem());
        return end != null && end > tickCount;
    }

    public void addCooldown(ItemStack stack, int ticks) {
        endTicks.put(stack.getItem(), tickCount + ticks);
    }
}
