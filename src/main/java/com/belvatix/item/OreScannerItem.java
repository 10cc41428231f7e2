package com.belvatix.item;

import com.belvatix.energy.VoltageTier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.neoforge.common.Tags;

/** A {@link BatteryItem} that samples the ground around its holder for ores and reports to the
 *  chat: how many of each, how far away the nearest one is, and at what depth. No GUI needed. */
public class OreScannerItem extends BatteryItem {
    public static final int RADIUS = 24; // blocks, each way

    /**
     * Sampling every second column each way reads one column in four. With RADIUS 24 that is 25×25
     * = 625 columns.
     */
    private static final int STEP = 2;
    private static final int COOLDOWN = 40; // ticks

    public OreScannerItem(Properties properties) {
        super(properties, VoltageTier.LV, 100_000L);
    }

    /** How many blocks of one ore were sampled, and the nearest of them. */
    public record Find(Block ore, int count, BlockPos nearest) {
    }

    /** Samples every {@link #STEP}th column within {@link #RADIUS} of {@code centre}, reading
     *  straight out of the chunk sections. Reads only, so it never changes the world. */
    public static Map<Block, Find> scan(ServerLevel level, BlockPos centre) {
        Map<Block, Find> found = new LinkedHashMap<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Scan from the bottom of the world up to 64 above the player or sea level, whichever is higher.
        int top = Math.min(level.getMaxY(), Math.max(centre.getY(), level.getSeaLevel()) + 64);
        // Unloaded chunks are skipped. Per chunk, remember which sections can hold an ore at all.
        Map<Long, boolean[]> oreSections = new HashMap<>();
        for (int dx = -RADIUS; dx <= RADIUS; dx += STEP) {
            for (int dz = -RADIUS; dz <= RADIUS; dz += STEP) {
                int x = centre.getX() + dx;
                int z = centre.getZ() + dz;
                // getChunkNow returns null for a chunk that is not loaded, so the scan never loads
                // or generates chunks.
                LevelChunk chunk = level.getChunkSource().getChunkNow(x >> 4, z >> 4);
                if (chunk == null) {
                    continue;
                }
                LevelChunkSection[] sections = chunk.getSections();
                // Keyed by packed chunk position. With STEP 2, one chunk can hold up to 64 sampled
                // columns, so its palettes are checked once, not per column.
                boolean[] mayHave = oreSections.computeIfAbsent(chunk.getPos().pack(), packed -> {
                    boolean[] has = new boolean[sections.length];
                    for (int i = 0; i < sections.length; i++) {
                        // A false here means no ore state is in the section's palette, so no block
                        // there can match. A true only means one might.
                        has[i] = !sections[i].hasOnlyAir() && sections[i].maybeHas(OreScannerItem::isOre);
                    }
                    return has;
                });
                for (int y = level.getMinY(); y <= top; y++) {
                    int index = chunk.getSectionIndex(y);
                    if (index < 0 || index >= sections.length) {
                        continue;
                    }
                    // The bit trick also holds for negative y, since sections start on multiples
                    // of 16: -64 | 15 = -49, and ++ then gives -48.
                    if (!mayHave[index]) {
                        // No ore in this section's palette:
                        // skip straight to its top instead of checking 16 blocks one by one.
                        y |= 15; // the for-loop's ++ takes us past the section
                        continue;
                    }
                    // The & 15 masks give coordinates local to the section, including for negative
                    // world coordinates.
                    BlockState state = sections[index].getBlockState(x & 15, y & 15, z & 15);
                    if (isOre(state)) {
                        cursor.set(x, y, z);
                        Block block = state.getBlock();
                        Find old = found.get(block);
                        BlockPos here = cursor.immutable();
                        // Squared distance includes the Y difference. On a tie the earlier nearest
                        // is kept.
                        boolean nearer = old == null || here.distSqr(centre) < old.nearest().distSqr(centre);
                        // Find is immutable, so each hit replaces the entry. The LinkedHashMap
                        // keeps first-found order.
                        found.put(block, new Find(block, (old == null ? 0 : old.count()) + 1,
                                nearer ? here : old.nearest()));
                    }
                }
            }
        }
        return found;
    }

    // Anything in the common ores block tag counts as an ore.
    private static boolean isOre(BlockState state) {
        return state.is(Tags.Blocks.ORES);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The energy check runs on both sides, so the client also returns FAIL. Only the server
        // sends the message.
        if (energy(stack) < 1_000L) {
            if (!level.isClientSide()) {
                player.sendOverlayMessage(Component.translatable("message.belvatix.scanner_flat", 1_000));
            }
            return InteractionResult.FAIL;
        }
        if (level instanceof ServerLevel serverLevel) {
            // The charge and cooldown are applied before scanning, so a scan that finds nothing
            // still costs 1,000.
            setEnergy(stack, energy(stack) - 1_000L);
            player.getCooldowns().addCooldown(stack, COOLDOWN);
            BlockPos centre = player.blockPosition();
            Map<Block, Find> found = scan(serverLevel, centre);
            serverLevel.playSound(null, centre, SoundEvents.NOTE_BLOCK_BIT.value(), SoundSource.PLAYERS, 0.6F, 1.6F);
            if (found.isEmpty()) {
                player.sendSystemMessage(Component.translatable("message.belvatix.scanner_nothing", RADIUS));
                return InteractionResult.SUCCESS;
            }
            player.sendSystemMessage(Component.translatable("message.belvatix.scanner_header", RADIUS)
                    .withStyle(ChatFormatting.AQUA));
            // The ten ores with the most samples are shown. The sort is stable, so ties stay in
            // first-found order.
            found.values().stream()
                    .sorted(Comparator.comparingInt(Find::count).reversed())
                    .limit(10)
                    .forEach(find -> {
                        BlockPos pos = find.nearest();
                        // The count is multiplied by STEP², so 7 sampled blocks show as 28. X and
                        // Z are relative to the player, but Y is absolute.
                        player.sendSystemMessage(Component.translatable("message.belvatix.scanner_line",
                                find.ore().getName(),
                                find.count() * STEP * STEP, // sampled — scaled for display
                                pos.getX() - centre.getX(),
                                pos.getY(),
                                pos.getZ() - centre.getZ()));
                    });
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            java.util.function.Consumer<Component> lines, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        lines.accept(Component.translatable("tooltip.belvatix.ore_scanner")
                .withStyle(ChatFormatting.GRAY));
    }
}
