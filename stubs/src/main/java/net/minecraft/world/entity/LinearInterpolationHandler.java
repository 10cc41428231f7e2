// Stand-in for the host: LinearInterpolationHandler, written from the mod's calls.
package net.minecraft.world.entity;

public class LinearInterpolationHandler {
}
