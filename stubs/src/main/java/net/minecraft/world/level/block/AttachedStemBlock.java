// Stand-in for the host: AttachedStemBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class AttachedStemBlock {
}
