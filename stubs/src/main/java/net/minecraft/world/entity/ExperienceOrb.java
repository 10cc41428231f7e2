// Stand-in for the host: ExperienceOrb, written from the mod's calls.
package net.minecraft.world.entity;

public class ExperienceOrb {
}
