// Stand-in for the host: MobEffectInstance, written from the mod's calls.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
