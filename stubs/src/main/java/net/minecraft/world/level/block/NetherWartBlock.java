// Stand-in for the host: NetherWartBlock, written from the mod's calls.
package net.minecraft.world.level.block;

public class NetherWartBlock {
}
