// Stand-in for the host: LecternBlockEntity, written from the mod's calls.
package net.minecraft.world.level.block.entity;

public class LecternBlockEntity {
}
