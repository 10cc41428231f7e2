package com.belvatix.api;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** Resource keys of the Techy dynamic registries. */
public final class TechyRegistries {

    /**
     * Each key's path names its registry under the belvatix namespace; changing it changes which
     * registry data is looked up.
     */
    public static final ResourceKey<Registry<RocketDestination>> ROCKET_DESTINATION =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("belvatix", "rocket_destination"));

    public static final ResourceKey<Registry<OreVeinDefinition>> ORE_VEIN =
            ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("belvatix", "ore_vein"));

    private TechyRegistries() {
    }
}
