// Stand-in for the host: LivingEntity, written from the mod's calls.
package net.minecraft.world.entity;

public class LivingEntity {
}
