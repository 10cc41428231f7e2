// Stand-in for the host: CollisionContext, written from the mod's calls.
package net.minecraft.world.phys.shapes;

public class CollisionContext {
}
