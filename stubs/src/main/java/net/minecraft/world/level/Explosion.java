// Stand-in for the host: an explosion and what it does to blocks.
package net.minecraft.world.level;

public interface Explosion {
    enum BlockInteraction {
        KEEP, DESTROY, DESTROY_WITH_DECAY
    }

    BlockInteraction getBlockInteraction();
}
