// Stand-in for the host: reads a level's environment attributes at a position.
package net.minecraft.world.attribute;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * The position is ignored: a value set for an attribute holds everywhere, and an attribute never
 * set gives its default.
 */
public class EnvironmentAttributeSystem {
    private final Map<EnvironmentAttribute<?>, Object> values = new HashMap<>();

    public <T> void set(EnvironmentAttribute<T> attribute, T value) {
        values.put(attribute, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(EnvironmentAttribute<T> attribute, Vec3 pos) {
        return (T) values.getOrDefault(attribute, attribute.defaultValue());
    }

    public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
        return getValue(attribute, Vec3.atCenterOf(pos));
    }
}
