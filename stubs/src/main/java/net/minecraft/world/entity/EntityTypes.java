// Stand-in for the host: the vanilla entity types the mod spawns or names.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.minecart.MinecartChest;

public final class EntityTypes {
    public static final EntityType<ItemEntity> ITEM = register("item",
            EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT = register("lightning_bolt",
            EntityType.Builder.<LightningBolt>of(LightningBolt::new, MobCategory.MISC).sized(0.0F, 0.0F));
    public static final EntityType<MinecartChest> CHEST_MINECART = register("chest_minecart",
            EntityType.Builder.<MinecartChest>of(MinecartChest::new, MobCategory.MISC).sized(0.98F, 0.7F));
    public static final EntityType<Player> PLAYER = register("player",
            EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    public static final EntityType<?> ZOMBIE = monster("zombie");
    public static final EntityType<?> SKELETON = monster("skeleton");
    public static final EntityType<?> CAVE_SPIDER = monster("cave_spider");
    public static final EntityType<?> MAGMA_CUBE = monster("magma_cube");
    public static final EntityType<?> BLAZE = monster("blaze");
    public static final EntityType<?> ENDERMITE = monster("endermite");
    public static final EntityType<ZombifiedPiglin> ZOMBIFIED_PIGLIN = register("zombified_piglin",
            EntityType.Builder.<ZombifiedPiglin>of(ZombifiedPiglin::new, MobCategory.MONSTER).sized(0.6F, 1.95F));
    public static final EntityType<?> COW = animal("cow", 10.0F, 0.9F, 1.4F);
    public static final EntityType<?> PIG = animal("pig", 10.0F, 0.9F, 0.9F);

    private EntityTypes() {
    }

    /**
     * The factory yields null, so create gives null for these types, and all take the builder's
     * default 0.6 by 1.8 size; Minecraft builds each monster at its own size.
     */
    private static EntityType<?> monster(String name) {
        return register(name, EntityType.Builder.<Entity>of((type, level) -> null, MobCategory.MONSTER));
    }

    // A plain animal: its health, and at its death the drops of its loot table.
    private static EntityType<?> animal(String name, float health, float width, float height) {
        return register(name, EntityType.Builder.<LivingEntity>of((type, level) -> new LivingEntity(type, level) {
            @Override
            public float getMaxHealth() {
                return health;
            }
        }, MobCategory.CREATURE).sized(width, height));
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        Identifier id = Identifier.withDefaultNamespace(name);
        EntityType<T> type = builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id));
        BuiltInRegistries.ENTITY_TYPE.register(id, type);
        return type;
    }
}
