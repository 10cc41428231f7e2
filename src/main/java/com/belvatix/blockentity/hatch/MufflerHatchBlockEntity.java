package com.belvatix.blockentity.hatch;

import com.belvatix.block.HatchBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.machine.PowerBalance;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.HopperMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A muffler hatch: catches ash in its five slots and vents through its front face.
 *
 * <p>The front is the outlet and counts as clear while the block in front of it
 * is air. Tiered hatches report their exhaust percentage from
 * {@link PowerBalance#EXHAUST_PORT_PERCENT}.
 */
public class MufflerHatchBlockEntity extends MachineBlockEntity {
    /**
     * Shared empty array returned for the front face, so callers must not write into it.
     */
    private static final int[] NO_SLOTS = {};
    /** Ash slots on the top and sides. */
    public static final int ASH_SLOTS = 5;
    /**
     * Must list exactly the indices 0 to ASH_SLOTS - 1; it is shared by every face but the front.
     */
    private static final int[] ASH = {0, 1, 2, 3, 4};

    /** One caught ash in this many is dark ash. */
    public static final int DARK_ASH_ONE_IN = 5;

    public MufflerHatchBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MUFFLER_HATCH.get(), pos, state, ASH_SLOTS);
    }

    /** Percent chance that one recovery roll catches ash; higher when less gets through. */
    public int ashChance() {
        // Integer division, so 25 percent gives 10 + 75 / 5 = 25, 100 gives 10, and 0 gives 30.
        return 10
                + (100 - percent()) / 5;
    }

    /** Rolls for ash and catches it, dark or regular, if the roll succeeds. */
    public void recover(RandomSource random) {
        // nextInt(100) is 0 to 99, so a chance of 25 succeeds on rolls 0 to 24, which is 25 in
        // 100.
        if (random.nextInt(100) >= ashChance()) return;
        // A 0 out of DARK_ASH_ONE_IN comes up one roll in five, so 20 percent of caught ash is
        // dark.
        catchAsh(new ItemStack(random.nextInt(DARK_ASH_ONE_IN) == 0
                ? ModItems.DARK_ASH.get() : ModItems.ASH.get()));
    }

    /** Puts ash into the first slot that can take it. False when no slot can. */
    public boolean catchAsh(ItemStack ash) {
        // Slots are tried in order, so an empty slot earlier in the list wins over a partial stack
        // of the same ash later on.
        for (int i = 0; i < ASH_SLOTS; i++) {
            ItemStack held = items.get(i);
            if (held.isEmpty()) {
                // Copied so the caller's stack is never shared into the inventory.
                items.set(i, ash.copy());
            } else if (ItemStack.isSameItemSameComponents(held, ash) && held.getCount() < held.getMaxStackSize()) {
                // A matching stack grows by exactly one, so callers pass a single ash.
                held.grow(1);
            } else {
                continue;
            }
            // Reached only when a slot took the ash, so a full hatch is not marked changed.
            setChanged();
            return true;
        }
        return false;
    }

    /** The gas outlet is the front. */
    public Direction front() {
        // The block state must carry FACING; getValue throws if the property is absent.
        return getBlockState().getValue(MachineBlock.FACING);
    }

    /** True while the block in front of the outlet is air. */
    public boolean isClear() {
        // With no level yet, the hatch reports blocked.
        return level != null && level.getBlockState(worldPosition.relative(front())).isAir();
    }

    /** The exhaust percentage for the hatch's tier, or 25 for an untiered hatch. */
    public int percent() {
        // Untiered means the block is not a HatchBlock or its tier is null.
        if (getBlockState().getBlock() instanceof HatchBlock hatch && hatch.tier != null) {
            int[] percents = PowerBalance.EXHAUST_PORT_PERCENT;
            // LV maps to index 0. Tiers below LV clamp to the first entry and tiers past the table
            // clamp to the last.
            return percents[Math.clamp(
                    hatch.tier.ordinal() - VoltageTier.LV.ordinal(), 0, percents.length - 1)];
        }
        return 25;
    }

    /** A small puff from the mouth, so you can tell it is working. */
    public void puff(ServerLevel level) {
        Direction front = front();
        // The centre is 0.5 from each face, so stepping 0.7 along the facing puts the four puffs
        // just outside the front.
        level.sendParticles(ParticleTypes.LARGE_SMOKE,
                worldPosition.getX() + 0.5 + front.getStepX() * 0.7,
                worldPosition.getY() + 0.5 + front.getStepY() * 0.7,
                worldPosition.getZ() + 0.5 + front.getStepZ() * 0.7,
                4, 0.15, 0.15, 0.15, 0.03);
    }

    /** Nothing to do on a timer. */
    @Override
    public void serverTick(ServerLevel level) {}

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(clearText());
    }

    /** Blocked, clear, or clear with the percentage when it is not the plain 25. */
    public Component clearText() {
        if (!isClear()) {
            return Component.translatable("message.belvatix.muffler_blocked");
        }
        // 25 matches the untiered default, so an untiered hatch shows the plain clear message.
        return percent() == 25
                ? Component.translatable("message.belvatix.muffler_clear")
                : Component.translatable("message.belvatix.exhaust_port_clear", percent());
    }

    // The front exposes no slots; every other face exposes the ash slots.

    @Override
    public int[] getSlotsForFace(Direction side) {
        return side == front() ? NO_SLOTS : ASH;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Nothing is accepted by any path that checks this; only catchAsh fills the slots.
        return false;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return false;
    }

    /** Ash can be pulled out through any face but the front. */
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return side != front();
    }

    @Override
    protected Component getDefaultName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new AshMenu(containerId, inventory, this);
    }

    /**
     * A hopper-style view of the ash slots that only lets ash out: nothing can be
     * put into the hatch by hand.
     */
    static final class AshMenu extends HopperMenu {
        /**
         * Hatch slots come first in the menu, so indices below this count are ash and the rest are
         * the player inventory. This is a count, unlike the outer ASH array.
         */
        private static final int ASH = ASH_SLOTS;

        AshMenu(int containerId, Inventory inventory, Container ash) {
            // HopperMenu expects a five-slot container, which matches ASH_SLOTS.
            super(containerId, inventory, ash);
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            // From the hatch out: whatever fits, fits. From the inventory in:
            // nothing happens.
            return index < ASH ? super.quickMoveStack(player, index) : ItemStack.EMPTY;
        }

        @Override
        public void clicked(int slot, int button, ContainerInput type, Player player) {
            // Any click that would put something into an ash slot is ignored.
            if (slot >= 0 && slot < ASH && putsIn(button, type, player)) return;
            super.clicked(slot, button, type, player);
        }

        @Override
        public boolean canDragTo(Slot slot) {
            // Drag-splitting may only spread into the player inventory, never into ash slots.
            return slot.index >= ASH && super.canDragTo(slot);
        }

        /** Does this click put something into the hatch, whatever its stacking rules? */
        private boolean putsIn(int button, ContainerInput type, Player player) {
            return switch (type) {
                // An empty cursor can only pick up. A full one would drop into the slot, and
                // QUICK_CRAFT is the drag that places.
                case PICKUP, QUICK_CRAFT -> !getCarried().isEmpty();
                // For a swap, button names the player inventory slot whose item would move into
                // the hatch.
                case SWAP -> !player.getInventory().getItem(button).isEmpty();
                // Other click types fill no ash slot; shift-clicks go through quickMoveStack,
                // which already refuses them.
                default -> false;
            };
        }
    }
}
