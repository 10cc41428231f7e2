// Stand-in for the host: AbstractFurnaceBlockEntity, written from the mod's calls.
package net.minecraft.world.level.block.entity;

public class AbstractFurnaceBlockEntity {
}
