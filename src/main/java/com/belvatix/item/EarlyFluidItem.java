/*
 * Lets a single-item cell carry fluid in a data component, measured in mB, and move it between the
 * world and the stack one full block of fluid at a time. Right-click first tries to scoop a source
 * block the cell can take and has room for, then falls back to placing water or lava from the
 * cell; the stack and the world change only on the server. The handler method wraps the same
 * component for the transfer API, and takes decides which fluids scooping and the handler accept.
 * Rain-catching cells top up with water on inventory ticks, and the tooltip reads the same
 * component.
 */
package com.belvatix.item;

import com.belvatix.block.FluidPipeBlock;
import com.belvatix.registry.ModDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.ItemAccessFluidHandler;

/** A fluid cell holding up to its capacity in mB. It scoops and places source blocks like a
 * bucket, one cell of fluid at a time, and exposes its contents as a fluid handler. */
public class EarlyFluidItem extends Item {
    /** One placed/picked cell of fluid. */
    private static final int CELL_MB = 1_000;
    /** Water collected per rain check. */
    public static final int RAIN_MB = 25;

    /** Its capacity in mB. */
    public final int capacity;
    /** Whether hot fluids may go in. */
    public final boolean holdsHot;
    /** Whether rain fills it with water. */
    public final boolean catchesRain;

    /**
     * The stack limit of one is forced whatever the passed properties say, so shrinking the stack
     * by one in scoop removes the whole cell.
     */
    public EarlyFluidItem(Properties properties, int capacityMilliBuckets,
                          boolean holdsHotFluids, boolean collectsRain) {
        super(properties.stacksTo(1));
        this.capacity = capacityMilliBuckets;
        this.holdsHot = holdsHotFluids;
        this.catchesRain = collectsRain;
    }

    /** The transfer-API handler for a cell, backed by the stack's fluid component and limited
     * to the fluids this cell takes. */
    public ItemAccessFluidHandler handler(ItemAccess access) {
        // The handler reads and writes the FLUID_CONTENT component through the given access,
        // limited to this cell's capacity; the override adds takes on top of the base check, so
        // transfers through the handler obey the same fluid rules as scooping.
        return new ItemAccessFluidHandler(access, ModDataComponents.FLUID_CONTENT.get(), capacity) {
            @Override
            public boolean isValid(int index, FluidResource resource) {
                return super.isValid(index, resource) && EarlyFluidItem.this.takes(resource.getFluid());
            }
        };
    }

    /** Whether this cell may hold a fluid: never lighter-than-air fluids, and hot ones only
     * when the cell holds hot fluids. */
    public boolean takes(Fluid fluid) {
        // With holdsHot false, a fluid that FluidPipeBlock.isHot reports as hot is refused even
        // though it is heavier than air; with holdsHot true, only the lighter-than-air test
        // remains.
        return !fluid.getFluidType().isLighterThanAir()
            && (holdsHot || !FluidPipeBlock.isHot(fluid));
    }

    /**
     * A stack with no component reads as SimpleFluidContent.EMPTY, so callers get an empty content
     * rather than null.
     */
    private static SimpleFluidContent content(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.FLUID_CONTENT.get(), SimpleFluidContent.EMPTY);
    }

/**
 * Right-click tries a scoop first and a placement second; the two ray casts differ, the first
 * stopping at fluid source blocks and the second passing through fluids to hit solid blocks.
 */
@Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        SimpleFluidContent stored = content(stack);
        // Scooping needs room for a full 1000 mB on top of what is stored, so with capacity 4000
        // and 3500 mB stored, the scoop branch is skipped and the call goes straight to placing.
        if (stored.getAmount() + CELL_MB <= capacity) {
            BlockHitResult source = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
            if (source.getType() == HitResult.Type.BLOCK) {
                FluidState state = level.getFluidState(source.getBlockPos());
                // Only a source of the stored fluid, or any source when the cell is empty, is
                // scooped; a source of a different fluid falls through to placing the stored
                // fluid.
                if (state.isSource() && (stored.isEmpty() || stored.is(state.getType())))
                    return scoop(level, player, hand, stack, stored, source);
            }
            // An empty cell with nothing to scoop has nothing to place either.
            if (stored.isEmpty())
                return InteractionResult.PASS;
        }

        BlockHitResult target = getPlayerPOVHitResult(level, player, ClipContext.Fluid.NONE);
        if (target.getType() != HitResult.Type.BLOCK)
            return InteractionResult.PASS;
        BlockPos pos = target.getBlockPos();
        // Permission is checked on the clicked block and on its neighbour across the hit face
        // before the stored amount or fluid is looked at.
        if (!level.mayInteract(player, pos)
                || !player.mayUseItemAt(pos.relative(target.getDirection()), target.getDirection(), stack))
            return InteractionResult.FAIL;
        // Only whole cells of water or lava are placed; any other stored fluid, or less than 1000
        // mB, passes.
        if (stored.getAmount() < CELL_MB || !(stored.is(Fluids.WATER) || stored.is(Fluids.LAVA)))
            return InteractionResult.PASS;

        // A replaceable clicked block is filled in place; otherwise the fluid goes to the
        // neighbour on the hit face, which must itself be replaceable and usable by the player.
        BlockPos placePos = level.getBlockState(pos).canBeReplaced() ? pos : pos.relative(target.getDirection());
        if (!level.getBlockState(placePos).canBeReplaced()
                || !player.mayUseItemAt(placePos, target.getDirection(), stack))
            return InteractionResult.FAIL;
        // Both sides return SUCCESS, but only the server changes the block, the stack and plays
        // sounds.
        if (!level.isClientSide()) {
            // Water evaporates where the environment attribute says so.
            if (stored.is(Fluids.WATER) && level.environmentAttributes()
                    .getValue(EnvironmentAttributes.WATER_EVAPORATES, placePos))
                level.playSound(null, placePos, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.5F, 2.6F);
            else {
                // The stored fluid's default state is turned into its block form and set with
                // immediate updates to neighbours.
                level.setBlock(placePos, stored.getFluid().defaultFluidState().createLegacyBlock(),
                    Block.UPDATE_ALL_IMMEDIATE);
            }
            // The cell loses 1000 mB whether the water was placed or evaporated: 2500 mB leaves
            // 1500, and exactly 1000 leaves 0, which is stored as EMPTY so the fluid type is
            // cleared too.
            int left = stored.getAmount() - CELL_MB;
            stack.set(ModDataComponents.FLUID_CONTENT.get(),
                left <= 0 ? SimpleFluidContent.EMPTY
                    : SimpleFluidContent.copyOf(new FluidStack(stored.getFluid(), left)));
            level.playSound(null, placePos, stored.is(Fluids.LAVA) ? SoundEvents.BUCKET_EMPTY_LAVA
                : SoundEvents.BUCKET_EMPTY, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        return InteractionResult.SUCCESS;
    }

    /** Dip the cell into a fluid source. A hot fluid the cell can't take burns it; otherwise
     * the source is picked up the way a bucket picks it up. */
    private InteractionResult scoop(Level level, Player player, InteractionHand hand,
            ItemStack stack, SimpleFluidContent stored, BlockHitResult source) {
        BlockPos sourcePos = source.getBlockPos();
        // The same permission checks as placing run against the source position before its fluid
        // is inspected.
        if (!level.mayInteract(player, sourcePos)
                || !player.mayUseItemAt(sourcePos.relative(source.getDirection()),
                    source.getDirection(), stack))
            return InteractionResult.FAIL;
        Fluid fluid = level.getFluidState(sourcePos).getType();
        // A fluid the cell can't take is punished only when it is hot; otherwise nothing changes,
        // and both cases return SUCCESS.
        if (!takes(fluid)) {
            if (!level.isClientSide() && FluidPipeBlock.isHot(fluid)) {
                level.playSound(null, sourcePos, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.8F, 1.0F);
                player.sendOverlayMessage(Component.translatable("message.belvatix.bucket_burns"));
                // Damage equal to the full durability breaks a damageable cell in one hit; a cell
                // without durability gets the amount 1, and the shrink below removes it instead.
                stack.hurtAndBreak(stack.getMaxDamage() > 0 ? stack.getMaxDamage() : 1, player,
                    hand == InteractionHand.MAIN_HAND
                        ? EquipmentSlot.MAINHAND
                        : EquipmentSlot.OFFHAND);
                if (!stack.isDamageableItem())
                    stack.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }
        BlockState sourceState = level.getBlockState(sourcePos);
        // Only blocks implementing BucketPickup can give up their fluid; a source held by any
        // other block fails.
        if (!(sourceState.getBlock() instanceof BucketPickup pickup))
            return InteractionResult.FAIL;
        if (!level.isClientSide()) {
            var picked = pickup.pickupBlock(player, level, sourcePos, sourceState);
            // The pickup can refuse while the source is still there; then the cell stays as it was.
            if (picked.isEmpty() && level.getFluidState(sourcePos).isSourceOfType(fluid))
                return InteractionResult.FAIL;
            // The scooped amount adds to what is stored, and the fluid written matches any stored
            // fluid because use scoops only into an empty cell or one holding the same fluid; 2000
            // mB of water plus a scoop gives 3000.
            stack.set(ModDataComponents.FLUID_CONTENT.get(),
                SimpleFluidContent.copyOf(new FluidStack(fluid, stored.getAmount() + CELL_MB)));
            level.playSound(null, sourcePos, fluid.isSame(Fluids.LAVA) ? SoundEvents.BUCKET_FILL_LAVA
                : SoundEvents.BUCKET_FILL, SoundSource.PLAYERS, 1.0F, 1.0F);
        }
        return InteractionResult.SUCCESS;
    }

    /** A rain-catching cell collects water once a second while rained on. */
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity,
                              EquipmentSlot slot) {
        // Runs once every 20 game ticks, and only while rain falls at the block above the holder's
        // block position.
        if (!catchesRain || level.getGameTime() % 20 != 0
                || !level.isRainingAt(entity.blockPosition().above()))
            return;
        SimpleFluidContent stored = content(stack);
        // Only an empty cell or one already holding water collects; a cell with any other fluid is
        // left alone.
        if (!stored.isEmpty() && !stored.is(Fluids.WATER))
            return;
        if (stored.getAmount() >= capacity)
            return;
        // The fill is clamped to capacity: with capacity 1010 and 1000 stored, one tick gives 1010
        // rather than 1025, and the full check above stops later ticks.
        int filled = Math.min(capacity, stored.getAmount() + RAIN_MB);
        stack.set(ModDataComponents.FLUID_CONTENT.get(),
            SimpleFluidContent.copyOf(new FluidStack(Fluids.WATER, filled)));
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        // The filled line passes the fluid's name, the stored amount and the capacity as its three
        // translation arguments.
        SimpleFluidContent stored = content(stack);
        tooltip.accept(stored.isEmpty()
            ? Component.translatable("tooltip.belvatix.fluid_cell_empty").withStyle(ChatFormatting.GRAY)
            : Component.translatable("tooltip.belvatix.fluid_cell",
                stored.getFluidType().getDescription(), stored.getAmount(), capacity)
                .withStyle(ChatFormatting.AQUA));
    }
}
