// Stand-in for the host: which parameters each kind of loot roll needs.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    public static final Set<LootContextParam<?>> CHEST = Set.of(LootContextParams.ORIGIN);
    public static final Set<LootContextParam<?>> FISHING = Set.of(LootContextParams.ORIGIN, LootContextParams.TOOL);

    private LootContextParamSets() {
    }
}
