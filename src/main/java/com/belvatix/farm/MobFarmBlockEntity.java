package com.belvatix.farm;

import com.belvatix.energy.VoltageTier;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The mob farm: each cycle rolls the loot of the mob whose spawn egg is in its input bus. No mob
 * appears, the egg is never used up, and boss eggs are refused.
 */
public class MobFarmBlockEntity extends FarmControllerBlockEntity {
    public static final int CYCLE = 200;
    static final int EU = 120;
    /** The bosses whose eggs the farm will not take. */
    static final Set<String> BOSSES = Set.of("minecraft:wither", "minecraft:ender_dragon", "minecraft:warden");

    public MobFarmBlockEntity(BlockPos pos, BlockState state) {
        super(FarmBlocks.MOB_FARM_ENTITY.get(), pos, state, FarmBlocks.MOB_FARM_PATTERN.get());
    }

    @Override
    protected VoltageTier minTier() {
        return VoltageTier.HV;
    }

    @Override
    protected int euPerTick() {
        return EU;
    }

    @Override
    protected int cycleTicks(ServerLevel level) {
        return CYCLE;
    }

    public static boolean boss(EntityType<?> type) {
        return BOSSES.contains(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
    }

    /** The mob of the first spawn egg in the input bus that is not a boss's. */
    private @Nullable EntityType<?> mob(ServerLevel level) {
        for (ItemStack stack : inputs(level)) {
            if (stack.getItem() instanceof SpawnEggItem egg && !boss(egg.getType())) {
                return egg.getType();
            }
        }
        return null;
    }

    @Override
    protected @Nullable Component ready(ServerLevel level) {
        if (mob(level) != null) {
            return null;
        }
        boolean bossEgg = inputs(level).stream()
                .anyMatch(stack -> stack.getItem() instanceof SpawnEggItem egg && boss(egg.getType()));
        return Component.translatable(bossEgg ? "message.belvatix.mob_farm_boss" : "message.belvatix.mob_farm_no_egg");
    }

    @Override
    protected @Nullable List<ItemStack> harvest(ServerLevel level) {
        EntityType<?> mob = mob(level);
        if (mob == null) {
            return null;
        }
        // A mob's drops live in its type's "entities/<name>" loot table.
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(mob);
        LootTable table = level.getServer().reloadableRegistries()
                .getLootTable(ResourceKey.create(Registries.LOOT_TABLE, id.withPath("entities/" + id.getPath())));
        // No mob is there to be the loot's entity, so the roll knows only where it happens.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(worldPosition))
                .create(LootContextParamSets.CHEST);
        return List.copyOf(table.getRandomItems(params));
    }
}
