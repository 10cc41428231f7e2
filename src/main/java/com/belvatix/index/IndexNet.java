package com.belvatix.index;

import com.belvatix.automation.AutoCraftingTableBlockEntity;
import com.belvatix.lib.net.Channel;
import com.belvatix.lib.net.Message;
import com.belvatix.lib.net.Validators;
import com.belvatix.logistics.LogisticsKind;
import com.belvatix.logistics.LogisticsMenu;
import com.belvatix.machine.MachineSettings;
import com.belvatix.menu.MachineMenu;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Prediction;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/** The index's packets: giving an item, setting a ghost slot, and the owned machines list. */
public final class IndexNet {

    public static final Channel CHANNEL = Channel.create("belvatix", "1");

    /** A stack the viewer asks to be given. Operators only; the server clamps the count. */
    public record Give(ItemStack stack) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Give> CODEC =
                ItemStack.STREAM_CODEC.map(Give::new, Give::stack);
    }

    /** Set the ghost slot the viewer is aimed at. Empty clears it. */
    public record Ghost(int containerId, int slot, ItemStack stack) {
        public static final StreamCodec<RegistryFriendlyByteBuf, Ghost> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Ghost::containerId,
                ByteBufCodecs.VAR_INT, Ghost::slot,
                ItemStack.OPTIONAL_STREAM_CODEC, Ghost::stack,
                Ghost::new);
    }

    private static void give(ServerPlayer player, Give message) {
        ItemStack stack = message.stack();
        if (stack.isEmpty()) return;
        // The count comes from the client and is clamped to between 1 and the max stack size, so
        // 200 of a 64-stack item gives 64, and 0 gives 1.
        ItemStack given = stack.copyWithCount(Math.clamp(
                stack.getCount(), 1, stack.getMaxStackSize()));
        // Whatever does not fit in the inventory stays in given and is dropped at the player.
        if (!player.getInventory().add(given) && !given.isEmpty()) {
            player.drop(given, false, Prediction.SERVER_ONLY);
        }
    }

    /** Server's word on a ghost edit: why it may not happen, or {@code null} when it may. */
    public static @Nullable String ghostProblem(ServerPlayer player, Ghost message) {
        if (player.isSpectator()) return "spectator";
        AbstractContainerMenu menu = player.containerMenu;
        // A packet aimed at a menu that has since been closed or replaced is refused.
        if (menu.containerId != message.containerId()) return "not the open menu";
        if (!menu.stillValid(player)) return "the open container is out of reach";
        // Uses the same slot rules as ghost(), so only a slot that may be set gets through.
        if (target(menu, message.slot()) == null) return "not a filter slot";
        // Only a machine menu whose block entity sits in a level, and which MachineSettings lets
        // this player edit, is allowed. Every other menu is refused.
        if (menu instanceof MachineMenu machine
                && machine.machineContainer() instanceof BlockEntity be
                && be.getLevel() != null
                && MachineSettings.mayEdit(player, be.getLevel(), be.getBlockPos())) {
            return null;
        }
        return "may not edit this block";
    }

    /** The ghost slot a set may touch, or {@code null}: a {@code LogisticsMenu.Ghost} slot,
     * and on the auto crafting table only those of its template. */
    public static @Nullable Slot target(AbstractContainerMenu menu, int index) {
        // The index comes from the client, so it is checked against the slot list before get().
        if (index < 0 || index >= menu.slots.size()) return null;
        if (!(menu.slots.get(index) instanceof LogisticsMenu.Ghost ghost)) return null;
        if (menu instanceof MachineMenu machine
                && machine.machineContainer() instanceof AutoCraftingTableBlockEntity table
                && ghost.container != table.template()) return null;
        return ghost;
    }

    private static void ghost(ServerPlayer player, Ghost message) {
        AbstractContainerMenu menu = player.containerMenu;
        Slot ghost = target(menu, message.slot());
        if (ghost == null) return;
        ItemStack stack = ghostStack(message.stack(), player.level().registryAccess());
        // Only regulator filters keep a count; every other ghost slot holds exactly one item.
        boolean counted = menu instanceof LogisticsMenu logistics
                && logistics.kind() == LogisticsKind.REGULATOR;
        ghost.set(stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(
                counted ? Math.clamp(stack.getCount(), 1, stack.getMaxStackSize()) : 1));
        ghost.setChanged();
    }

    /** Keeps the stack's components while they encode within {@link #GHOST_MAX_COMPONENT_BYTES};
     * over that, or when they cannot be encoded, gives the bare item with the same count.
     *
     * @param registries the registries used to encode the component patch */
    public static ItemStack ghostStack(ItemStack stack,
                                       RegistryAccess registries) {
        // With no components there is nothing to measure, so the stack is returned as is.
        if (stack.isEmpty() || stack.getComponentsPatch().isEmpty()) return stack;
        RegistryFriendlyByteBuf buf =
                new RegistryFriendlyByteBuf(
                        Unpooled.buffer(), registries);
        try {
            DataComponentPatch.STREAM_CODEC
                    .encode(buf, stack.getComponentsPatch());
            // The buffer starts empty, so writerIndex is the encoded size of the patch in bytes.
            if (buf.writerIndex() <= GHOST_MAX_COMPONENT_BYTES) return stack;
        } catch (RuntimeException ignored) {
            // a component could not be encoded: fall back to the bare item
        } finally {
            // The buffer is released on every path: kept, too large, or failed to encode.
            buf.release();
        }
        return new ItemStack(stack.getItem(), stack.getCount());
    }

    /** Largest encoded component patch a ghost stack may keep. */
    public static final int GHOST_MAX_COMPONENT_BYTES = 512;

    /** Item ids of the machines a player owns, sent to the client. */
    public record Owned(List<Identifier> items) {
        /**
         * Decoding a list of more than 4096 ids fails.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Owned> CODEC = StreamCodec.composite(
                Identifier.STREAM_CODEC.apply(
                        ByteBufCodecs.list(4096)),
                Owned::items, Owned::new);
    }

    public static final Message<Owned> OWNED =
            CHANNEL.toClient("index_owned_machines", Owned.CODEC);

    /**
     * The operator check is added before the rate limit.
     */
    public static final Message<Give> GIVE = CHANNEL.toServer("index_give", Give.CODEC, IndexNet::give)
            .validate(Validators.operator())
            .validate(Validators.rateLimit(20));

    public static final Message<Ghost> GHOST = CHANNEL.toServer("index_ghost", Ghost.CODEC, IndexNet::ghost)
            .validate(Validators.rateLimit(20))
            .validate(IndexNet::ghostProblem);

    private IndexNet() {}
}
