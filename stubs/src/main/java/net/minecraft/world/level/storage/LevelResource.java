// Stand-in for the host: LevelResource, written from the mod's calls.
package net.minecraft.world.level.storage;

public class LevelResource {
}
