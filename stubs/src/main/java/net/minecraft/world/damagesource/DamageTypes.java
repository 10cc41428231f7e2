// Stand-in for the host: DamageTypes, written from the mod's calls.
package net.minecraft.world.damagesource;

public class DamageTypes {
}
