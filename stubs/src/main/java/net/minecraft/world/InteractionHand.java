// Stand-in for the host: InteractionHand, written from the mod's calls.
package net.minecraft.world;

public enum InteractionHand {
}
