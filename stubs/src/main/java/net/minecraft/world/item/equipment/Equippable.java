// Stand-in for the host: Equippable, written from the mod's calls.
package net.minecraft.world.item.equipment;

public class Equippable {
}
