/*
 * A block item for a tank that can also scoop fluid like a bucket. Both `useOn` and `use` first
 * try `scoop`, and fall back to normal placement or use when it returns false. `scoop` ray-traces
 * to a fluid source block, checks the stack's fluid component for a matching fluid and room, then
 * (on the server only) empties the block and writes the larger amount back. The tooltip reads the
 * same component, and `capacity` comes from the placed `TankBlock`.
 */
package com.belvatix.item;

import com.belvatix.block.TankBlock;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.util.Counts;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BucketPickup;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

/**
 * A tank as an item. Right-clicking a fluid source scoops up one {@link #SCOOP bucket} of it
 * into the tank, as long as the fluid matches and there is room.
 */
public class TankItem extends BlockItem
{
    /** One bucket's worth. */
    private static final int SCOOP = 1000;

    public TankItem(Block block, Properties properties)
    {
        super(block, properties);
    }

    /** Unless sneaking, the tank tries to scoop first; otherwise it places. */
    @Override
    public InteractionResult useOn(UseOnContext context)
    {
        Player player = context.getPlayer();
        // A null player, or a sneaking one, never scoops and goes straight to placing the tank. A
        // scoop that fails any check also ends in placement.
        return player != null && !player.isSecondaryUseActive()
                && scoop(context.getLevel(), player, context.getHand()) ? InteractionResult.SUCCESS : super.useOn(context);
    }

    /** Right-clicking the air finds what the player is looking at, like a bucket does. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand)
    {
        // Unlike `useOn`, this runs without a player check and without a sneak check, so a
        // sneaking player can still scoop into the air.
        return scoop(level, player, hand) ? InteractionResult.SUCCESS : super.use(level, player, hand);
    }

    private boolean scoop(Level level, Player player, InteractionHand hand)
    {
        // `SOURCE_ONLY` lets the ray stop at a fluid source block, which normal block targeting
        // would pass through.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.getType() != HitResult.Type.BLOCK)
            return false;
        BlockPos pos = hit.getBlockPos();
        FluidState fluidState = level.getFluidState(pos);
        BlockState state = level.getBlockState(pos);
        // Flowing fluid fails `isSource`, and a source in a block that cannot be bucketed fails
        // the `BucketPickup` test.
        if (!fluidState.isSource() || !(state.getBlock() instanceof BucketPickup pickup))
            return false;

        Fluid fluid = fluidState.getType();
        ItemStack stack = player.getItemInHand(hand);
        SimpleFluidContent content = stack.getOrDefault(ModDataComponents.FLUID_CONTENT.get(), SimpleFluidContent.EMPTY);
        // An empty tank accepts any fluid; a tank already holding one fluid rejects every other.
        if (!content.isEmpty() && !content.is(fluid))
            return false;
        // Only whole buckets are taken: with capacity 4000 and 3500 stored, 3500 + 1000 = 4500
        // exceeds 4000, so nothing is scooped.
        if (content.getAmount() + SCOOP > capacity())
            return false;
        if (!level.mayInteract(player, pos))
            return false;
        // The client reports success after the checks without touching the world; only the server
        // edits blocks and stacks.
        if (level.isClientSide())
            return true;

        // The block empties exactly as a bucket would.
        if (pickup.pickupBlock(player, level, pos, state).isEmpty())
            return false;
        // A null player makes the sound reach everyone nearby, the scooping player included.
        pickup.getPickupSound().ifPresent(sound ->
                level.playSound(null, pos, sound, SoundSource.BLOCKS, 1.0f, 1.0f));

        // The fluid comes from the world rather than `content`, because an empty tank has no fluid
        // of its own to copy.
        SimpleFluidContent filled = SimpleFluidContent.copyOf(new FluidStack(fluid, content.getAmount() + SCOOP));
        if (stack.getCount() == 1)
        {
            stack.set(ModDataComponents.FLUID_CONTENT.get(), filled);
        }
        else
        {
            // From a stack of several tanks, one is split off and filled while the rest stay
            // empty. If the inventory has no room, the filled tank drops at the player's feet.
            ItemStack single = stack.split(1);
            single.set(ModDataComponents.FLUID_CONTENT.get(), filled);
            if (!player.getInventory().add(single))
                Block.popResource(level, player.blockPosition(), single);
        }
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag)
    {
        SimpleFluidContent content = stack.getOrDefault(ModDataComponents.FLUID_CONTENT.get(), SimpleFluidContent.EMPTY);
        // An empty tank shows only the empty message. Otherwise it shows the amount and capacity,
        // both grouped by `Counts`, and the fluid's name.
        builder.accept(content.isEmpty()
                ? Component.translatable("message.belvatix.hatch_empty").withStyle(ChatFormatting.GRAY)
                : Component.translatable("message.belvatix.tank_contents", Counts.grouped(content.getAmount()),
                Counts.grouped(capacity()), content.getFluidType().getDescription()).withStyle(ChatFormatting.AQUA));
        builder.accept(Component.translatable("tooltip.belvatix.steel_tank").withStyle(ChatFormatting.DARK_GRAY));
    }

    public int capacity()
    {
        // Throws `ClassCastException` if this item was built with a block other than a
        // `TankBlock`.
        return ((TankBlock) getBlock()).capacity;
    }
}
