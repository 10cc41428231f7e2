// Stand-in for the host: how a game test is run (environment, dimension, structure, limits).
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;

public record TestData<E>(E environment, ResourceKey<Level> dimension, Identifier structure, int maxTicks, int setupTicks,
                          boolean required, Rotation rotation, boolean manualOnly, int maxAttempts,
                          int requiredSuccesses, boolean skyAccess, int padding) {
}
