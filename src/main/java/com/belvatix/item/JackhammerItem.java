package com.belvatix.item;

import com.belvatix.energy.VoltageTier;
import com.belvatix.qol.AreaMining;
import com.belvatix.tool.SeamBreaker;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The powered pickaxe. Besides the block it breaks, the light version also
 * breaks the block directly below; the heavy (HV) version breaks the two
 * blocks to either side, across the look direction (east and west when
 * looking up or down). Sneaking mines a single block. A thread guard keeps
 * the extra breaks from triggering further strikes.
 */
public class JackhammerItem extends ElectricToolItem {
    public static final int LV_EU_PER_BLOCK = 50;
    public static final int HV_EU_PER_BLOCK = 200;

    /**
     * Per thread, so a break started by this tool cannot start another strip from the nested
     * mineBlock call.
     */
    private static final ThreadLocal<Boolean> BREAKING = ThreadLocal.withInitial(() -> false);

    public final boolean heavy;

    public JackhammerItem(Properties properties, boolean heavy) {
        // Capacity and per-block cost follow the tier: HV holds 1,600,000 at 200 per block, LV
        // 100,000 at 50.
        super(properties, heavy ? VoltageTier.HV : VoltageTier.LV,
                heavy ? 1_600_000 : 100_000, heavy ? HV_EU_PER_BLOCK : LV_EU_PER_BLOCK);
        this.heavy = heavy;
    }

    /** The neighbouring cells this tool strikes, given the struck block and the
     *  look direction: the heavy one picks across the face; the light one digs
     *  straight down. */
    public List<BlockPos> strip(BlockPos struck, Direction look) {
        if (!heavy) return List.of(struck.below());
        // A horizontal look turns clockwise: looking north strikes east and west, looking east
        // strikes south and north.
        Direction across = look.getAxis().isVertical() ? Direction.EAST : look.getClockWise();
        return List.of(struck.relative(across), struck.relative(across.getOpposite()));
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("tooltip.belvatix.jackhammer").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, display, tooltip, flag);
    }

    @Override
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        boolean struck = super.mineBlock(stack, level, state, pos, miner);
        if (!(level instanceof ServerLevel server) || !(miner instanceof Player player)) return struck;
        // These checks stop a strip inside another area break: sneaking, our own nested breaks, a
        // seam sweep, or a stack that suppresses it.
        if (player.isShiftKeyDown() || BREAKING.get() || SeamBreaker.sweeping()
                || com.belvatix.qol.AreaMining.suppressesStrip(stack)) return struck;
        BREAKING.set(true);
        try {
            Direction look = Direction.getApproximateNearest(player.getLookAngle());
            for (BlockPos face : strip(pos, look)) {
                BlockState fState = server.getBlockState(face);
                // Negative destroy speed means unbreakable.
                if (fState.isAir() || fState.getDestroySpeed(server, face) < 0) continue;
                // Each cell must be something this tool harvests, so no block is broken without drops.
                if (!isCorrectToolForDrops(stack, fState)) continue;
                // An uncharged tool skips the cell instead of stopping, so later cells are checked
                // too.
                if (!charged(stack)) continue;
                if (player instanceof ServerPlayer serverPlayer) {
                    // The full player break path wears the tool through a nested mineBlock;
                    // BREAKING stops that call from striking again.
                    serverPlayer.gameMode.destroyBlock(face);
                } else {
                    server.destroyBlock(face, true, player);
                    // Outside the player break path, wear is charged here, once per extra block.
                    super.mineBlock(stack, server, fState, face, miner); // wear per block
                }
            }
        } finally {
            // Reset in finally so an exception cannot leave this thread with strips turned off.
            BREAKING.set(false);
        }
        return struck;
    }
}
