/*
 * Right-clicking a block with this item swaps it for the next block in a fixed chain of stone
 * variants, keeps the block-state properties both blocks share, plays a sound and costs one
 * durability. The block-to-next-block map is built on the first call to next() from vanilla chains
 * and belvatix rock chains, then cached in a static field for all later calls. A block with no
 * entry, including the last block of each chain, lets the click pass.
 */
package com.belvatix.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Turns stone blocks into their next variant: stone → bricks → chiselled, and others. */
public class ChiselItem extends Item {
    /**
     * Null until next() first builds the map.
     */
    private static @Nullable Map<Block, Block> next;

    public ChiselItem(Properties properties) {
        super(properties);
    }

    /**
     * Later calls return the same map instance without rebuilding it.
     */
    public static Map<Block, Block> next() {
        if (next != null) {
            return next;
        }
        Map<Block, Block> map = new HashMap<>();
        List<List<String>> chains = List.of(
                List.of("stone", "stone_bricks", "chiseled_stone_bricks"),
                List.of("andesite", "polished_andesite"),
                List.of("diorite", "polished_diorite"),
                List.of("granite", "polished_granite"),
                List.of("cobbled_deepslate", "polished_deepslate", "deepslate_bricks",
                        "chiseled_deepslate"),
                List.of("sandstone", "cut_sandstone", "chiseled_sandstone"),
                List.of("red_sandstone", "cut_red_sandstone", "chiseled_red_sandstone"),
                List.of("quartz_block", "chiseled_quartz_block"),
                List.of("nether_bricks", "chiseled_nether_bricks"),
                List.of("blackstone", "polished_blackstone", "polished_blackstone_bricks",
                        "chiseled_polished_blackstone"),
                List.of("tuff", "polished_tuff", "tuff_bricks", "chiseled_tuff"));
        // Each vanilla chain gets the minecraft: prefix, so "stone" becomes minecraft:stone.
        for (List<String> group : chains) {
            link(map, group.stream().map(p -> "minecraft:" + p).toList());
        }
        // Each custom rock forms a three-step chain, e.g. marble gives belvatix:marble, then
        // belvatix:polished_marble, then belvatix:marble_bricks.
        for (String rock : List.of("red_granite", "black_granite", "marble", "basalt",
                "komatiite", "siltstone", "limestone", "shale", "slate", "greenschist",
                "gneiss")) {
            link(map, List.of("belvatix:" + rock, "belvatix:polished_" + rock,
                    "belvatix:" + rock + "_bricks"));
        }
        next = map;
        return next;
    }

    private static void link(Map<Block, Block> map, List<String> chain) {
        // Links neighbouring pairs only, so a chain of n names adds at most n-1 entries and its
        // last block maps to nothing.
        for (int i = 0; i + 1 < chain.size(); i++) {
            Block from = BuiltInRegistries.BLOCK.getValue(Identifier.parse(chain.get(i)));
            Block to = BuiltInRegistries.BLOCK.getValue(Identifier.parse(chain.get(i + 1)));
            // An unregistered id resolves to air, so only that one link is dropped. If
            // chiseled_tuff were absent, tuff_bricks would get no entry while the earlier tuff
            // links stay.
            if (from != Blocks.AIR && to != Blocks.AIR) {
                map.put(from, to);
            }
        }
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        // A block outside every chain, or at the end of one, returns PASS so other handlers can
        // act.
        var target = next().get(state.getBlock());
        if (target == null) {
            return InteractionResult.PASS;
        }
        // Only the server changes the block, plays the sound and damages the tool. Both sides
        // still return SUCCESS.
        if (!level.isClientSide()) {
            // withPropertiesOf carries over the properties the two blocks share, such as an axis,
            // onto the new block's default state.
            level.setBlockAndUpdate(pos, target.withPropertiesOf(state));
            level.playSound(null, pos, SoundEvents.STONE_HIT, SoundSource.BLOCKS, 1.0F, 1.4F);
            // Durability is taken only when a player made the use.
            if (context.getPlayer() != null) {
                context.getItemInHand().hurtAndBreak(1, context.getPlayer(),
                        context.getHand());
            }
        }
        return InteractionResult.SUCCESS;
    }
}
