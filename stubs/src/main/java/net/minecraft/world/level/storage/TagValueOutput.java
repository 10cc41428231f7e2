// Stand-in for the host: TagValueOutput, written from the mod's calls.
package net.minecraft.world.level.storage;

public class TagValueOutput {
}
