// Stand-in for the host: a spawn egg for one entity type.
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    private final EntityType<?> type;

    public SpawnEggItem(EntityType<?> type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public EntityType<?> getType() { return type; }

    public static Optional<SpawnEggItem> byId(EntityType<?> type) {
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof SpawnEggItem egg && egg.type == type) return Optional.of(egg);
        }
        return Optional.empty();
    }
}
