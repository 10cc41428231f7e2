// Stand-in for the host: the feature flag sets the game knows.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet(Set.of("vanilla"));

    private FeatureFlags() {
    }
}
