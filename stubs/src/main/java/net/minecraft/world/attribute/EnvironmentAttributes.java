// Stand-in for the host: the vanilla environment attributes the mod reads.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Boolean> WATER_EVAPORATES =
            EnvironmentAttribute.builder(AttributeTypes.BOOLEAN).defaultValue(false).build();

    private EnvironmentAttributes() {
    }
}
