// Stand-in for the host: MobCategory, written from the mod's calls.
package net.minecraft.world.entity;

public class MobCategory {
}
