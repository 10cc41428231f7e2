package com.belvatix.workshop;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The gold pan: wash a bed block and keep what it gives up.
 *
 * <ul>
 *   <li>used on a bed block, pan it; a bed without a worked-out form must touch
 *       water, otherwise {@code pan_needs_water} is shown;</li>
 *   <li>used while standing in water, wash the bed item held in the other hand.</li>
 * </ul>
 */
public class PanItem extends Item {

    /**
     * Ticks the pan is unusable after a wash.
     */
    public static final int COOLDOWN = 20;

    /** Chance per wash that a bed without a worked-out form is used up. */
    public static final float USE_UP_CHANCE = 0.34F;
    /** Chance per wash that a bed turns into its worked-out block. */
    public static final float WORK_OUT_CHANCE = 0.25F;

    public PanItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        PanLoot.Bed bed = PanLoot.bed(state.getBlock());
        Player player = context.getPlayer();

        // PASS leaves non-bed blocks and player-less uses to other handling.
        if (bed == null || player == null) return InteractionResult.PASS;

        // A bed with a worked-out form can be panned dry.
        if (PanLoot.workedOut(bed) == null && !wet(level, pos)) {
            // Only the server sends the message; both sides return FAIL.
            if (!level.isClientSide()) {
                player.sendOverlayMessage(
                        Component.translatable("message.belvatix.pan_needs_water"));
            }
            return InteractionResult.FAIL;
        }

        // Loot, rolls and block changes happen only on the server; the client returns SUCCESS.
        if (level instanceof ServerLevel server) {
            give(server, player, PanLoot.wash(bed, server.getBiome(pos), server.getRandom()));
            // One roll decides both outcomes. Example: a roll of 0.3 leaves a bed with a
            // worked-out form as it was, but uses up one without.
            float roll = server.getRandom().nextFloat();
            // A bed with a worked-out form may turn into it; one without may be
            // used up entirely.
            Block left = PanLoot.workedOut(bed);
            if (left != null && roll < WORK_OUT_CHANCE) {
                server.setBlockAndUpdate(pos, left.defaultBlockState());
            } else if (left == null && roll < USE_UP_CHANCE) {
                server.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            }
            // The state captured before any change is passed, so particles show the washed block
            // even after it became air.
            effects(server, pos, state, player);
            spend(context.getItemInHand(), player, context.getHand());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Wash the bed held in the other hand, while standing in water.
        InteractionHand other = hand == InteractionHand.MAIN_HAND
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack load = player.getItemInHand(other);
        PanLoot.Bed bed = PanLoot.bed(load);
        // PASS when the other hand holds no bed or the player is not in water.
        if (bed == null || !player.isInWater()) return InteractionResult.PASS;

        if (level instanceof ServerLevel server) {
            // The player's own position supplies the biome for the loot and the spot for the
            // effects.
            BlockPos pos = player.blockPosition();
            give(server, player, PanLoot.wash(bed, server.getBiome(pos), server.getRandom()));
            // Read before consume, since using the last item can empty the stack.
            BlockState washed = ((BlockItem) load.getItem())
                    .getBlock().defaultBlockState();
            // One item of the load is used per wash.
            load.consume(1, player);
            effects(server, pos, washed, player);
            spend(player.getItemInHand(hand), player, hand);
        }
        return InteractionResult.SUCCESS;
    }

    public static boolean wet(Level level, BlockPos pos) {
        // Water at the sides or above counts; water below does not.
        for (Direction side : Direction.values()) {
            // Water directly below does not count.
            if (side == Direction.DOWN) continue;
            if (level.getFluidState(pos.relative(side)).is(FluidTags.WATER)) return true;
        }
        return false;
    }

    private static void give(ServerLevel level, Player player, List<ItemStack> finds) {
        for (ItemStack find : finds) {
            // Finds that do not fit in the inventory drop at the player.
            if (!player.getInventory().add(find)) player.spawnAtLocation(level, find);
        }
    }

    private static void effects(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        level.playSound(null, pos, SoundEvents.BRUSH_GRAVEL, SoundSource.PLAYERS,
                0.8F, 0.9F + level.getRandom().nextFloat() * 0.2F);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 8, 0.25, 0.1, 0.25, 0.05);
        level.sendParticles(ParticleTypes.SPLASH,
                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 6, 0.3, 0.1, 0.3, 0.1);
    }

    private static void spend(ItemStack pan, Player player, InteractionHand hand) {
        // The slot is taken from the hand used, so a breaking pan is removed from the right hand.
        player.getCooldowns().addCooldown(pan, COOLDOWN);
        // One wash costs one point of durability.
        pan.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> lines,
            TooltipFlag flag) {
        lines.accept(Component.translatable("tooltip.belvatix.pan")
                .withStyle(ChatFormatting.GRAY));
    }
}
