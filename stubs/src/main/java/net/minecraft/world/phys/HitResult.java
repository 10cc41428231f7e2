// Stand-in for the host: HitResult, written from the mod's calls.
package net.minecraft.world.phys;

public class HitResult {
}
