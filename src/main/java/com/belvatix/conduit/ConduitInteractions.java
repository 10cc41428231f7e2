package com.belvatix.conduit;

import com.belvatix.block.ConduitBundleBlock;
import com.belvatix.block.ItemPipeBlock;
import com.belvatix.block.ItemPipeModes;
import com.belvatix.blockentity.ConduitBundleBlockEntity;
import com.belvatix.cover.Facades;
import com.belvatix.drone.RemoteAccess;
import com.belvatix.energy.EnergyNet;
import com.belvatix.machine.MachineSettings;
import com.belvatix.registry.ModItems;
import com.belvatix.tool.FittersTouch;
import com.belvatix.tool.ToolTags;
import com.belvatix.tool.ToolWear;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.TriState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jspecify.annotations.Nullable;

/**
 * Tool and item interactions with conduit. A wire cutter works on cables, a wrench on pipes: used
 * on a face they cut or cycle that face, sneaking they open the removal menu. A screwdriver
 * toggles an item pipe's insert order, and a conduit item in hand adds that conduit.
 */
public final class ConduitInteractions {

    /** Squared reach for removing conduit from the menu. */
    private static final double REACH_SQ = 64.0;

    public static boolean isCutter(ItemStack stack) {
        return stack.is(ModItems.WIRE_CUTTER.get());
    }

    public static boolean isWrench(ItemStack stack) {
        return stack.is(ToolTags.WRENCHES);
    }

    /** The conduits at {@code pos} matching the tool, in block order. */
    public static List<Block> removable(Level level, BlockPos pos, boolean cables) {
        // Cutters handle cables and wrenches handle pipes. The flag picks which kind of conduit is
        // listed.
        return Conduits.at(level, pos).stream().filter(cables ? Conduits::isCable : Conduits::isPipe).toList();
    }

    /**
     * Use an item on a block, as far as conduit cares — see the aimed overload.
     *
     * @return a result when conduit wanted the interaction, {@code null} to leave the block alone.
     */
    public static @Nullable InteractionResult use(ItemStack stack, Level level, BlockPos pos, Player player) {
        return use(stack, level, pos, player, null);
    }

    /**
     * Use an item on a block, as far as conduit cares.
     *
     * @param hit the hit point, or {@code null} for the whole-block actions only.
     * @return a result when conduit wanted the interaction, {@code null} to leave the block alone.
     */
    public static @Nullable InteractionResult use(ItemStack stack, Level level, BlockPos pos, Player player, @Nullable Vec3 hit) {
        // Without edit rights, null hands the click back to ordinary handling.
        if (!MachineSettings.mayEdit(player, level, pos)) return null;
        // Facades first: they take precedence over every tool.
        InteractionResult facade = Facades.useOnConduit(stack, level, pos, player);
        if (facade != null) return facade;
        // Then covers on the face under the hit point.
        Aim aim = hit == null ? null : aim(level, pos, hit);
        // aim targets only pipes, so the cover and wrench steps below never act on a cable. The
        // cutter needs its own aim for cables.
        if (aim != null) {
            InteractionResult cover = PipeCovers.use(stack, level, pos, player, aim.pipe(), aim.face());
            if (cover != null) return cover;
        }
        // A wrench without sneaking cycles the targeted pipe face.
        if (aim != null && isWrench(stack) && !player.isSecondaryUseActive())
            return wrenchFace(stack, level, pos, player, aim);
        // The wire cutter without sneaking cuts (or joins) the targeted cable face.
        Aim cable = hit != null && isCutter(stack) && !player.isSecondaryUseActive()
                ? aim(level, pos, hit, true) : null;
        if (cable != null) return cutFace(stack, level, pos, player, cable);
        // Screwdrivers: flip the item pipe's insert order.
        if (stack.is(ToolTags.SCREWDRIVERS) && !player.isSecondaryUseActive()
                && Conduits.inGroup(level, pos, ItemPipeBlock.class) != null) {
            // The client just returns SUCCESS; the toggle, the message and the tool wear happen
            // only on the server.
            if (level instanceof ServerLevel server) {
                boolean roundRobin = ItemPipeModes.toggle(server, pos);
                player.sendOverlayMessage(Component.translatable(
                        roundRobin ? "message.belvatix.pipe_round_robin" : "message.belvatix.pipe_nearest_first"));
                // Compares stack identity. Any stack that is not the main-hand stack is treated as
                // the off hand.
                InteractionHand hand = player.getItemInHand(InteractionHand.MAIN_HAND) == stack
                        ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
                ToolWear.use(stack, player, hand == InteractionHand.MAIN_HAND
                        ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
            }
            return InteractionResult.SUCCESS;
        }
        // The server returns SUCCESS without acting here; removal comes later through
        // removeWithTool.
        if (player.isSecondaryUseActive() && (isCutter(stack) || isWrench(stack))) {
            boolean cables = isCutter(stack);
            // Opening the menu is client business; the server acts on what the menu sends back.
            if (level.isClientSide()) {
                if (removable(level, pos, cables).isEmpty())
                    player.sendOverlayMessage(Component.translatable(
                            cables ? "message.belvatix.no_cables_here" : "message.belvatix.no_pipes_here"));
                else openRemovalMenu.accept(pos, cables);
            }
            return InteractionResult.SUCCESS;
        }
        // Adding: a plain right-click with a conduit item in hand.
        if (stack.getItem() instanceof BlockItem item && Conduits.isConduit(item.getBlock())) {
            // A null reason means the conduit can be added here.
            String reason = Conduits.cannotAdd(level, pos, item.getBlock());
            // Same kind already here: leave the click to the ordinary placement.
            if ("message.belvatix.conduit_same_kind".equals(reason)) return null;
            // Only the server changes the block; the client just returns SUCCESS.
            if (!level.isClientSide()) {
                if (reason != null) player.sendOverlayMessage(Component.translatable(reason));
                else {
                    Conduits.add(level, pos, item.getBlock());
                    // placedFrom is given the stack before consume takes one from it.
                    Conduits.placedFrom(level, pos, item.getBlock(), stack);
                    stack.consume(1, player);
                    SoundType sound = item.getBlock().defaultBlockState().getSoundType();
                    // A null player sends the sound to everyone nearby, the placer included.
                    level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS,
                            sound.getVolume(), sound.getPitch());
                }
            }
            return InteractionResult.SUCCESS;
        }
        return null;
    }

    /** A targeted conduit block and the face under the hit point. */
    private record Aim(Block pipe, Direction face) {}

    /** The targeted pipe and face. */
    private static @Nullable Aim aim(Level level, BlockPos pos, Vec3 hit) {
        return aim(level, pos, hit, false);
    }

    /** {@code cables}: target a cable instead of a pipe. */
    private static @Nullable Aim aim(Level level, BlockPos pos, Vec3 hit, boolean cables) {
        Block pipe;
        Vec3 centre;
        if (level.getBlockEntity(pos) instanceof ConduitBundleBlockEntity bundle) {
            pipe = ConduitBundleBlock.targeted(bundle, pos, hit);
            // No conduit under the hit point: nothing to target.
            if (pipe == null) return null;
            // The point is in sixteenths of a block, so {8, 8, 8} is the block centre. The index
            // follows the bundle's conduit order.
            int[] point = Conduits.point(bundle.conduits().indexOf(pipe));
            centre = new Vec3(pos.getX() + point[0] / 16.0, pos.getY() + point[1] / 16.0, pos.getZ() + point[2] / 16.0);
        } else {
            pipe = level.getBlockState(pos).getBlock();
            centre = Vec3.atCenterOf(pos);
        }
        if (cables ? !Conduits.isCable(pipe) : !Conduits.isPipe(pipe)) return null;
        Vec3 offset = hit.subtract(centre);
        // The face is the axis nearest to the hit point's offset from the conduit centre. For
        // example (0.4, 0.1, 0) → east.
        return new Aim(pipe, Direction.getApproximateNearest(offset.x, offset.y, offset.z));
    }

    /** Close, or re-open, the targeted cable face. */
    private static InteractionResult cutFace(ItemStack stack, Level level, BlockPos pos, Player player, Aim aim) {
        if (level instanceof ServerLevel server) {
            // Toggles: a closed face opens, and any other face closes.
            boolean cut = !PipeSides.closed(server, pos, aim.pipe(), aim.face());
            PipeSides.set(server, pos, aim.pipe(), aim.face(),
                    cut ? PipeSides.Mode.CLOSED : PipeSides.Mode.OPEN);
            // The cable's connections changed, so the energy network is rescanned.
            EnergyNet.rescan(server, pos);
            player.sendOverlayMessage(Component.translatable(
                    cut ? "message.belvatix.cable_face_cut" : "message.belvatix.cable_face_joined",
                    Component.translatable("gui.belvatix.face_" + aim.face().getSerializedName())));
            InteractionHand hand = player.getItemInHand(InteractionHand.MAIN_HAND) == stack
                    ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ToolWear.use(stack, player, hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return InteractionResult.SUCCESS;
    }

    /** Cycle the targeted pipe face to its next mode. */
    private static InteractionResult wrenchFace(ItemStack stack, Level level, BlockPos pos, Player player, Aim aim) {
        Block pipe = aim.pipe();
        Direction face = aim.face();
        if (level instanceof ServerLevel server) {
            PipeSides.Mode mode = PipeSides.cycle(server, pos, pipe, face);
            player.sendOverlayMessage(Component.translatable("message.belvatix.pipe_side",
                    Component.translatable("gui.belvatix.face_" + face.getSerializedName()),
                    Component.translatable(mode.translationKey())));
            InteractionHand hand = player.getItemInHand(InteractionHand.MAIN_HAND) == stack
                    ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            ToolWear.use(stack, player, hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Strip the conduit a client picked in the removal menu. The server rechecks every claim:
     * range, edit rights, the break event, the tool in hand, and the conduit still being there.
     */
    public static boolean removeWithTool(Player player, BlockPos pos, Block conduit, boolean cables) {
        Level level = player.level();
        // REACH_SQ 64 allows 8 blocks. The cheap range check runs before the break event is
        // posted.
        if (!level.isLoaded(pos) || player.distanceToSqr(Vec3.atCenterOf(pos)) > REACH_SQ) return false;
        if (player.isSpectator() || !MachineSettings.mayEdit(player, level, pos)) return false;
        // Every strip is posted as a block break, so protection handlers can cancel it; the probe costs no wear.
        if (!FittersTouch.mayBreak(level, pos, level.getBlockState(pos), player)) return false;
        // These checks run after the break event, so a cancelled break rejects the request even if
        // the conduit is valid.
        if (cables ? !Conduits.isCable(conduit) : !Conduits.isPipe(conduit)) return false;
        if (!Conduits.at(level, pos).contains(conduit)) return false;
        // Find the hand holding the matching tool.
        InteractionHand hand = null;
        // There is no break: if both hands hold a matching tool, the later hand in values(), the
        // off hand, is used.
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack held = player.getItemInHand(h);
            if (cables ? isCutter(held) : isWrench(held)) hand = h;
        }
        if (hand == null) return false;
        // The item is taken before removal, while the conduit is still there to describe.
        ItemStack item = Conduits.item(level, pos, conduit);
        Conduits.remove(level, pos, conduit);
        // Whatever does not fit in the inventory is dropped at the block.
        if (!player.getInventory().add(item)) Block.popResource(level, pos, item);
        ToolWear.use(player.getItemInHand(hand), player,
                hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        return true;
    }

    /**
     * Opens the removal menu on the client; a no-op until the client sets it, so this class never
     * touches a screen directly.
     */
    public static BiConsumer<BlockPos, Boolean> openRemovalMenu = (pos, cables) -> {};

    /**
     * Sneaking with a cutter or a wrench on conduit space: force the block's use so the conduit
     * handling gets the click.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Probe interactions are left alone.
        if (RemoteAccess.isProbe()) return;
        if (!event.getEntity().isSecondaryUseActive()) return;
        ItemStack stack = event.getItemStack();
        if (!isCutter(stack) && !isWrench(stack)) return;
        boolean bare = Conduits.isConduitSpace(event.getLevel(), event.getPos());
        // Sneaking with an item in hand normally skips the block's use. Forcing it lets use() see
        // a sneaking cutter or wrench on bare conduit.
        if (bare) event.setUseBlock(TriState.TRUE);
    }

    private ConduitInteractions() {}
}
