// Stand-in for the host: DamageSource, written from the mod's calls.
package net.minecraft.world.damagesource;

public class DamageSource {
}
