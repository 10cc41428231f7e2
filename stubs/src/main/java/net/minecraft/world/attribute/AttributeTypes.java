// Stand-in for the host: the value types environment attributes can have.
package net.minecraft.world.attribute;

public final class AttributeTypes {
    public static final AttributeType<Float> FLOAT = new AttributeType<>(Float.class);
    public static final AttributeType<Boolean> BOOLEAN = new AttributeType<>(Boolean.class);

    private AttributeTypes() {
    }
}
