// Stand-in for the host: BaseContainerBlockEntity, written from the mod's calls.
package net.minecraft.world.level.block.entity;

public class BaseContainerBlockEntity {
}
