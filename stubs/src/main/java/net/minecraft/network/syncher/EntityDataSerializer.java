// Stand-in for the host: the kind of a value an entity keeps in sync with clients.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    private final String name;

    EntityDataSerializer(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
