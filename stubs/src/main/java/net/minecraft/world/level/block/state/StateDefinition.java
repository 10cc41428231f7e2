// Stand-in for the host: StateDefinition, written from the mod's calls.
package net.minecraft.world.level.block.state;

public class StateDefinition {
}
