/*
 * Defines the controller block for three brick furnaces; each kind carries the AdvancedProcess it
 * runs, and each block holds a supplier for its multiblock pattern. All kinds share the primitive
 * furnace block entity type. On the server, an empty bucket used on a coke oven asks the block
 * entity for a creosote bucket. Any other use goes to the machine block's handling.
 */
package com.belvatix.block;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.blockentity.PrimitiveFurnaceBlockEntity;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.ModBlockEntities;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The controller of a brick furnace multiblock: coke oven, primitive blast furnace or brick kiln. */
public class PrimitiveFurnaceBlock extends MachineBlock {
    /** The menu syncs the ordinal, so the order is fixed. */
    public enum Kind {
        COKE_OVEN(AdvancedProcess.COKING),
        PRIMITIVE_BLAST_FURNACE(AdvancedProcess.PRIMITIVE_BLASTING),
        BRICK_KILN(AdvancedProcess.KILN_FIRING);

        public final AdvancedProcess process;

        Kind(AdvancedProcess process) {
            this.process = process;
        }
    }

    public final Kind kind;
    /**
     * The pattern is read through a supplier when needed rather than fixed at construction.
     */
    public final Supplier<MultiblockPattern> pattern;

    public PrimitiveFurnaceBlock(Properties props, Kind kind, Supplier<MultiblockPattern> pattern) {
        super(props);
        this.kind = kind;
        this.pattern = pattern;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return ModBlockEntities.PRIMITIVE_FURNACE.get();
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                          Player player, InteractionHand hand, BlockHitResult hit) {
        // An empty bucket on a coke oven takes a bucket of creosote out.
        if (kind == Kind.COKE_OVEN && stack.is(Items.BUCKET)
                && level.getBlockEntity(pos) instanceof PrimitiveFurnaceBlockEntity oven) {
            if (!level.isClientSide()) {
                ItemStack filled = oven.takeCreosoteBucket();
                // An empty result means the oven gave nothing, so the held bucket is kept and the
                // use fails.
                if (filled.isEmpty()) return InteractionResult.FAIL;
                // One empty bucket is spent for each filled one, since shrink is called
                // unconditionally here.
                stack.shrink(1);
                // When the inventory is full, the filled bucket drops at the player's position
                // instead of being lost.
                if (!player.getInventory().add(filled)) Containers.dropItemStack(player.level(), player.getX(), player.getY(), player.getZ(), filled);
            }
            // The client returns SUCCESS without asking the oven, so it answers before the server
            // decides whether the use fails.
            return InteractionResult.SUCCESS;
        }
        return super.useItemOn(stack, state, level, pos, player, hand, hit);
    }
}
