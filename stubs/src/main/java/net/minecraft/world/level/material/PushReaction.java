// Stand-in for the host: how a block reacts to a piston pushing it.
package net.minecraft.world.level.material;

public enum PushReaction {
    NORMAL, POPPED, IMMOVEABLE
}
