// Stand-in for the host: a kind of damage, loaded from data.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
