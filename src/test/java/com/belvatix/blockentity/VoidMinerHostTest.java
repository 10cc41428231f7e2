/*
 * Checks that VoidMinerBlockEntity.host picks the ore host from the level it is given: the
 * belvatix:mars dimension, fetched from the server by its resource key, maps to OreHost.MARS, and
 * the test's own level maps to OreHost.OVERWORLD.
 */
package com.belvatix.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belvatix.TestHost;
import com.belvatix.material.TechMaterial.OreHost;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import org.junit.jupiter.api.Test;

/** A void miner on Mars rolls Mars's veins, not the overworld's. */
class VoidMinerHostTest {
    @Test
    void marsMinerRollsMarsVeins() {
        var mars = TestHost.level().getServer().getLevel(
                ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath("belvatix", "mars")));
        assertEquals(OreHost.MARS, VoidMinerBlockEntity.host(mars));
        assertEquals(OreHost.OVERWORLD, VoidMinerBlockEntity.host(TestHost.level()));
    }
}
