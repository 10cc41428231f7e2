package com.belvatix.farm;

import com.belvatix.block.CropSticksBlock;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.crop.CropKind;
import com.belvatix.crop.Seed;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/**
 * The greenhouse: grows the seed, Seed Bag or sapling in its input bus without using it up, drinking
 * water each cycle. A fertilizer or bone meal in the bus doubles one cycle's harvest.
 */
public class GreenhouseBlockEntity extends FarmControllerBlockEntity {
    public static final int WATER = 500;
    public static final int LOGS = 6;
    static final int EU = 30;
    /** A cycle at growth 1; growth 31 makes it a quarter as long. */
    static final int CYCLE = 20 * 20;
    /** Crop items a cycle gives before gain: one more for every 10 gain, as in the field. */
    static final int CROP_YIELD = 2;
    /** Times a tree's leaves are rolled for their drops each cycle. */
    static final int LEAF_ROLLS = 8;

    /** Whether this cycle took a fertilizer: set by consume, read by the harvest right after it. */
    private boolean fertilized;

    /** What is planted: a crop seed, or a sapling with the log and leaves of its tree. */
    private record Planting(@Nullable Seed seed, @Nullable Item log, @Nullable Block leaves) {
    }

    public GreenhouseBlockEntity(BlockPos pos, BlockState state) {
        super(FarmBlocks.GREENHOUSE_ENTITY.get(), pos, state, FarmBlocks.GREENHOUSE_PATTERN.get());
    }

    @Override
    protected VoltageTier minTier() {
        return VoltageTier.MV;
    }

    @Override
    protected int euPerTick() {
        return EU;
    }

    @Override
    protected int cycleTicks(ServerLevel level) {
        Planting planting = planting(level);
        int growth = planting != null && planting.seed() != null ? planting.seed().growth() : 1;
        // Growth 1 gives CYCLE, growth 31 gives CYCLE * 10 / 40.
        return CYCLE * 10 / (9 + growth);
    }

    /** The first plantable stack in the input bus, in bus order. */
    private @Nullable Planting planting(ServerLevel level) {
        for (ItemStack stack : inputs(level)) {
            Seed seed = CropSticksBlock.seedFrom(stack);
            if (seed != null && seed.kind() != CropKind.WEED) {
                return new Planting(seed, null, null);
            }
            if (stack.is(ItemTags.SAPLINGS)) {
                // A sapling's tree is found by name: "x_sapling" grows "x_log" and "x_leaves".
                Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (!id.getPath().endsWith("_sapling")) continue;
                String tree = id.getPath().substring(0, id.getPath().length() - "_sapling".length());
                Item log = BuiltInRegistries.ITEM.getOptional(id.withPath(tree + "_log")).orElse(null);
                Block leaves = BuiltInRegistries.BLOCK.getOptional(id.withPath(tree + "_leaves")).orElse(null);
                if (log != null) return new Planting(null, log, leaves);
            }
        }
        return null;
    }

    /** Whether an ore or storage block of the metal is in the input bus. */
    private boolean hasMetal(ServerLevel level, String metal) {
        TagKey<Item> ores = TagKey.create(Registries.ITEM, Identifier.parse("c:ores/" + metal));
        TagKey<Item> blocks = TagKey.create(Registries.ITEM, Identifier.parse("c:storage_blocks/" + metal));
        return inputs(level).stream().anyMatch(stack -> stack.is(ores) || stack.is(blocks));
    }

    @Override
    protected @Nullable Component ready(ServerLevel level) {
        Planting planting = planting(level);
        if (planting == null) {
            return Component.translatable("message.belvatix.greenhouse_nothing_planted");
        }
        if (fluid(level, Fluids.WATER) < WATER) {
            return Component.translatable("message.belvatix.greenhouse_needs_water", WATER);
        }
        Seed seed = planting.seed();
        if (seed != null && seed.kind().metal != null && !hasMetal(level, seed.kind().metal)) {
            return Component.translatable("message.belvatix.greenhouse_needs_metal", seed.kind().metal);
        }
        return null;
    }

    @Override
    protected boolean consume(ServerLevel level) {
        if (fluid(level, Fluids.WATER) < WATER) {
            return false;
        }
        drainFluid(level, Fluids.WATER, WATER);
        fertilized = false;
        // One fertilizer or bone meal a cycle, the first in bus order.
        for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
            for (ItemStack stack : bus.stacks()) {
                if (!fertilized && (stack.is(PowerRegistry.FERTILIZER.get()) || stack.is(Items.BONE_MEAL))) {
                    stack.shrink(1);
                    bus.setChanged();
                    fertilized = true;
                }
            }
        }
        return true;
    }

    @Override
    protected @Nullable List<ItemStack> harvest(ServerLevel level) {
        Planting planting = planting(level);
        int times = fertilized ? 2 : 1;
        fertilized = false;
        if (planting == null) {
            return null;
        }
        List<ItemStack> made = new ArrayList<>();
        if (planting.seed() != null) {
            made.add(CropSticksBlock.produce(planting.seed().kind(), (CROP_YIELD + planting.seed().gain() / 10) * times));
            return made;
        }
        made.add(new ItemStack(planting.log(), LOGS * times));
        if (planting.leaves() != null) {
            BlockState leaves = planting.leaves().defaultBlockState();
            for (int roll = 0; roll < LEAF_ROLLS * times; roll++) {
                made.addAll(Block.getDrops(leaves, level, worldPosition, null, null, ItemStack.EMPTY));
            }
        }
        return made;
    }
}
