// Stand-in for the host: ItemEntity, written from the mod's calls.
package net.minecraft.world.entity.item;

public class ItemEntity {
}
