/*
 * Defines a machine block for one end of a wireless energy link. Its voltage tier and direction
 * are fixed for each block instance, while every variant shares one block entity type. On
 * server-side placement by a player, the block records three things on the entity: the grid owner
 * from WirelessGrid.ownerOf, the player's profile name and the placing player.
 */
package com.belvatix.wireless;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.PowerRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * One end of a wireless energy link: a transmitter banks EU into its owner's wireless grid, a
 * receiver draws it out. The grid is the placer's (or the placer's team's).
 */
public class WirelessEnergyBlock extends MachineBlock {
    /**
     * Final fields set in the constructor, so tier and direction belong to the block object, not
     * to its block state.
     */
    public final VoltageTier tier;
    public final boolean transmitter;

    public WirelessEnergyBlock(Properties props, VoltageTier tier, boolean transmitter) {
        super(props);
        this.tier = tier;
        this.transmitter = transmitter;
    }

    @Override
    protected BlockEntityType<? extends MachineBlockEntity> blockEntityType() {
        // Every tier and direction returns this same entity type.
        return PowerRegistry.WIRELESS_ENERGY.get();
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Runs only on the server, after the superclass placement, and only when a player placed
        // the block over a wireless entity.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof WirelessEnergyBlockEntity wireless) {
            // The grid key comes from WirelessGrid.ownerOf rather than straight from the player's
            // UUID; the profile name is stored beside it.
            wireless.setOwner(WirelessGrid.ownerOf(player), player.getGameProfile().name());
            wireless.placer().set(player);
        }
    }
}
