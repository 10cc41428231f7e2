package com.belvatix.machine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/** Registry of compute module stats, keyed by item. */
public final class ComputeModules {

    /** The stats of one compute module. */
    public record Module(int cuPerTick, int heatPerTick, int airCooling, int liquidCooling,
            int coolantPerTick, int euPerTick, int durability) {}

    /**
     * Entries are keyed by supplier rather than item, so every lookup resolves the suppliers one
     * by one, in registration order.
     */
    private static final Map<Supplier<? extends Item>, Module> MODULES = new LinkedHashMap<>();

    /** Registers a module's stats, replacing any earlier entry for the same item. */
    public static void register(Supplier<? extends Item> item, Module module) {
        // Two suppliers of the same item are different keys, so earlier entries are matched by the
        // resolved item. Every registered supplier must already resolve when this runs.
        MODULES.entrySet().removeIf(e -> e.getKey().get() == item.get());
        MODULES.put(item, module);
    }

    /**
     * Returns null for an item that has no registered stats.
     */
    public static @Nullable Module module(Item item) {
        for (Map.Entry<Supplier<? extends Item>, Module> entry : MODULES.entrySet()) {
            if (entry.getKey().get() == item) return entry.getValue();
        }
        return null;
    }

    private ComputeModules() {}
}
