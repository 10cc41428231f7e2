/*
 * Groups several machine blocks as nested classes. Each one takes its block entity type from
 * MachineRegistries or, for controllers, from the supplier it is given. ComponentSlot moves a
 * single module between the player and its block entity. accepts screens the held item, insert
 * plus shrink(1) moves exactly one, and take hands it back.
 */
package com.belvatix.block;

import com.belvatix.blockentity.ComponentSlotBlockEntity;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.registry.MachineRegistries;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The blocks of the compute multiblocks: optical ports, component slots and the controllers. */
public final class ComputeBlocks {
    /**
     * The constructor is private, so the holder is never instantiated; only its nested classes are
     * used.
     */
    private ComputeBlocks() {}

    /** Joins a compute multiblock to the optical cable network. */
    public static class OpticalPort extends MachineBlock {
        public OpticalPort(Properties props) {
            super(props);
        }

        @Override
        protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
            // Optical ports add nothing to MachineBlock except this entity type.
            return MachineRegistries.OPTICAL_PORT.get();
        }
    }

    /** Holds one compute module: use it with a module to put it in, with an empty hand to take it out. */
    public static class ComponentSlot extends MachineBlock {
        public ComponentSlot(Properties props) {
            super(props);
        }

        @Override
        protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
            return MachineRegistries.COMPONENT_SLOT.get();
        }

        @Override
        protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
            // If the entity is missing or the slot refuses the item, the parent's useItemOn
            // handles the use instead.
            if (!(level.getBlockEntity(pos) instanceof ComponentSlotBlockEntity slot) || !slot.accepts(stack)) {
                return super.useItemOn(stack, state, level, pos, player, hand, hit);
            }
            if (!level.isClientSide()) {
                // Exactly one item leaves the hand. shrink runs after insert, so insert sees the
                // stack at its held count; 3 modules held leave 2.
                slot.insert(stack);
                stack.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                                   BlockHitResult hit) {
            if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ComponentSlotBlockEntity slot) {
                // take's result goes to the player. An empty stack means the slot held nothing; a
                // stack the inventory refuses drops at the player's position.
                ItemStack module = slot.take();
                if (!module.isEmpty() && !player.getInventory().add(module)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), module);
            }
            return InteractionResult.SUCCESS;
        }
    }

    /** The controller of a compute array, research station or data bank. */
    public static class Controller extends MultiblockControllerBlock {
        public Controller(Properties props, Supplier<? extends BlockEntityType<? extends MachineBlockEntity>> type) {
            // The supplier goes straight to the parent, which lets each controller instance name
            // its own entity type.
            super(props, type);
        }
    }
}
