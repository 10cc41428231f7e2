// Stand-in for the host: ValueOutput, written from the mod's calls.
package net.minecraft.world.level.storage;

public class ValueOutput {
}
