/*
 * Anchors orbit-station claims kept in the `OrbitStation` saved data, keyed by the owner string
 * from `WirelessGrid.ownerOf`. Both placement and use go through `anchor`, which returns null on
 * success or a message explaining the refusal. Using the block also sets the player's respawn
 * point on the block above it. Breaking the block clears the recorded core of whoever owned that
 * position.
 */
package com.belvatix.space;

import com.belvatix.lib.Operators;
import com.belvatix.wireless.WirelessGrid;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/**
 * A station's origin point. Placing it, or using it, anchors an
 * {@link OrbitStation} claim at the block's position for the player as owner.
 */
public class StationCoreBlock extends Block {

    public StationCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Anchors the placer's station here and reports the outcome. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
        super.setPlacedBy(level, pos, state, by, stack);
        if (!(level instanceof ServerLevel serverLevel) || !(by instanceof Player player)) return;
        // A null result is the success signal, so the anchored message is shown only when `anchor`
        // raised no objection.
        Component why = anchor(serverLevel, pos, WirelessGrid.ownerOf(player));
        player.sendOverlayMessage(why != null ? why : Component.translatable("message.belvatix.station_anchored"));
    }

    /**
     * Anchors the owner's station at {@code core} — {@code null} on success,
     * else why not. Fails outside orbit, on another owner's core, or when the
     * owner already has a station elsewhere.
     */
    public static @Nullable Component anchor(ServerLevel level, BlockPos core, String owner) {
        if (!OrbitStation.isOrbit(level)) {
            return Component.translatable("message.belvatix.station_not_in_orbit");
        }
        OrbitStation stations = OrbitStation.get(level.getServer());
        // A claim at this exact position decides the outcome on its own. The same owner succeeds
        // without the core being recorded again or the floor being relaid. Any other owner is
        // refused, including an ownerless "" claim faced by a named owner.
        if (stations.ownerAt(core).isPresent()) {
            return stations.ownerAt(core).get().equals(owner)
                ? null
                : Component.translatable("message.belvatix.station_not_yours");
        }
        Optional<BlockPos> existing = stations.ownCore(owner);
        // Refusal needs both a recorded core and `hasStation` confirming it. A recorded core that
        // fails `hasStation` falls through, and `setCore` then moves the claim here.
        if (existing.isPresent() && OrbitStation.hasStation(level.getServer(), owner)) {
            BlockPos at = existing.get();
            return Component.translatable(
                "message.belvatix.station_elsewhere",
                at.getX(),
                at.getY(),
                at.getZ()
            );
        }
        stations.setCore(owner, core);
        OrbitStation.layFloor(level, core, 4);
        return null;
    }

    /** Removing a core clears its owner's core position. */
    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        // Outside orbit nothing is recorded, so nothing is cleared. Otherwise whichever owner
        // holds this position, even "", has its core set to null.
        if (!OrbitStation.isOrbit(level)) return;
        OrbitStation stations = OrbitStation.get(level.getServer());
        stations.ownerAt(pos).ifPresent(it -> stations.setCore(it, null));
    }

    /**
     * Lets an operator claim an ownerless ({@code ""}) core for the given
     * owner. Returns whether the claim took.
     */
    public static boolean claimLegacy(OrbitStation stations, String owner, boolean operatorDeed, BlockPos core) {
        // Short-circuits, so `claim` is never called for a non-operator and the stations stay
        // unchanged.
        return operatorDeed && stations.claim(owner, core);
    }

    /** Sets the player's respawn point on the core, anchoring the station first if it isn't theirs yet. */
    @Override
    protected InteractionResult useWithoutItem(
        BlockState state,
        Level level,
        BlockPos pos,
        Player player,
        BlockHitResult hits
    ) {
        // On the client, or for a non-server player, it reports success without touching any
        // state.
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.SUCCESS;
        }
        String owner = WirelessGrid.ownerOf(player);
        OrbitStation stations = OrbitStation.get(serverLevel.getServer());
        // True only in an orbit level where the core's recorded owner is the empty string.
        boolean orbitless = OrbitStation.isOrbit(level)
            && stations.ownerAt(pos).map("":: equals).orElse(false);
        // If an operator's claim succeeds, control falls through to the ownership check below.
        // Otherwise the player only gets a respawn point here, and the core stays ownerless.
        if (orbitless && !claimLegacy(stations, owner, Operators.isOperator(serverPlayer), pos)) {
            serverPlayer.setRespawnPosition(
                new ServerPlayer.RespawnConfig(
                    LevelData.RespawnData.of(
                        level.dimension(),
                        pos.above(),
                        player.getYRot(),
                        0.0F
                    ),
                    true
                ),
                false
            );
            player.sendOverlayMessage(Component.translatable("message.belvatix.station_shared"));
            return InteractionResult.SUCCESS;
        }
        // Recomputed after a possible legacy claim, so it reflects that claim. Outside orbit it is
        // false, and `anchor` then refuses with the not-in-orbit message. The respawn point is
        // therefore set only in orbit.
        boolean ours = OrbitStation.isOrbit(level)
            && stations.ownerAt(pos).map(owner::equals).orElse(false);
        if (!ours) {
            // When anchoring fails, the player sees the reason and the respawn point is left
            // unchanged.
            Component why = anchor(serverLevel, pos, owner);
            if (why != null) {
                player.sendOverlayMessage(why);
                return InteractionResult.SUCCESS;
            }
        }
        serverPlayer.setRespawnPosition(
            new ServerPlayer.RespawnConfig(
                LevelData.RespawnData.of(level.dimension(), pos.above(), player.getYRot(), 0.0F),
                true
            ),
            false
        );
        player.sendOverlayMessage(Component.translatable(
            "message.belvatix.station_respawn",
            50,
            1
        ));
        return InteractionResult.SUCCESS;
    }
}
