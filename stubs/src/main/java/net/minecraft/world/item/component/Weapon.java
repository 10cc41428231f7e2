// Stand-in for the host: Weapon, written from the mod's calls.
package net.minecraft.world.item.component;

public class Weapon {
}
