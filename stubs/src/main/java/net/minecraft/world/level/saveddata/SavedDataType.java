// Stand-in for the host: SavedDataType, written from the mod's calls.
package net.minecraft.world.level.saveddata;

public class SavedDataType<T> {
}
