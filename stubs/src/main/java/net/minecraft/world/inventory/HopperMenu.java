// Stand-in for the host: HopperMenu, written from the mod's calls.
package net.minecraft.world.inventory;

public class HopperMenu {
}
