// Stand-in for the host: SwingAnimation, written from the mod's calls.
package net.minecraft.world.item.component;

public class SwingAnimation {
}
