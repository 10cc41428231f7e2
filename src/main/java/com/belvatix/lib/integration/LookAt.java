package com.belvatix.lib.integration;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Lines of information about the block a player looks at.
 *
 * <p>Sources are hooked in through {@link #SOURCES} and asked in registration order.
 */
public final class LookAt {

    /**
     * What is being looked at.
     */
    public record Context(
            Level level,
            BlockPos pos,
            BlockState state,
            @Nullable BlockEntity blockEntity,
            @Nullable Player player
    ) {}

    /**
     * @param sink receives each line to show
     */
    @FunctionalInterface
    public interface Source {
        /**
         * The sink may be called any number of times, including none.
         */
        void addLines(Context ctx, Consumer<Component> sink);
    }

    public static final HookList<Source> SOURCES = new HookList<>();

    private LookAt() {}

    /**
     * @param id names the source in the list and the log
     */
    public static void register(String id, boolean builtIn, Source source) {
        SOURCES.register(id, builtIn, source);
    }

    /**
     * Every source's lines, in order. A source that fails is logged and skipped.
     */
    public static List<Component> gather(Context ctx) {
        List<Component> out = new ArrayList<>();
        // This loops over a snapshot, so a source registered during gathering is not asked in this
        // pass.
        for (HookList.Entry<Source> entry : SOURCES.entries()) {
            try {
                // Lines a source added before it threw stay in the output.
                entry.hook().addLines(ctx, out::add);
            } catch (RuntimeException e) {
                LogUtils.getLogger().error("Look-at source {} failed at {}", entry.id(), ctx.pos(), e);
            }
        }
        return out;
    }

    /** Reads the block state and block entity at {@code pos}; the block entity may be {@code null}. */
    public static List<Component> gather(Level level, BlockPos pos, @Nullable Player player) {
        // getBlockEntity may give null, which Context allows.
        return gather(new Context(level, pos, level.getBlockState(pos), level.getBlockEntity(pos), player));
    }
}
