package com.belvatix.remote;

import com.belvatix.block.HatchBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.wireless.WirelessGrid;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * An energy or dynamo hatch linked to its owner's wireless grid instead of cables: it draws from,
 * or banks into, the grid of whoever placed it (or their team).
 */
public class LinkedHatchBlock extends HatchBlock {
    /** The block entity of a linked hatch. */
    public interface LinkedHatch {
        void setOwner(String owner, String ownerName);

        String owner();

        WirelessGrid.Placer placer();

        /** Status lines for the hatch. */
        void describe(List<Component> lines);
    }

    public LinkedHatchBlock(Properties props, HatchKind kind, VoltageTier tier, int amps) {
        super(props, kind, tier, amps);
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        return kind == HatchKind.DYNAMO_HATCH ? RemoteBlocks.LINKED_DYNAMO_HATCH_ENTITY.get()
                : RemoteBlocks.LINKED_ENERGY_HATCH_ENTITY.get();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (!level.isClientSide() && placer instanceof Player player && level.getBlockEntity(pos) instanceof LinkedHatch hatch) {
            hatch.setOwner(WirelessGrid.ownerOf(player), player.getGameProfile().name());
            hatch.placer().set(player);
        }
    }
}
