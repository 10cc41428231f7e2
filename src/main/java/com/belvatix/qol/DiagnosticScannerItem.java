/*
 * Charges EU_PER_REPORT from the item's own battery each time it is used on a block and records a
 * per-player watch of that block in a static map. A server tick handler then samples the block's
 * stored energy once per tick. After WATCH_TICKS samples it removes the watch and sends the report
 * to the player. The report starts from the portable scanner's readout and appends energy deltas,
 * machine progress, covers, multiblock status and the block entity's saved data. Whether it goes
 * to chat or to the readout screen is fixed when the watch starts, from a component on the stack
 * that sneak-use in the air flips.
 */
package com.belvatix.qol;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.TieredMachineBlockEntity;
import com.belvatix.cover.Cover;
import com.belvatix.energy.VoltageTier;
import com.belvatix.item.BatteryItem;
import com.belvatix.item.PortableScannerItem;
import com.belvatix.item.ScanReadoutPayload;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * An MV scanner that watches a block for {@link #WATCH_TICKS} ticks before reporting: the portable
 * scanner's lines, then the stored EU tick by tick, the recipe progress, the multiblock status,
 * the covers and the block's saved data. It only reads. Sneak-use in the air switches between the
 * readout screen and chat.
 */
public class DiagnosticScannerItem extends BatteryItem {
    /**
     * Also the number of energy samples: a watch reports on the tick its sample list reaches this
     * size.
     */
    public static final int WATCH_TICKS = 20;
    /**
     * Taken up front in useOn, before anything is watched, so a block that turns out to be empty
     * still costs a charge.
     */
    public static final long EU_PER_REPORT = 1000L;
    /** Saved values longer than this are cut short in the summary. */
    private static final int VALUE_CHARS = 60;

    /** One watch in progress, per player. */
    private static final class Watch {
        /**
         * The level is kept with the watch, so sampling stays in the world where the scan started
         * wherever the player goes.
         */
        final ServerLevel level;
        final BlockPos pos;
        /**
         * Copied from the stack when the scan starts, so toggling the mode mid-watch does not
         * change where this report goes.
         */
        final boolean chat;
        /**
         * One sample per tick; -1 marks a tick on which the block entity at pos was not a tiered
         * machine.
         */
        final List<Integer> energy = new ArrayList<>();

        Watch(ServerLevel level, BlockPos pos, boolean chat) {
            this.level = level;
            this.pos = pos;
            this.chat = chat;
        }
    }

    /**
     * Keyed by player UUID, so each player has at most one watch; it is static, shared by every
     * stack of this item across all levels, and lives only in memory.
     */
    private static final Map<UUID, Watch> WATCHES = new HashMap<>();

    public DiagnosticScannerItem(Properties properties) {
        super(properties, VoltageTier.MV, 400_000L);
    }

    /** Drops one player's watch, or every watch for null. */
    public static void forget(@Nullable UUID player) {
        // A null argument is the "drop everything" case; otherwise only that player's entry goes.
        if (player == null) WATCHES.clear();
        else WATCHES.remove(player);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client and player-less uses stop here with SUCCESS, so energy is charged and watches
        // are created only on the server.
        if (!(context.getLevel() instanceof ServerLevel level) || context.getPlayer() == null) {
            return InteractionResult.SUCCESS;
        }
        Player player = context.getPlayer();
        ItemStack stack = context.getItemInHand();
        // Checking before subtracting keeps the stored energy from going below zero; with 999 EU
        // left the player only gets the flat message and no watch starts.
        if (energy(stack) < EU_PER_REPORT) {
            player.sendOverlayMessage(Component.translatable("message.belvatix.scanner_flat", EU_PER_REPORT));
            return InteractionResult.SUCCESS;
        }
        setEnergy(stack, energy(stack) - EU_PER_REPORT);
        // A missing component reads as false, so a fresh scanner reports to the readout screen.
        boolean chat = Boolean.TRUE.equals(stack.getOrDefault(PowerRegistry.SCANNER_CHAT.get(), false));
        // A new scan replaces the player's watch in progress.
        WATCHES.put(player.getUUID(), new Watch(level, context.getClickedPos(), chat));
        player.sendOverlayMessage(Component.translatable("message.belvatix.diagnostic_watching", WATCH_TICKS));
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Without sneaking the use is passed on untouched.
        if (!player.isSecondaryUseActive()) return InteractionResult.PASS;
        // Only the server flips the component; both sides return SUCCESS so they agree the use was
        // handled.
        if (!level.isClientSide()) {
            ItemStack stack = player.getItemInHand(hand);
            boolean chat = !Boolean.TRUE.equals(stack.getOrDefault(PowerRegistry.SCANNER_CHAT.get(), false));
            stack.set(PowerRegistry.SCANNER_CHAT.get(), chat);
            player.sendOverlayMessage(Component.translatable(chat
                    ? "message.belvatix.scanner_chat" : "message.belvatix.scanner_screen"));
        }
        return InteractionResult.SUCCESS;
    }

    /** Game bus: samples every watched block once a tick, and reports the finished watches. */
    public static void onServerTick(ServerTickEvent.Post event) {
        // An explicit iterator lets finished and orphaned watches be removed during the walk
        // without breaking it.
        for (Iterator<Map.Entry<UUID, Watch>> it = WATCHES.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, Watch> entry = it.next();
            Watch watch = entry.getValue();
            // The player is looked up each tick; one who has left the server loses the watch
            // without a report.
            ServerPlayer player = event.getServer().getPlayerList().getPlayer(entry.getKey());
            if (player == null) {
                it.remove();
                continue;
            }
            // The block entity is fetched fresh every tick, so a machine broken or replaced
            // mid-watch shows up as -1 samples, and the report describes whatever entity is there
            // on the final tick.
            BlockEntity be = watch.level.getBlockEntity(watch.pos);
            watch.energy.add(be instanceof TieredMachineBlockEntity machine ? machine.energy() : -1);
            if (watch.energy.size() < WATCH_TICKS) continue;
            it.remove();
            // The report is built from the last tick's block entity, not the one present when the
            // scan began.
            List<Component> lines = report(watch, be);
            if (watch.chat) lines.forEach(player::sendSystemMessage);
            else PacketDistributor.sendToPlayer(player, new ScanReadoutPayload(lines));
        }
    }

    /**
     * Assembles the report lines; each section appears only when the final block entity has that
     * capability.
     */
    private static List<Component> report(Watch watch, @Nullable BlockEntity be) {
        // Lines are appended straight onto this list, so readout is relied on to return a
        // modifiable list.
        List<Component> lines = PortableScannerItem.readout(watch.level, watch.pos);
        // With no block entity at the end, only the portable readout is sent, and any energy
        // samples taken are dropped.
        if (be == null) return lines;
        if (be instanceof TieredMachineBlockEntity) {
            lines.add(Component.translatable("message.belvatix.diagnostic_energy").withStyle(ChatFormatting.AQUA));
            // Starting from the first sample makes the first delta always "+0"; samples 500, 480,
            // 480 print "+0", "-20", "+0".
            int last = watch.energy.getFirst();
            for (int tick = 0; tick < watch.energy.size(); tick++) {
                int now = watch.energy.get(tick);
                // Ticks are numbered from 1; zero and positive deltas get an explicit "+",
                // negatives already carry their minus.
                lines.add(Component.translatable("message.belvatix.diagnostic_tick", tick + 1, now,
                        (now - last >= 0 ? "+" : "") + (now - last)));
                last = now;
            }
        }
        if (be instanceof MachineBlockEntity machine) {
            // A negative fill means no recipe is running; paused is checked first, so a paused
            // machine never shows a percentage, and a fill of 0.456 shows as 46.
            float progress = machine.progressFill();
            lines.add(machine.paused() ? Component.translatable("message.belvatix.diagnostic_paused")
                    : progress < 0 ? Component.translatable("message.belvatix.diagnostic_idle")
                    : Component.translatable("message.belvatix.diagnostic_progress", Math.round(progress * 100)));
            // All six faces are checked; faces without a cover add no line.
            for (Direction face : Direction.values()) {
                Cover cover = machine.cover(face);
                if (cover != null) lines.add(Component.translatable("message.belvatix.diagnostic_cover",
                        face.getName(), cover.type.name()));
            }
        }
        // Only controllers with a non-null status add a line, which is used as it is.
        if (be instanceof MultiblockControllerEntity controller && controller.status() != null) {
            lines.add(controller.status());
        }
        // The saved data, key by key, each value cut short.
        lines.add(Component.translatable("message.belvatix.diagnostic_data").withStyle(ChatFormatting.AQUA));
        // Only the block entity's own saved data is listed, in the compound's key order.
        CompoundTag data = be.saveCustomOnly(watch.level.registryAccess());
        for (String key : data.keySet()) {
            String value = String.valueOf(data.get(key));
            // A value over VALUE_CHARS keeps its first 60 characters plus an ellipsis, so a
            // 100-character value shows 60 characters and "…".
            if (value.length() > VALUE_CHARS) value = value.substring(0, VALUE_CHARS) + "\u2026";
            lines.add(Component.literal(key + ": " + value).withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }
}
