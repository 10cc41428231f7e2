package com.belvatix.multiblock;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shows a structure's problems in the world as particle outlines around each problem position,
 * and reports them in chat. Particles are sent per player so only the inspecting player sees them.
 */
public final class MultiblockHighlighter {
    /** A missing required block (orange). */
    private static final int MISSING = 0xFFB020;
    /** A wrong block (red). */
    private static final int WRONG = 0xFF2020;
    /** A problem without an expected block, such as a block in the way (violet). */
    private static final int IN_THE_WAY = 0xC040FF;
    /** Never dump a thousand-problem report into chat. */
    private static final int MAX_CHAT_LINES = 6;
    public static final int MAX_OUTLINED = 24;

    public static void show(ServerLevel level, ServerPlayer player, List<MultiblockPattern.Problem> problems) {
        for (MultiblockPattern.Problem problem : nearest(player, problems, MultiblockPattern.Problem::pos, MAX_OUTLINED)) {
            // Violet when nothing is expected, orange when the expected block is missing, red when wrong.
            int color = problem.expected() == null ? IN_THE_WAY : problem.found().isAir() ? MISSING : WRONG;
            outline(level, player, problem.pos(), new DustParticleOptions(color, 0.8F));
        }
    }

    /** The <code>max</code> entries nearest the player, or all of them if there are no more than that. */
    public static <T> List<T> nearest(ServerPlayer player, List<T> all, Function<T, BlockPos> pos, int max) {
        // Returns the given list itself when it fits within max.
        if (all.size() <= max) return all;
        // Sorted by squared distance from the block's centre. Only the order matters, so no square
        // root is needed.
        return all.stream()
                .sorted(Comparator.comparingDouble(t -> pos.apply(t).distToCenterSqr(player.position())))
                .limit(max)
                .toList();
    }

    /** A line of particles along each of the cube's 12 edges, sent to the single player. */
    private static void outline(ServerLevel level, ServerPlayer player, BlockPos pos, DustParticleOptions particle) {
        // Five points per edge, ends included: 3 axes × 4 edges × 5 points gives 60 particles per
        // block, and each corner is sent three times.
        double[] steps = {0.0, 0.25, 0.5, 0.75, 1.0};
        for (int axis = 0; axis < 3; axis++) {
            for (int a = 0; a <= 1; a++) {
                for (int b = 0; b <= 1; b++) {
                    for (double t : steps) {
                        double[] p = new double[3];
                        // The chosen axis runs along the edge, and the other two coordinates pick
                        // which of the four parallel edges it is.
                        p[axis] = t;
                        p[(axis + 1) % 3] = a;
                        p[(axis + 2) % 3] = b;
                        level.sendParticles(player, particle, true, true,
                                pos.getX() + p[0], pos.getY() + p[1], pos.getZ() + p[2],
                                1, 0.0, 0.0, 0.0, 0.0);
                    }
                }
            }
        }
    }

    /**
     * Reports a structure check in chat: a completion line when there are no problems, otherwise
     * a count line, up to MAX_CHAT_LINES problem lines, a line for the rest and a colour legend.
     */
    public static void report(
            ServerPlayer player, Component structureName, List<MultiblockPattern.Problem> problems) {
        if (problems.isEmpty()) {
            player.sendSystemMessage(Component.translatable(
                    "message.belvatix.multiblock_complete", structureName).withStyle(ChatFormatting.GREEN));
            return;
        }
        player.sendSystemMessage(Component.translatable(
                "message.belvatix.multiblock_problems", structureName, problems.size())
                .withStyle(ChatFormatting.GOLD));
        // At most MAX_CHAT_LINES problems are listed, in list order rather than by distance.
        for (int i = 0; i < Math.min(MAX_CHAT_LINES, problems.size()); i++) {
            MultiblockPattern.Problem problem = problems.get(i);
            BlockPos pos = problem.pos();
            // A shared-block problem names the other controller instead of an expected and a found
            // block.
            if (problem.sharedWith() != null) {
                BlockPos other = problem.sharedWith();
                player.sendSystemMessage(Component.translatable("message.belvatix.multiblock_shared",
                        pos.getX(), pos.getY(), pos.getZ(), other.getX(), other.getY(), other.getZ())
                        .withStyle(ChatFormatting.GRAY));
            } else {
                // A problem with no expected block is reported as air expected.
                Component expected = problem.expected() == null
                        ? Component.translatable("message.belvatix.multiblock_air")
                        : problem.expected().getName();
                player.sendSystemMessage(Component.translatable("message.belvatix.multiblock_problem",
                        pos.getX(), pos.getY(), pos.getZ(),
                        expected, problem.found().getBlock().getName())
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        // With 10 problems, 6 are listed and this line reports the other 4.
        if (problems.size() > MAX_CHAT_LINES) {
            player.sendSystemMessage(Component.translatable("message.belvatix.multiblock_more",
                    problems.size() - MAX_CHAT_LINES).withStyle(ChatFormatting.GRAY));
        }
        player.sendSystemMessage(Component.translatable("message.belvatix.multiblock_legend")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    private MultiblockHighlighter() {
    }
}
