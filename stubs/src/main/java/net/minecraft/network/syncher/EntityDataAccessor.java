// Stand-in for the host: EntityDataAccessor, written from the mod's calls.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
}
