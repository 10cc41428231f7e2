package com.belvatix.compat;

import com.belvatix.api.TechyBalance;
import com.belvatix.api.TechyDataMaps;
import com.belvatix.api.event.ChemicalHazardEvent;
import com.belvatix.api.event.HazardEvent;
import com.belvatix.api.event.MachineExplosionEvent;
import com.belvatix.api.event.MachineRecipeEvent;
import com.belvatix.api.event.MultiblockEvent;
import com.belvatix.api.event.OreVeinEvent;
import com.belvatix.api.event.RocketLaunchEvent;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.neoforged.neoforge.common.NeoForge;

import org.jspecify.annotations.Nullable;

/**
 * Helpers that post the addon events on the NeoForge event bus and read back
 * the listeners' answers.
 */
public final class TechyEvents {

    /** Posts a recipe-start attempt; cancelled means the machine refuses. */
    public static boolean recipeStartCancelled(ServerLevel level, BlockPos pos, @Nullable Identifier recipe) {
        // An immutable position is passed, so a listener that keeps it is unaffected by later
        // changes to a mutable caller position.
        return NeoForge.EVENT_BUS.post(new MachineRecipeEvent.Start(level, pos.immutable(), recipe)).isCanceled();
    }

    /** Posts a finished recipe with a copy of the produced stacks. */
    public static void recipeFinished(ServerLevel level, BlockPos pos, @Nullable Identifier recipe, List<ItemStack> outputs) {
        // Listeners get copies and cannot change the machine's stacks. Empty stacks are dropped,
        // and the list is unmodifiable.
        List<ItemStack> copies = outputs.stream().filter(s -> !s.isEmpty()).map(ItemStack::copy).toList();
        NeoForge.EVENT_BUS.post(new MachineRecipeEvent.Finish(level, pos.immutable(), recipe, copies));
    }

    /** Posts a multiblock forming or breaking; only on the server. */
    public static void multiblock(Level level, BlockPos controller, String structure, boolean formed) {
        // On the client nothing is posted.
        if (!(level instanceof ServerLevel server)) return;
        NeoForge.EVENT_BUS.post(formed
                ? new MultiblockEvent.Formed(server, controller.immutable(), structure)
                : new MultiblockEvent.Broken(server, controller.immutable(), structure));
    }

    /**
     * Posts a machine explosion with the power scaled by the balance setting;
     * a cancelled or zero-power explosion never removes the machine. Returns
     * true when the explosion actually happened.
     */
    public static boolean blowUp(Level level, BlockPos pos, float power) {
        // Listeners see the already-scaled power. For example, power 4 with a balance of 0.5 posts
        // 2.
        MachineExplosionEvent event = NeoForge.EVENT_BUS.post(new MachineExplosionEvent(level, pos,
                (float) (power * TechyBalance.get(TechyBalance.Key.EXPLOSION_POWER))));
        // A listener can suppress the blast by cancelling it or by setting the power to zero or
        // below.
        if (event.isCanceled() || event.getPower() <= 0.0F) return false;
        // The machine is removed before the blast, so it goes even if the explosion alone would
        // not break it.
        level.removeBlock(pos, false);
        // The blast is centred in the block.
        level.explode(null, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                event.getPower(), Level.ExplosionInteraction.BLOCK);
        return true;
    }

    /** Posts an explosion at a point with the power scaled by the balance
     *  setting; it goes off unless cancelled or reduced to zero power. */
    public static void explode(Level level, double x, double y, double z, float power, Level.ExplosionInteraction interaction) {
        // BlockPos.containing floors each coordinate, so (-0.5, 64.2, 3.9) becomes (-1, 64, 3).
        MachineExplosionEvent event = NeoForge.EVENT_BUS.post(new MachineExplosionEvent(level, BlockPos.containing(x, y, z),
                (float) (power * TechyBalance.get(TechyBalance.Key.EXPLOSION_POWER))));
        // Unlike blowUp, no block is removed here.
        if (!event.isCanceled() && event.getPower() > 0.0F) {
            level.explode(null, x, y, z, event.getPower(), interaction);
        }
    }

    /**
     * Posts a hazard tick for addon listeners; null means a listener
     * cancelled it.
     */
    public static @Nullable HazardEvent hazard(Player player, int radiation, boolean hot) {
        HazardEvent event = NeoForge.EVENT_BUS.post(new HazardEvent(player, radiation, hot));
        // The event itself is returned so the caller can read values changed by listeners.
        return event.isCanceled() ? null : event;
    }

    /** Posts a chemical-exposure tick for addon listeners; null means a listener cancelled it. */
    public static @Nullable ChemicalHazardEvent chemicalHazard(Player player,
            Set<TechyDataMaps.Chemical> chemicals, boolean airborne) {
        ChemicalHazardEvent event = NeoForge.EVENT_BUS.post(new ChemicalHazardEvent(player, chemicals, airborne));
        return event.isCanceled() ? null : event;
    }

    /** Posts a vein generation: returns the radius as listeners left it,
     *  or -1 (skip the vein) when cancelled. */
    public static int veinRadius(WorldGenLevel level, Identifier vein, BlockPos centre, int radius) {
        OreVeinEvent event = NeoForge.EVENT_BUS.post(new OreVeinEvent(level, vein, centre.immutable(), radius));
        // -1 is the skip signal, so callers must test for it before using the value as a radius.
        return event.isCanceled() ? -1 : event.getRadius();
    }

    /** Posts a launch attempt; cancelled means addon rules refuse the launch. */
    public static boolean launchCancelled(Entity rocket, @Nullable Player rider, int tier, GlobalPos destination) {
        return NeoForge.EVENT_BUS.post(new RocketLaunchEvent(rocket, rider, tier, destination)).isCanceled();
    }

    private TechyEvents() {}
}
