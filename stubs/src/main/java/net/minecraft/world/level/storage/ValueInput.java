// Stand-in for the host: ValueInput, written from the mod's calls.
package net.minecraft.world.level.storage;

public class ValueInput {
}
