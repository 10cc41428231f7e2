// Stand-in for the host: TagValueInput, written from the mod's calls.
package net.minecraft.world.level.storage;

public class TagValueInput {
}
