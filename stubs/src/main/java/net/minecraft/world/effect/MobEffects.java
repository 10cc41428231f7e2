// Stand-in for the host: MobEffects, written from the mod's calls.
package net.minecraft.world.effect;

public class MobEffects {
}
