/*
 * Builds the list of text lines that describe a block entity to the player. gather checks which
 * types the entity implements and appends lines in a fixed order: a power-safety line for an
 * energy sink on a server level, the boiler's safety line, the entity's own addInfo lines, and
 * finally the first problem of an unformed multiblock. powerSafety asks the level's EnergyNet for
 * the exposure at the block's position and picks one of four coloured lines. The energy, progress
 * and fluid helpers format common readouts so that implementers can reuse them.
 */
package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySink;
import com.belvatix.fluid.FluidTank;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.MultiblockPattern;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;

import org.jspecify.annotations.Nullable;

/** Some state worth telling the player about. */
public interface InfoProvider {

    /**
     * Implementers append to the list they are given. gather has already put the safety lines in
     * it, so replacing its contents would drop them.
     */
    void addInfo(List<Component> lines);

    /** Safety warnings first, then the block's own lines, then any structure problem. */
    static List<Component> gather(BlockEntity blockEntity) {
        List<Component> lines = new ArrayList<>();

        // EnergyNet.get takes a ServerLevel, so the power line is added only when the level is
        // one; on any other level it is skipped.
        if (blockEntity instanceof EnergySink && blockEntity.getLevel() instanceof ServerLevel level) {
            lines.add(powerSafety(level, blockEntity, (EnergySink) blockEntity));
        }
        if (blockEntity instanceof BoilerBlockEntity) {
            lines.add(((BoilerBlockEntity) blockEntity).safety());
        }
        if (blockEntity instanceof InfoProvider) {
            ((InfoProvider) blockEntity).addInfo(lines);
        }

        if (blockEntity instanceof MultiblockControllerEntity) {
            MultiblockController structure = ((MultiblockControllerEntity) blockEntity).structure();
            Component problem = structureProblem(structure);
            if (problem != null) lines.add(problem);
        }
        return lines;
    }

    static @Nullable Component structureProblem(MultiblockController structure) {
        // Returns null, and so adds no line, when the structure is formed or no problem is
        // recorded. Otherwise only the first problem is described, alongside the total count.
        if (structure.isFormed() || structure.problems().isEmpty()) return null;

        MultiblockPattern.Problem problem = structure.problems().getFirst();
        // A block claimed by another structure gets its own message, naming both its position and
        // the position it is shared with.
        if (problem.sharedWith() != null) {
            return Component.translatable("message.belvatix.structure_shared",
                            problem.pos().getX(), problem.pos().getY(), problem.pos().getZ(),
                            problem.sharedWith().getX(), problem.sharedWith().getY(), problem.sharedWith().getZ())
                    .withStyle(ChatFormatting.RED);
        }

        // A null expected block means the spot should be empty, so the message names air.
        Component wanted = problem.expected() == null
                ? Component.translatable("message.belvatix.structure_air")
                : problem.expected().getName();
        return Component.translatable("message.belvatix.structure_problem",
                        structure.problems().size(),
                        problem.pos().getX(), problem.pos().getY(), problem.pos().getZ(),
                        wanted, problem.found().getBlock().getName())
                .withStyle(ChatFormatting.RED);
    }

    static Component energy(long energy, long capacity) {
        return Component.translatable("gui.belvatix.energy", energy, capacity);
    }

    static Component progress(int progress, int max) {
        // Zero or negative values show idle, which also avoids dividing by zero. Integer division
        // truncates: 30 of 120 gives 25, and 119 of 120 gives 99.
        return max <= 0 || progress <= 0
                ? Component.translatable("gui.belvatix.idle")
                : Component.translatable("hud.belvatix.progress", progress * 100 / max);
    }

    static Component fluid(FluidTank tank) {
        // An empty name is shown if either the amount is zero or the fluid is empty, but the
        // amount and capacity are still printed.
        Component name = tank.amount() == 0 || tank.fluid() == Fluids.EMPTY
                ? Component.translatable("gui.belvatix.empty")
                : tank.fluid().getFluidType().getDescription();
        return Component.translatable("gui.belvatix.fluid", name, tank.amount(), tank.capacity());
    }

    private static Component powerSafety(ServerLevel level, BlockEntity blockEntity, EnergySink sink) {
        int limit = sink.maxInputVoltage();
        EnergyNet.Exposure exposure = EnergyNet.get(level).exposure(level, blockEntity.getBlockPos());
        if (!exposure.connected()) {
            return Component.translatable("hud.belvatix.power_none", limit).withStyle(ChatFormatting.GRAY);
        }
        // The checks run in order, so an over-voltage outranks burning cables. For example, a
        // limit of 128 against an exposure of 512 gives the red line, worded by whether explosions
        // are enabled.
        if (exposure.maxVoltage() > limit) {
            return Component.translatable(TechyConfig.explosions() ? "hud.belvatix.power_danger" : "hud.belvatix.power_refused",
                            exposure.maxVoltage(), limit)
                    .withStyle(ChatFormatting.RED);
        }
        if (exposure.cablesWouldBurn()) {
            return Component.translatable("hud.belvatix.power_cables", limit).withStyle(ChatFormatting.GOLD);
        }
        return Component.translatable("hud.belvatix.power_safe", exposure.maxVoltage(), limit).withStyle(ChatFormatting.GREEN);
    }
}
