// Stand-in for the host: MoverType, written from the mod's calls.
package net.minecraft.world.entity;

public class MoverType {
}
