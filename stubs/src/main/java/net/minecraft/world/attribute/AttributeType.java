// Stand-in for the host: the value type of an environment attribute.
package net.minecraft.world.attribute;

public final class AttributeType<T> {
    private final Class<T> valueClass;

    AttributeType(Class<T> valueClass) {
        this.valueClass = valueClass;
    }
}
