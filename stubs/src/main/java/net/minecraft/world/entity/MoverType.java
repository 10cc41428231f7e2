// Stand-in for the host: what moves an entity.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
