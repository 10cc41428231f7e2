/*
 * Moves an entity to the GlobalPos stored on the card in slot 0, paying from the machine's stored
 * EU. teleport works in a fixed order: read the destination, find its level, load the target
 * chunk, check the landing with unsafe, compare the cost with stored energy, then deduct and move,
 * so every refusal leaves energy untouched. The tick only guards against overvoltage, updates the
 * lit state and marks the entity changed when energy moved. No face lets items in or out and there
 * is no menu, so the card is set through setCard.
 */
package com.belvatix.blockentity;

import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.MachineRegistries;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Teleporter: the card in its single slot holds the destination, and each
 * trip costs EU, a base price plus a per-block price within a dimension or a
 * flat price across dimensions. The destination is checked for a safe landing
 * first.
 */
public class TeleporterBlockEntity extends TieredMachineBlockEntity {
    /**
     * Example: a target 1000 blocks away in the same dimension costs 10000 + 100 × 1000 = 110000
     * EU; another dimension costs 1000000, so a full 4000000 charge covers four such trips.
     */
    public static final int CAPACITY = 4_000_000;
    public static final int BASE_EU = 10_000;
    public static final int EU_PER_BLOCK = 100;
    public static final int CROSS_DIMENSION_EU = 1_000_000;

    public TeleporterBlockEntity(BlockPos pos, BlockState state) {
        // One item slot, HV voltage tier.
        super(MachineRegistries.TELEPORTER.get(), pos, state, 1, VoltageTier.HV);
    }

    @Override
    protected int capacity() {
        return CAPACITY;
    }

    public ItemStack card() {
        return items.getFirst();
    }

    public void setCard(ItemStack card) {
        items.set(0, card);
        setChanged();
    }

    public @Nullable GlobalPos destination() {
        return card().get(MachineRegistries.TELEPORT_TARGET.get());
    }

    /**
     * Without a level the flat cross-dimension price applies. Distance is rounded up to whole
     * blocks: 3 east and 4 up gives sqrt(25) = 5 and 10500 EU, one diagonal step gives sqrt(2) ≈
     * 1.41, rounded to 2, and 10200 EU. The long cast makes the multiplication run in long
     * arithmetic.
     */
    public long cost(GlobalPos to) {
        if (level == null || !to.dimension().equals(level.dimension())) {
            return CROSS_DIMENSION_EU;
        }
        return BASE_EU + EU_PER_BLOCK * (long) Math.ceil(Math.sqrt(worldPosition.distSqr(to.pos())));
    }

    /**
     * Returns why landing at the given position is unsafe, or null if it is
     * safe: inside the world height, a sturdy non-burning floor, and two free
     * blocks without lava or fire.
     */
    public static @Nullable Component unsafe(ServerLevel level, BlockPos pos) {
        // Rejects feet at or below the lowest layer, which leaves no floor in the world, and a
        // position whose head block, one above, is at or past getMaxY.
        if (pos.getY() <= level.getMinY() || pos.getY() + 1 >= level.getMaxY()) {
            return Component.translatable("message.belvatix.teleport_void");
        }
        BlockPos floor = pos.below();
        BlockState ground = level.getBlockState(floor);
        if (!ground.isFaceSturdy(level, floor, Direction.UP)) {
            return Component.translatable("message.belvatix.teleport_no_floor");
        }
        if (ground.is(Blocks.MAGMA_BLOCK) || ground.is(BlockTags.CAMPFIRES)) {
            return Component.translatable("message.belvatix.teleport_hazard");
        }

        // Both the feet block and the head block need an empty collision shape, and a passable
        // block still fails when it holds lava or fire.
        for (BlockPos at : List.of(pos, pos.above())) {
            BlockState state = level.getBlockState(at);
            if (!state.getCollisionShape(level, at).isEmpty()) {
                return Component.translatable("message.belvatix.teleport_no_room");
            }
            if (state.getFluidState().is(FluidTags.LAVA) || state.is(BlockTags.FIRE)) {
                return Component.translatable("message.belvatix.teleport_hazard");
            }
        }
        return null;
    }

    /**
     * Checks the destination, spends the charge and moves the traveller.
     * Returns the outcome message, or the reason nothing happened.
     */
    public Component teleport(ServerLevel here, Entity traveller) {
        GlobalPos to = destination();
        if (to == null) {
            return Component.translatable("message.belvatix.teleport_no_card");
        }
        // A dimension the server does not have gets the same message as an out-of-range height.
        ServerLevel there = here.getServer().getLevel(to.dimension());
        if (there == null) {
            return Component.translatable("message.belvatix.teleport_void");
        }
        there.getChunk(to.pos()); // load the target chunk so the safety check sees real blocks

        Component unsafe = unsafe(there, to.pos());
        if (unsafe != null) {
            return unsafe;
        }
        // The price is compared only after the landing passed, and energy is spent only once both
        // checks pass.
        long cost = cost(to);
        if (energy < cost) {
            return Component.translatable("message.belvatix.teleport_needs_eu", cost, energy);
        }
        energy -= (int) cost;
        setChanged();

        here.playSound(null, worldPosition, SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0f, 1.0f);
        // Lands at the horizontal centre of the block, on its floor; the empty set makes all
        // coordinates absolute, and the traveller keeps its rotation.
        traveller.teleportTo(there, to.pos().getX() + 0.5, to.pos().getY(), to.pos().getZ() + 0.5,
            Set.of(), traveller.getYRot(), traveller.getXRot(), true);
        there.playSound(null, to.pos(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.BLOCKS, 1.0f, 1.0f);
        return Component.translatable("message.belvatix.teleport_done", cost);
    }

    public void chargeForTesting() {
        // Fills the store to the full 4000000 capacity.
        energy = capacity();
    }

    @Override
    public void serverTick(ServerLevel level) {
        // An overvolted machine does nothing else this tick.
        if (explodeIfOvervolted(level)) {
            return;
        }
        // Lit while a destination is set and at least the base price is stored.
        setLit(destination() != null && energy >= BASE_EU);
        // savedEnergy starts at -1, so the first tick always marks the entity changed; after that
        // only a change in energy does.
        if (energy != savedEnergy) {
            savedEnergy = energy;
            setChanged();
        }
    }

    private int savedEnergy = -1;

    @Override
    public void addInfo(List<Component> lines) {
        GlobalPos to = destination();
        // Shows the target coordinates, dimension id and current trip price, or the no-card
        // message.
        lines.add(to == null
            ? Component.translatable("message.belvatix.teleport_no_card")
            : Component.translatable("message.belvatix.teleport_target",
                to.pos().getX(), to.pos().getY(), to.pos().getZ(),
                to.dimension().identifier().toString(), cost(to)));
        lines.add(InfoProvider.energy(energy, capacity()));
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // No slots on any face and both face checks refuse, so automation can neither insert nor
        // pull the card.
        return new int[0];
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return false;
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // No menu is opened for this machine.
        return null;
    }
}
