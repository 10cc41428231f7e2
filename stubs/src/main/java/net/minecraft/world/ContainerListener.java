// Stand-in for the host: told when a simple container's contents change.
package net.minecraft.world;

@FunctionalInterface
public interface ContainerListener {
    void containerChanged(Container container);
}
