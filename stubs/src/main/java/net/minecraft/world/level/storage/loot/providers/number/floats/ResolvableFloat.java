// Stand-in for the host: a float that may refer to a named provider.
package net.minecraft.world.level.storage.loot.providers.number.floats;

public interface ResolvableFloat {
    float resolve();

    record Reference(ContextFloatProviders.Provider provider) implements ResolvableFloat {
        @Override
        public float resolve() {
            return provider.value();
        }
    }
}
