package com.belvatix.toolkit;

import com.belvatix.energy.VoltageTier;
import com.belvatix.item.BatteryItem;
import com.belvatix.toolkit.ToolkitBalance.Beam;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

import org.jspecify.annotations.Nullable;

/**
 * The Beam Cutter: a battery-powered cutter that fires along the player's aim and breaks every block in its
 * path, up to the beam mode's range and block count. Sneak-use cycles the mode. The beam stops at the first
 * block that is unbreakable, too hard, or not the player's to change.
 */
public class BeamCutterItem extends BatteryItem {
    public static final long CAPACITY = 25_600_000L;
    /**
     * One cached lookup is shared by all cutters. It remembers the last smelting recipe that
     * matched, so repeated drops of the same item skip the full recipe search.
     */
    private static final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> SMELTING =
            RecipeManager.createCheck(RecipeType.SMELTING);

    public BeamCutterItem(Item.Properties properties) {
        super(properties, VoltageTier.IV, CAPACITY);
    }

    /** The cutter's tool component: it mines and drops pickaxe, axe, shovel and hoe blocks. */
    public static Item.Properties properties(Item.Properties properties) {
        HolderGetter<Block> blocks = BuiltInRegistries.acquireBootstrapRegistrationLookup(BuiltInRegistries.BLOCK);
        // Every rule and the default use speed 1.0. Zero damage per block means mining never costs
        // durability. The final false means the cutter can't break blocks by left click in
        // creative.
        return properties.component(DataComponents.TOOL, new Tool(List.of(
                        Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_PICKAXE), 1.0F),
                        Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_AXE), 1.0F),
                        Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_SHOVEL), 1.0F),
                        Tool.Rule.minesAndDrops(blocks.getOrThrow(BlockTags.MINEABLE_WITH_HOE), 1.0F)),
                1.0F, 0, false));
    }

    public static ToolkitBalance.Beam mode(ItemStack stack) {
        ToolkitBalance.Beam[] modes = ToolkitBalance.Beam.values();
        // floorMod maps any stored number onto a mode, so a negative or stale value never throws.
        // With four modes, -1 gives the last mode and 5 gives the second.
        return modes[Math.floorMod(stack.getOrDefault(ToolkitItems.BEAM_MODE.get(), 0), modes.length)];
    }

    public static void setMode(ItemStack stack, ToolkitBalance.Beam mode) {
        // The mode is stored by ordinal, so reordering the Beam constants changes what existing
        // stacks are set to.
        stack.set(ToolkitItems.BEAM_MODE.get(), mode.ordinal());
    }

    /** The stack whose beam is being fired right now — read by {@link #onDrops} to smelt the drops. */
    private static @Nullable ItemStack firing;

    /**
     * True only during fire() on the server. firing is cleared in a finally block.
     */
    public static boolean firing() {
        return firing != null;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isSecondaryUseActive()) {
            // Wraps from the last mode back to the first. The client returns SUCCESS too, but only
            // the server stores the new mode.
            Beam next = Beam.values()[(mode(stack).ordinal() + 1) % Beam.values().length];
            if (!level.isClientSide()) {
                setMode(stack, next);
                player.sendOverlayMessage(Component.translatable("message.belvatix.beam_mode",
                        Component.translatable(next.langKey())));
            }
            return InteractionResult.SUCCESS;
        }
        // Fires only from the main hand, and only with charge for at least one block.
        if (hand != InteractionHand.MAIN_HAND || energy(stack) < mode(stack).euPerBlock) return InteractionResult.FAIL;
        if (level instanceof ServerLevel server) {
            fire(server, player, stack);
            // The cooldown applies even when nothing was broken.
            player.getCooldowns().addCooldown(stack, mode(stack).cooldown);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * The shot's direction: where the player looks, except in LEVEL mode, where the look is flattened to
     * horizontal (falling back to the player's yaw when looking straight up or down).
     */
    public static Vec3 aim(Player player, Beam mode) {
        Vec3 look = player.getLookAngle();
        if (mode != Beam.LEVEL) return look;
        Vec3 flat = new Vec3(look.x, 0.0, look.z);
        // A squared length under 1e-4 means the flat length is under 0.01, i.e. looking nearly
        // straight up or down. Yaw alone then sets a horizontal direction.
        return flat.lengthSqr() < 1.0e-4 ? Vec3.directionFromRotation(0.0F, player.getYRot()) : flat.normalize();
    }

    /** While a SMELT beam is firing, the broken blocks' drops come out smelted. */
    public static void onDrops(BlockDropsEvent event) {
        // Drops from every block break reach here. Only breaks made during a SMELT beam are
        // changed.
        if (firing == null || mode(firing) != Beam.SMELT) return;
        for (ItemEntity drop : event.getDrops()) {
            ItemStack stack = drop.getItem();
            // The recipe is matched on a single item and the result is scaled by the drop's count,
            // capped at one stack. For example, 3 raw iron become 3 ingots, and 40 items smelting
            // to 2 each become 64, not 80.
            SingleRecipeInput input = new SingleRecipeInput(stack.copyWithCount(1));
            SMELTING.getRecipeFor(input, event.getLevel()).ifPresent(recipe -> {
                ItemStack out = recipe.value().assemble(input);
                if (!out.isEmpty()) {
                    drop.setItem(out.copyWithCount(Math.min(out.getMaxStackSize(), out.getCount() * stack.getCount())));
                }
            });
        }
    }

    /** The blocks a beam would reach, in order, along the shot. */
    public static List<BlockPos> path(Level level, Player player, ItemStack stack, Beam mode) {
        Vec3 eye = player.getEyePosition();
        Vec3 dir = aim(player, mode);
        List<BlockPos> hit = new ArrayList<>();
        // Samples every quarter block from half a block out. The step is under one block so a
        // diagonal shot doesn't skip blocks. Several samples land in one block, hence the contains
        // check.
        for (double d = 0.5; d <= mode.range && hit.size() < mode.maxBlocks; d += 0.25) {
            BlockPos pos = BlockPos.containing(eye.add(dir.scale(d)));
            if (hit.contains(pos)) continue;
            BlockState state = level.getBlockState(pos);
            // Air and liquids are passed through and don't count toward maxBlocks.
            if (state.isAir() || state.getBlock() instanceof LiquidBlock) continue;
            float hardness = state.getDestroySpeed(level, pos);
            // The beam is cut off — not rerouted — by unbreakable and very hard blocks.
            if (hardness < 0.0F || hardness > 50.0F) return hit;
            if (!player.mayUseItemAt(pos, Direction.UP, stack)) return hit;
            hit.add(pos);
        }
        return hit;
    }

    /** Fire: break the path, spend the energy, draw the beam. Returns the number of blocks broken. */
    public int fire(ServerLevel level, Player player, ItemStack stack) {
        Beam mode = mode(stack);
        List<BlockPos> hit = path(level, player, stack, mode);
        // Only the actual main-hand stack of a server player breaks through gameMode.destroyBlock.
        // Any other caller uses level.destroyBlock, which drops items unless the player is in
        // creative.
        boolean byHand = player instanceof ServerPlayer && player.getMainHandItem() == stack;
        int broken = 0;
        // firing must be set before any break so onDrops sees it. The finally block clears it, and
        // ends PlayerBreaks, even if a break throws. While PlayerBreaks is active,
        // PrecisionMode.onBreak adds no surcharge.
        firing = stack;
        PlayerBreaks.begin();
        try {
            for (BlockPos pos : hit) {
                if (energy(stack) < mode.euPerBlock) break; // out of charge mid-burn: hard stop, no free blocks
                boolean gone;
                if (byHand) {
                    ServerPlayer server = (ServerPlayer) player;
                    if (!level.mayInteract(server, pos) || !server.mayBuild()) break; // not allowed here: the beam stops dead
                    gone = server.gameMode.destroyBlock(pos);
                } else {
                    gone = level.destroyBlock(pos, !player.isCreative(), player);
                }
                // The first failed break ends the beam. Blocks behind it stay.
                if (!gone) break;
                // Energy is charged only after a block is really gone. Instabuild players pay
                // nothing.
                if (!player.getAbilities().instabuild) setEnergy(stack, energy(stack) - mode.euPerBlock);
                broken++;
            }
        } finally {
            firing = null;
            PlayerBreaks.end();
        }
        // Draw the beam as particles, out to the last block in the path (or a short way when nothing was hit).
        Vec3 eye = player.getEyePosition();
        Vec3 dir = aim(player, mode);
        // Reach runs to the center of the last path block, even if the beam stopped earlier. It is
        // 6 blocks when the path is empty.
        double reach = hit.isEmpty() ? 6.0 : Math.sqrt(hit.getLast().distToCenterSqr(eye));
        for (double d = 1.0; d < reach; d += 0.5) {
            Vec3 at = eye.add(dir.scale(d));
            level.sendParticles(mode == Beam.SMELT ? ParticleTypes.FLAME : ParticleTypes.END_ROD,
                    at.x, at.y - 0.1, at.z, 1, 0.0, 0.0, 0.0, 0.0);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 0.6F, mode == Beam.PINPOINT ? 2.0F : 1.6F);
        return broken;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, builder, flag);
        Beam mode = mode(stack);
        builder.accept(Component.translatable("tooltip.belvatix.beam_cutter",
                Component.translatable(mode.langKey()), mode.euPerBlock).withStyle(ChatFormatting.GRAY));
    }

}
