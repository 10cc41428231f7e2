// Stand-in for the host: a kind of entity, with its factory, category and size.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

public class EntityType<T extends Entity> {
    private final @Nullable EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final String descriptionId;

    EntityType(@Nullable EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, String descriptionId) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.descriptionId = descriptionId;
    }

    /**
     * Gives null only when there is no factory, whereas Minecraft's also gives null when the type
     * is not enabled in the level's features.
     */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    @FunctionalInterface
    @SuppressWarnings("rawtypes")
    public interface EntityFactory<T extends Entity> {
        T create(EntityType type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F, 1.53F);

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = new EntityDimensions(width, height, height * 0.85F);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            dimensions = new EntityDimensions(dimensions.width(), dimensions.height(), eyeHeight);
            return this;
        }

        /**
         * This and the next two store nothing, whereas Minecraft's builder keeps the setting for
         * the built type.
         */
        public Builder<T> noLootTable() {
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        public Builder<T> updateInterval(int ticks) {
            return this;
        }

        @SuppressWarnings("unchecked")
        public <E extends T> EntityType<E> build(ResourceKey<EntityType<?>> key) {
            String id = key.identifier().getNamespace() + "." + key.identifier().getPath();
            return (EntityType<E>) new EntityType<>(factory, category, dimensions, "entity." + id);
        }
    }
}
