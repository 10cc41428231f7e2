// Stand-in for the host: named float providers.
package net.minecraft.world.level.storage.loot.providers.number.floats;

public final class ContextFloatProviders {
    public record Provider(String name, float value) {
    }

    public static final Provider COOKING_DEFAULT_SPEED_MULTIPLIER = new Provider("cooking_default_speed_multiplier", 1.0F);

    private ContextFloatProviders() {
    }
}
