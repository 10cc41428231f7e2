// Stand-in for the host: the direction an update travels in; the stand-in passes none.
package net.minecraft.world.level.redstone;

public final class Orientation {
    private Orientation() {
    }
}
