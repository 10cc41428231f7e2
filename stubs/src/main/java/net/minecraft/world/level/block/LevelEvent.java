// Stand-in for the host: LevelEvent, written from the mod's calls.
package net.minecraft.world.level.block;

public class LevelEvent {
}
