// Stand-in for the host: MoonPhase, written from the mod's calls.
package net.minecraft.world.level;

public class MoonPhase {
}
