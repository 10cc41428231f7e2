package com.belvatix.space;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.attribute.AttributeTypes;
import net.minecraft.world.attribute.EnvironmentAttribute;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The world's space-related environment attributes.
 */
public final class SpaceAttributes {
    /**
     * Entries go under the "belvatix" namespace and only exist once this register is attached to
     * the mod bus.
     */
    private static final DeferredRegister<EnvironmentAttribute<?>> ATTRIBUTES =
            DeferredRegister.create(Registries.ENVIRONMENT_ATTRIBUTE, "belvatix");

    /**
     * A world's distance from its sun, 1.0 by default. Synced to clients.
     */
    public static final DeferredHolder<EnvironmentAttribute<?>, EnvironmentAttribute<Float>>
            SUN_DISTANCE = ATTRIBUTES.register("sun_distance", () ->
            EnvironmentAttribute.builder(AttributeTypes.FLOAT).defaultValue(1f).syncable().build());

    /**
     * Must be called once with the mod event bus, or SUN_DISTANCE never gets a value to hand out.
     */
    public static void register(IEventBus modEventBus) {
        ATTRIBUTES.register(modEventBus);
    }

    private SpaceAttributes() {}
}
