// Stand-in for the host: the vanilla criterion triggers the mod fires, and those its data names (minecraft:ID).
package net.minecraft.advancements.triggers;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class CriteriaTriggers {
    public static final ItemUsedOnLocationTrigger PLACED_BLOCK = new ItemUsedOnLocationTrigger();
    public static final InventoryChangeTrigger INVENTORY_CHANGED = register("inventory_changed", new InventoryChangeTrigger());
    public static final ChangeDimensionTrigger CHANGED_DIMENSION = register("changed_dimension", new ChangeDimensionTrigger());

    private static <T extends CriterionTrigger<?>> T register(String name, T trigger) {
        BuiltInRegistries.TRIGGER_TYPE.register(Identifier.withDefaultNamespace(name), trigger);
        return trigger;
    }

    private CriteriaTriggers() {
    }
}
