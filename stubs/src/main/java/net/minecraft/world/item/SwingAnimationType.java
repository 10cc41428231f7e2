// Stand-in for the host: SwingAnimationType, written from the mod's calls.
package net.minecraft.world.item;

public class SwingAnimationType {
}
