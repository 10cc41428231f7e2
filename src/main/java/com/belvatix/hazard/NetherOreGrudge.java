package com.belvatix.hazard;

import com.belvatix.TechyConfig;
import com.belvatix.material.OreStone;
import com.belvatix.material.TechMaterial;
import com.belvatix.registry.ModBlocks;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

import org.jspecify.annotations.Nullable;

/**
 * Break a Nether ore and the Nether does not forget it.
 *
 * <p>Every ore of {@link OreStone#NETHERRACK}: breaking one angers the
 * zombified piglins within {@link #RANGE}, and they go for the breaker at once.
 */
@EventBusSubscriber(modid = "belvatix")
public final class NetherOreGrudge {

    /**
     * The box is the player's block inflated by RANGE, a 65-block cube rather than a sphere.
     */
    public static final int RANGE = 32;

    /** Built on first use: the blocks do not exist before registration. */
    private static @Nullable Set<Block> ores;

    private NetherOreGrudge() {
    }

    private static Set<Block> ores() {
        if (ores == null) {
            Set<Block> all = new HashSet<>();
            Map<TechMaterial, DeferredBlock<Block>> nether = ModBlocks.ORE_BLOCKS.get(OreStone.NETHERRACK);
            if (nether != null) {
                nether.values().forEach(ore -> all.add(ore.get()));
            }
            // The set is never rebuilt. If NETHERRACK has no entry when first called, the empty
            // set stays.
            ores = all;
        }
        return ores;
    }

    @SubscribeEvent
    static void onBreak(BreakBlockEvent event) {
        // Client-side breaks and a disabled config are ignored.
        if (!(event.getLevel() instanceof ServerLevel level) || !TechyConfig.netherOreGrudge()) {
            return;
        }
        Player player = event.getPlayer();
        // Breaks with no player, and breaks by creative or spectator players, anger nobody.
        if (player == null || player.isCreative() || player.isSpectator()) {
            return;
        }
        // Compared by block, so any state of an ore block matches.
        if (!ores().contains(event.getState().getBlock())) {
            return;
        }
        grudge(level, player);
    }

    /**
     * Turns every zombified piglin near a breaker on them; returns how many.
     */
    public static int grudge(ServerLevel level, Player player) {
        int angered = 0;
        for (ZombifiedPiglin piglin : level.getEntitiesOfClass(ZombifiedPiglin.class,
                new AABB(player.blockPosition()).inflate(RANGE))) {
            // A persistent anger target, its timer and a direct target are all set, so the piglin
            // attacks at once and stays angry. Line of sight is not checked.
            piglin.setPersistentAngerTarget(EntityReference.of(player));
            piglin.startPersistentAngerTimer();
            piglin.setTarget(player);
            angered++;
        }
        return angered;
    }
}
