// Stand-in for the host: the tool actions the mod asks about.
package net.neoforged.neoforge.common;

import java.util.Set;

public final class ItemAbilities {
    public static final ItemAbility FIRESTARTER_LIGHT = ItemAbility.get("firestarter_light");
    public static final ItemAbility SHEARS_HARVEST = ItemAbility.get("shears_harvest");
    public static final Set<ItemAbility> DEFAULT_FLINT_ACTIONS = Set.of(FIRESTARTER_LIGHT);

    private ItemAbilities() {}
}
