// Stand-in for the host: ArmorStand, written from the mod's calls.
package net.minecraft.world.entity.decoration;

public class ArmorStand {
}
