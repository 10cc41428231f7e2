package com.belvatix.blockentity;

import com.belvatix.block.UuMachineBlock;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.item.DataOrbItem;
import com.belvatix.machine.UuMatter;
import com.belvatix.registry.PowerRegistry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.CombinedResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

import org.jspecify.annotations.Nullable;

/**
 * A UU matter machine. One block, two personalities:
 *
 *   FABRICATOR  turns EU into UU matter at 100000 EU per mB, or 20000 EU per mB while a mB of
 *               matter catalyst is being used up. Pushes its tank into the fluid network.
 *   REPLICATOR  copies the pattern held by the Data Orb in slot 0 into slot 1, draining the
 *               pattern's UU matter cost from its tank after paying 2048 EU per mB of that cost.
 */
public class UuMachineBlockEntity extends TieredMachineBlockEntity {
    public static final int ORB_SLOT = 0;
    /** Output slot of the replicator, pulled by automation. Unused on the fabricator. */
    public static final int OUTPUT_SLOT = 1;
    private static final int[] FABRICATOR_SLOTS = new int[0];
    private static final int[] REPLICATOR_SLOTS = new int[] {ORB_SLOT, OUTPUT_SLOT};

    /**
     * Fixed by the block at construction. It decides which branch of every method applies.
     */
    private final boolean replicator;

    /** The UU matter tank. */
    private final FluidTank tank;
    /** Matter catalyst tank; only the fabricator accepts catalyst. */
    private final FluidTank catalyst;
    /** What pipes and automation actually see: the UU matter tank, plus the catalyst tank on the
     *  fabricator. */
    private final ResourceHandler<FluidResource> fluidHandler;
    /** EU paid toward the next mB or item, carried between ticks. */
    private long paid;
    /** mB the fabricator may still make at the cheaper rate, from consumed catalyst. */
    private int amplifier;
    /** The pattern that {@link #paid} is being collected for. */
    private @Nullable Item paidFor;

    public UuMachineBlockEntity(BlockPos pos, BlockState blockState) {
        super(PowerRegistry.UU_MACHINE.get(), pos, blockState, 2,
                ((UuMachineBlock) blockState.getBlock()).tier);
        this.replicator = ((UuMachineBlock) blockState.getBlock()).replicator;
        // The replicator takes UU matter in; the fabricator only gives it out.
        this.tank = new FluidTank(16_000, f -> f.isSame(uu()), replicator, !replicator, this::setChanged);
        // Catalyst can be fed into the fabricator only, and never taken back out.
        this.catalyst = new FluidTank(16_000,
                f -> !replicator && f.isSame(ModFluids.get(FluidKind.MATTER_CATALYST)),
                !replicator, false, this::setChanged);
        this.fluidHandler = replicator ? tank : new CombinedResourceHandler<>(tank, catalyst);
    }

    public ResourceHandler<FluidResource> fluidHandler() { return fluidHandler; }

    /** The catalyst waiting to be consumed, visible so the screen can say so. */
    public FluidTank catalyst() { return catalyst; }

    private static Fluid uu() {
        return ModFluids.get(FluidKind.UU_MATTER);
    }

    public FluidTank tank() { return tank; }
    public boolean isReplicator() { return replicator; }

    /** EU per mB right now: cheaper while an amplifier is active. */
    public int euPerMb() {
        // 20000 while a cheap mB is owed, else 100000. Re-read on each pass of the fabricate loop,
        // since making a mB can end the discount.
        return amplifier > 0 ? 20_000 : 100_000;
    }

    @Override
    public void serverTick(ServerLevel level) {
        if (explodeIfOvervolted(level)) return;
        boolean working = replicator ? replicate() : fabricate();
        // The fabricator pushes its product into the fluid network.
        if (!replicator && tank.amount() > 0) {
            // Only the amount the network reports as pushed is drained. The rest stays for the
            // next tick.
            tank.drain(FluidNet.get(level).push(level, worldPosition, uu(), tank.amount()));
        }
        setLit(working);
    }

    private boolean fabricate() {
        // One mB of catalyst buys one mB of UU matter at the cheaper rate.
        if (amplifier == 0 && catalyst.amount() > 0) {
            // At most one mB of catalyst becomes an amplifier at a time. This happens even when
            // the UU tank is full.
            catalyst.drain(1);
            amplifier = 1;
        }
        // Nothing is paid while the tank is full, so no EU goes to matter that cannot be stored.
        if (tank.capacity() - tank.amount() < 1) return false;
        // Pays up to twice the tier voltage per tick. For a 128 V tier that is 256 EU, so a
        // full-price mB takes about 391 ticks and a catalysed one about 79.
        int pay = Math.min(energy, tier.voltage * 2);
        if (pay <= 0) return false;
        useEnergy(pay);
        paid += pay;
        // EU beyond one mB carries over in paid. The loop stops when the tank fills, leaving any
        // surplus banked.
        while (paid >= euPerMb() && tank.capacity() - tank.amount() >= 1) {
            paid -= euPerMb();
            tank.fill(uu(), 1);
            // Each mB made uses up one amplifier.
            if (amplifier > 0) amplifier--;
        }
        setChanged();
        return true;
    }

    private boolean replicate() {
        Item pattern = DataOrbItem.pattern(items.get(ORB_SLOT));
        // No pattern gives a cost of -1, which the check below rejects; a cost of 0 is rejected
        // the same way.
        int cost = pattern == null ? -1 : UuMatter.cost(new ItemStack(pattern));
        ItemStack output = items.get(OUTPUT_SLOT);
        // Room means an empty output, or one more of the same item while it is below its stack
        // limit.
        boolean room = output.isEmpty() || output.is(pattern) && output.getCount() < output.getMaxStackSize();
        // The full UU cost must already be in the tank before any EU is paid.
        if (cost <= 0 || !room || tank.amount() < cost) return false;
        // Payment is kept only while the pattern stays the same.
        if (paidFor != pattern) { paid = 0; paidFor = pattern; } // switching patterns starts over
        // A cost of 4 mB needs 8192 EU; at 256 EU a tick that is 32 ticks.
        long needed = cost * 2048L; // 2048 EU per mB of the pattern's cost
        // Pay at most twice the tier voltage per tick, and never more than is still owed.
        int pay = (int) Math.max(0, Math.min(Math.min((long) energy, tier.voltage * 2L), needed - paid));
        // The UU matter is drained only once the full EU cost has been paid.
        if (pay <= 0 && paid < needed) return false;
        useEnergy(pay);
        paid += pay;
        // Finishing clears paid for the next copy. paidFor stays, so the same pattern continues
        // without a reset.
        if (paid >= needed) {
            paid = 0;
            tank.drain(cost);
            if (output.isEmpty()) items.set(OUTPUT_SLOT, new ItemStack(pattern));
            else output.grow(1);
        }
        setChanged();
        return true;
    }

    public long paid() { return paid; }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.energy(energy, capacity()));
        lines.add(InfoProvider.fluid(tank));
        if (replicator) {
            Item pattern = DataOrbItem.pattern(items.get(ORB_SLOT));
            lines.add(pattern == null
                    ? Component.translatable("message.belvatix.replicator_no_orb")
                    : Component.translatable("message.belvatix.replicator_pattern",
                            pattern.getName(pattern.getDefaultInstance()),
                            UuMatter.cost(new ItemStack(pattern))));
        } else {
            // The second figure is the number of cheap mB still to come: the active amplifier plus
            // one per mB of catalyst.
            lines.add(Component.translatable("message.belvatix.mass_fab_status", euPerMb(), amplifier + catalyst.amount()));
        }
    }

    // --- containers: the replicator trades items, the fabricator nothing ----------------------
    @Override
    public int[] automationOutputSlots() {
        return replicator ? new int[] {OUTPUT_SLOT} : NO_SLOTS;
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // The fabricator exposes no slots on any face.
        return replicator ? REPLICATOR_SLOTS : FABRICATOR_SLOTS;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only a Data Orb, and only in slot 0. The output slot is filled by the machine itself.
        if (replicator) return slot == ORB_SLOT && stack.is(PowerRegistry.DATA_ORB.get());
        return false;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction cardinal) {
        return canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return replicator && slot == OUTPUT_SLOT;
    }

    @Override
    protected Component getDefaultName() {
        return this.getBlockState().getBlock().getName();
    }

    @Override
    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The tank is always restored as UU matter; only its amount is saved.
        tank.setContents(uu(), input.getIntOr("uu", 0));
        paid = input.getLongOr("paid", 0);
        amplifier = input.getIntOr("amplifier", 0);
        // A missing or unknown item id leaves paidFor null, so the next replicate call starts
        // payment over.
        paidFor = input.getString("paid_for").map(Identifier::tryParse)
                .flatMap(BuiltInRegistries.ITEM::getOptional).orElse(null);
        catalyst.setContents(ModFluids.get(FluidKind.MATTER_CATALYST), input.getIntOr("catalyst", 0));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("uu", tank.amount());
        output.putLong("paid", paid);
        output.putInt("amplifier", amplifier);
        if (paidFor != null) output.putString("paid_for", BuiltInRegistries.ITEM.getKey(paidFor).toString());
        output.putInt("catalyst", catalyst.amount());
    }
}
