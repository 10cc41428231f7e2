package com.belvatix.api;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jspecify.annotations.Nullable;

/**
 * Capability handles for add-on automation.
 */
public final class TechyCapabilities {
    /**
     * A Techy Techy machine, resolved with a nullable facing side.
     */
    public static final BlockCapability<TechyMachine, @Nullable Direction> MACHINE =
            BlockCapability.createSided(
                    Identifier.fromNamespaceAndPath(TechyApi.MOD_ID, "machine"), TechyMachine.class);

    /**
     * A block's offer of mechanical rotation, resolved with a nullable side.
     */
    public static final BlockCapability<RotationSource, @Nullable Direction> ROTATION_SOURCE =
            BlockCapability.createSided(
                    Identifier.fromNamespaceAndPath(TechyApi.MOD_ID, "rotation_source"), RotationSource.class);

    /**
     * MACHINE and ROTATION_SOURCE are both sided with a nullable side. isTechyMachine queries with
     * null, while rotationSource always passes a side.
     */
    private TechyCapabilities() {}
}
