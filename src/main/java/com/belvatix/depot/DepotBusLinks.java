package com.belvatix.depot;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.hatch.DrawBusBlockEntity;
import com.belvatix.blockentity.hatch.FluidHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.blockentity.hatch.MultiOutputHatchBlockEntity;
import com.belvatix.fluid.FluidTank;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jspecify.annotations.Nullable;

/**
 * Links a machine's buses and hatches to a depot channel through the tag placed on them: output
 * buses and hatches push their contents into the storage the channel reaches, draw buses are
 * recognised as their own kind.
 */
public final class DepotBusLinks {

    /** Prefix of a bus link's block id. */
    public static final String BUS = "bus:";

    /** Ticks between push attempts. */
    public static final int PUSH_TICKS = 10;

    /** Ticks to wait before retrying a push that left contents behind. */
    public static final int RETRY_TICKS = 100;

    /**
     * DRAW is reported for a draw bus whatever its direction. Input item buses and input fluid
     * hatches have no kind at all.
     */
    public enum Kind { ITEMS_OUT, FLUIDS_OUT, DRAW }

    private DepotBusLinks() {
    }

    /**
     * A multi-output hatch is always FLUIDS_OUT. Null means the entity cannot be linked as a bus.
     */
    public static @Nullable Kind kind(@Nullable BlockEntity entity) {
        if (entity instanceof DrawBusBlockEntity) {
            return Kind.DRAW;
        }
        if (entity instanceof ItemBusBlockEntity bus) {
            return bus.isOutput() ? Kind.ITEMS_OUT : null;
        }
        if (entity instanceof FluidHatchBlockEntity hatch) {
            return hatch.isOutput() ? Kind.FLUIDS_OUT : null;
        }
        if (entity instanceof MultiOutputHatchBlockEntity) {
            return Kind.FLUIDS_OUT;
        }
        return null;
    }

    /** The identity a bus binding is made for, or null when the entity is no linkable bus. */
    static @Nullable String identity(@Nullable BlockEntity entity) {
        // isBus recognises bus bindings by this "bus:" prefix, so both must stay in step.
        return kind(entity) == null ? null
                : BUS + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(entity.getType());
    }

    public static boolean isBus(DepotNetwork.Link link) {
        return link.block.startsWith(BUS);
    }

    public static @Nullable DepotTag tagOn(ServerLevel level, BlockPos pos) {
        if (!level.isLoaded(pos)) {
            return null;
        }
        List<DepotChunkTags.Placed> placed = DepotTags.of(level.getChunkAt(pos)).on(pos);
        // When several tags sit on one position, only the first one listed is used.
        return placed.isEmpty() ? null : placed.getFirst().tag();
    }

    public static @Nullable DepotChannel channel(ServerLevel level, DepotTag tag) {
        String holder = DepotTag.holder(level.getScoreboard(), tag.owner(),
                tag.placer().orElse(null), tag.ownerName());
        // With no holder there is no channel, and reach() then returns an empty list.
        return holder == null ? null : new DepotChannel(holder, tag.channel());
    }

    public static List<DepotNetwork.Link> reach(ServerLevel level, BlockPos pos, DepotTag tag) {
        DepotChannel channel = channel(level, tag);
        return channel == null ? List.of() : reach(level, pos, tag, channel);
    }

    /**
     * The bindings within the tag tier's reach whose chunks are loaded.
     */
    public static List<DepotNetwork.Link> reach(ServerLevel level, BlockPos pos, DepotTag tag,
                                                  DepotChannel channel) {
        MinecraftServer server = level.getServer();
        List<DepotNetwork.Link> loaded = new ArrayList<>();
        // The tag's tier is passed as the cap, so a bus reaches no further than its tag allows.
        for (DepotNetwork.Link link : Depot.reach(server, channel, level.dimension(), pos, tag.tier())) {
            if (Depot.isLoaded(server, link)) {
                loaded.add(link);
            }
        }
        return loaded;
    }

    /**
     * Drives a bus's pushes: it pushes after being told of a change, or retries after a push
     * left contents behind.
     */
    public static final class Pusher {
        /**
         * Starts dirty so the first push tick after creation pushes.
         */
        private boolean dirty = true;
        /**
         * Long.MAX_VALUE means no retry is scheduled.
         */
        private long retryAt = Long.MAX_VALUE;

        /** True while our own pushes move stock, so those changes do not re-arm us. */
        private boolean pushing;

        /** The bus contents changed: consider pushing, but not more often than {@link #PUSH_TICKS}. */
        public void changed() {
            if (!pushing) {
                dirty = true;
            }
        }

        public void tick(ServerLevel level, MachineBlockEntity bus) {
            long time = level.getGameTime();
            if (!dirty && time < retryAt) {
                return;
            }
            // Pushes happen only on game times divisible by PUSH_TICKS. dirty stays set until
            // then, so changes in between merge into one push.
            if (time % PUSH_TICKS != 0) {
                return;
            }

            // Cleared before pushing. Changes made by the push itself are ignored through the
            // pushing flag.
            dirty = false;
            retryAt = Long.MAX_VALUE;
            DepotTag tag = tagOn(level, bus.getBlockPos());
            if (tag == null) {
                // An untagged bus is not retried. The next changed() call arms it again.
                return;     // untagged bus: nothing to push to
            }

            pushing = true;
            boolean left;
            // The finally block resets pushing even if a push throws, so later changes can still
            // arm the bus.
            try {
                // Anything that is not an item bus goes to pushFluids. Entities without output
                // tanks push nothing and return false.
                left = bus instanceof ItemBusBlockEntity items
                        ? pushItems(level, items, tag)
                        : pushFluids(level, bus, tag);
            } finally {
                pushing = false;
            }
            if (left) {
                retryAt = time + RETRY_TICKS;
            }
        }
    }

    /**
     * Pushes every stack the bus holds that its tag passes into the network, through
     * {@link Depot#store}. Returns whether any of those stacks is still left.
     */
    public static boolean pushItems(ServerLevel level, ItemBusBlockEntity bus, DepotTag tag) {
        List<DepotNetwork.Link> reach = reach(level, bus.getBlockPos(), tag);
        MinecraftServer server = level.getServer();
        Set<DepotNetwork.Link> touched = new LinkedHashSet<>();
        boolean left = false;
        boolean moved = false;

        List<ItemStack> stacks = bus.stacks();
        for (int slot = 0; slot < stacks.size(); slot++) {
            ItemStack stack = stacks.get(slot);
            if (stack.isEmpty()) {
                continue;
            }
            ItemResource resource = ItemResource.of(stack);
            if (!tag.passes(resource)) {
                continue;
            }

            int stored = 0;
            if (!reach.isEmpty()) {
                // One root transaction per stack, committed straight away. The stack is shrunk
                // only by the amount store reported.
                try (Transaction transaction = Transaction.openRoot()) {
                    stored = Depot.store(server, reach, resource, stack.getCount(), transaction, touched);
                    transaction.commit();
                }
            }
            if (stored > 0) {
                stack.shrink(stored);
                moved = true;
            }
            // Stacks the tag rejects are skipped before this point, so they never schedule a
            // retry.
            if (!stack.isEmpty()) {
                left = true;
            }
        }

        if (moved) {
            bus.setChanged();
        }
        // Runs even when nothing moved, with an empty touched set.
        DepotSession.refresh(server, touched);
        return left;
    }

    /**
     * Pushes every filled output tank into the channel through {@link Depot#storeFluid}.
     * Returns whether any fluid is still left.
     */
    public static boolean pushFluids(ServerLevel level, MachineBlockEntity hatch, DepotTag tag) {
        List<FluidTank> tanks = hatch instanceof FluidHatchBlockEntity single
                ? List.of(single.tank())
                : hatch instanceof MultiOutputHatchBlockEntity multi
                        ? multi.outputTanks()
                        : List.of();

        List<DepotNetwork.Link> reach = reach(level, hatch.getBlockPos(), tag);
        MinecraftServer server = level.getServer();
        Set<DepotNetwork.Link> touched = new LinkedHashSet<>();
        boolean left = false;
        for (FluidTank tank : tanks) {
            if (tank.amount() <= 0 || tank.fluid() == Fluids.EMPTY) {
                continue;
            }
            int stored = 0;
            if (!reach.isEmpty()) {
                try (Transaction transaction = Transaction.openRoot()) {
                    stored = Depot.storeFluid(server, reach, FluidResource.of(tank.fluid()),
                            tank.amount(), transaction, touched);
                    transaction.commit();
                }
            }
            if (stored > 0) {
                // Drained only after the commit, by the amount actually stored.
                tank.drain(stored);
            }
            if (tank.amount() > 0) {
                left = true;
            }
        }

        DepotSession.refresh(server, touched);
        return left;
    }
}
