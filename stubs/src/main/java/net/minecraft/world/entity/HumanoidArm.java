// Stand-in for the host: HumanoidArm, written from the mod's calls.
package net.minecraft.world.entity;

public enum HumanoidArm {
}
