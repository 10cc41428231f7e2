// Stand-in for the host: EmptyBlockGetter, written from the mod's calls.
package net.minecraft.world.level;

public class EmptyBlockGetter {
}
