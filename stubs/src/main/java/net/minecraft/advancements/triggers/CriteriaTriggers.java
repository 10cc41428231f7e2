// Stand-in for the host: the vanilla criterion triggers the mod fires.
package net.minecraft.advancements.triggers;

public final class CriteriaTriggers {
    public static final ItemUsedOnLocationTrigger PLACED_BLOCK = new ItemUsedOnLocationTrigger();

    private CriteriaTriggers() {
    }
}
