// Stand-in for the host: LevelData, written from the mod's calls.
package net.minecraft.world.level.storage;

public class LevelData {
}
