// Stand-in for the host: InteractionResult, written from the mod's calls.
package net.minecraft.world;

public class InteractionResult {
}
