/*
 * Right-click handler that, on the server only, looks up the fluid deposit of the player's own
 * chunk and of every chunk within RADIUS chunks of it, keeps the highest-rate chunk for each
 * deposit kind, books those into the prospect log, and then reports to chat. The scan fills two
 * maps keyed by kind that must stay in step: best holds the chunk position and bestRate holds its
 * rate. On the client nothing is read, but the method still returns SUCCESS.
 */
package com.belvatix.item;

import com.belvatix.machine.FluidDeposits;
import com.belvatix.prospect.ProspectLog;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Deposit scanner: right-click and it reports the fluid deposit in the chunk you stand in, then,
 * scanning the chunks around you, where the richest deposit of each kind is and what it yields.
 */
public class OilScannerItem extends Item {

    /**
     * With 4, dx and dz each run from -4 to 4, so 81 chunks are queried on every use, the player's
     * own chunk included.
     */
    private static final int RADIUS = 4; // chunks either side — a 9×9 read

    public OilScannerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level instanceof ServerLevel server) {
            ChunkPos here = ChunkPos.containing(player.blockPosition());
            FluidDeposits.Deposit onSite = FluidDeposits.at(server, here);

            // Best deposit of each resource within range.
            Map<FluidDeposits.Kind, ChunkPos> best = new EnumMap<>(FluidDeposits.Kind.class);
            Map<FluidDeposits.Kind, Integer> bestRate = new EnumMap<>(FluidDeposits.Kind.class);
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                    ChunkPos pos = new ChunkPos(here.x() + dx, here.z() + dz);
                    FluidDeposits.Deposit deposit = FluidDeposits.at(server, pos);
                    // A kind is recorded only when its rate is strictly above the stored one,
                    // which defaults to 0. Deposits with a rate of 0 or less are therefore never
                    // picked. On a tie, the first chunk scanned wins (lowest dx, then lowest dz).
                    if (deposit != null && deposit.rate() > bestRate.getOrDefault(deposit.kind(), 0)) {
                        bestRate.put(deposit.kind(), deposit.rate());
                        best.put(deposit.kind(), pos);
                    }
                }
            }

            // Book every deposit the scan reports into the prospect log.
            if (player instanceof ServerPlayer found) {
                if (onSite != null) {
                    ProspectLog.recordFluid(found, server, here, onSite);
                }
                // FluidDeposits.at is called again for each best chunk, because the loop kept only
                // its position and rate.
                best.forEach((kind, pos) -> ProspectLog.recordFluid(found, server, pos,
                        FluidDeposits.at(server, pos)));
            }

            player.sendSystemMessage(onSite != null
                    ? Component.translatable("message.belvatix.deposit_here", name(onSite.kind()), onSite.rate())
                    .append(FluidDeposits.remainingNote(server, here))
                    : Component.translatable("message.belvatix.deposit_none_here"));
            best.forEach((kind, pos) -> {
                // The best chunk of a kind is the player's own chunk here, and the on-site line
                // has already reported it.
                if (pos.equals(here)) {
                    return; // already reported above
                }
                // The offsets are block distances from the player to the middle of the target
                // chunk. For example, chunk x 3 has middle block x 56, so a player at x 40 sees
                // 16.
                player.sendSystemMessage(Component.translatable("message.belvatix.deposit_best",
                        name(kind), bestRate.get(kind),
                        (pos.getMiddleBlockX() - player.getBlockX()),
                        (pos.getMiddleBlockZ() - player.getBlockZ())));
            });
        }
        return InteractionResult.SUCCESS;
    }

    private static net.minecraft.network.chat.Component name(FluidDeposits.Kind kind) {
        return Component.translatable("deposit.belvatix." + kind.id);
    }
}
