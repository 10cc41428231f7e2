// Stand-in for the host: MinecartChest, written from the mod's calls.
package net.minecraft.world.entity.vehicle.minecart;

public class MinecartChest {
}
