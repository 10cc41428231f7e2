// Stand-in for the host: DamageType, written from the mod's calls.
package net.minecraft.world.damagesource;

public class DamageType {
}
