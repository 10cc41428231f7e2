// Stand-in for the host: SavedData, written from the mod's calls.
package net.minecraft.world.level.saveddata;

public class SavedData {
}
