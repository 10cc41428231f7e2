// Stand-in for the host: MobEffect, written from the mod's calls.
package net.minecraft.world.effect;

public class MobEffect {
}
