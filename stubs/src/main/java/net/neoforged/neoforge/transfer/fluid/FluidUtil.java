// Stand-in for the host: helpers for fluid containers held by players.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class FluidUtil {
    public static FluidStack getFirstStackContained(ItemStack stack) {
        if (stack.isEmpty()) return FluidStack.EMPTY;
        ResourceHandler<FluidResource> handler = ItemAccess.forStack(stack.copy()).getCapability(Capabilities.Fluid.ITEM);
        if (handler == null) return FluidStack.EMPTY;
        for (int i = 0; i < handler.size(); i++) {
            FluidResource resource = handler.getResource(i);
            int amount = handler.getAmountAsInt(i);
            if (!resource.isEmpty() && amount > 0) return resource.toStack(amount);
        }
        return FluidStack.EMPTY;
    }

    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, Level level, BlockPos pos,
            Direction side, TransactionContext transaction) {
        ResourceHandler<FluidResource> handler = level.getCapability(Capabilities.Fluid.BLOCK, pos, side);
        return handler != null && interactWithFluidHandler(player, hand, pos, handler, transaction);
    }

    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, BlockPos pos,
            ResourceHandler<FluidResource> handler, TransactionContext transaction) {
        ResourceHandler<FluidResource> held = ItemAccess.forPlayerInteraction(player, hand).getCapability(Capabilities.Fluid.ITEM);
        if (held == null || handler == null) return false;
        try (Transaction tx = Transaction.open(transaction)) {
            int moved = ResourceHandlerUtil.move(held, handler, r -> true, Integer.MAX_VALUE, tx);
            if (moved <= 0) moved = ResourceHandlerUtil.move(handler, held, r -> true, Integer.MAX_VALUE, tx);
            if (moved <= 0) return false;
            tx.commit();
            return true;
        }
    }

    private FluidUtil() {}
}
