// Stand-in for the host: InterpolationHandler, written from the mod's calls.
package net.minecraft.world.entity;

public class InterpolationHandler {
}
