/*
 * Keeps one fluid in a FluidTank sized by the TankBlock it sits in, with StorageModes deciding
 * which fluids are accepted and whether surplus of the held fluid is voided. Each server tick
 * offers the whole content to the FluidNet going down and drains what the net reports, then lets
 * the modes act. After that it sends a block update at most every five ticks, and only when fluid
 * or amount changed. Contents persist both as "fluid" and "amount" keys in saved data and as data
 * components on the dropped item.
 */
package com.belvatix.blockentity;

import com.belvatix.block.TankBlock;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.FluidTank;
import com.belvatix.qol.StorageModes;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.ModDataComponents;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Single-fluid tank whose capacity comes from its block. It pushes its content
 * downwards into the fluid net, and keeps its content and storage settings as
 * data components when broken.
 */
public class TankBlockEntity extends BlockEntity implements InfoProvider {
    /**
     * Public capacity constants; the tank built in the constructor takes its size from the block's
     * own capacity field, not from these. The largest is under half of Integer.MAX_VALUE.
     */
    public static final int CAPACITY = 64000;
    public static final int SUPER_CAPACITY = 4000000;
    public static final int QUANTUM_CAPACITY = 1000000000;
    /** Ticks between client syncs of the tank contents. */
    private static final int SYNC_INTERVAL = 5;

    private final FluidTank tank;
    /**
     * Last fluid and amount sent to clients; starting at empty and zero means a loaded tank with
     * content syncs on the first sync tick, while an empty one sends nothing.
     */
    private Fluid syncedFluid = Fluids.EMPTY;
    private int syncedAmount;

    public TankBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TANK.get(), pos, state);
        // The block in the state must be a TankBlock or the cast fails. The filter reads modes
        // when it is called, and field initializers run before this body, so modes is already set.
        tank = new FluidTank(((TankBlock) state.getBlock()).capacity,
            fluid -> modes.acceptsFluid(fluid), true, true, this::setChanged) {
            // Void overflow: report the whole offer of the stored fluid as
            // accepted, so the excess is consumed; the tank still only keeps
            // what fits.
            @Override
            public int insert(int index, FluidResource resource, int amount,
                    TransactionContext transaction) {
                // Taken before super.insert, because afterwards even a tank that started empty
                // would hold the fluid. Example: 63000 of water in 64000, offered 5000 water with
                // voidOverflow on: super inserts 1000 and 5000 is returned; an empty tank offered
                // 70000 returns only 64000.
                boolean held = amount() > 0 && fluid().isSame(resource.getFluid());
                int inserted = super.insert(index, resource, amount, transaction);
                return inserted < amount && TankBlockEntity.this.modes.voidOverflow
                    && held
                    ? amount : inserted;
            }
        };
    }

    public final StorageModes modes = new StorageModes();

    public FluidTank tank() {
        return tank;
    }

    /**
     * Whatever amount push reports is drained, so the tank loses only what the net took, and
     * modes.tickTank then sees the content after pushing.
     */
    public void serverTick(ServerLevel level) {
        if (tank.amount() > 0) {
            tank.drain(FluidNet.get(level).push(level, worldPosition, tank.fluid(),
                tank.amount(), Direction.DOWN));
        }
        modes.tickTank(this, level);

        // Sync contents to clients only every few ticks, and only when they changed.
        if (level.getGameTime() % SYNC_INTERVAL == 0
                && (tank.amount() != syncedAmount || tank.fluid() != syncedFluid)) {
            // Recorded before sending so later changes compare against what clients now hold.
            syncedAmount = tank.amount();
            syncedFluid = tank.fluid();
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends only what saveAdditional writes: the storage modes, plus fluid and amount when the
        // tank is not empty.
        return saveCustomOnly(registries);
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(InfoProvider.fluid(tank));
        modes.describe(lines);
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        // An item without a fluid component falls back to EMPTY, which empties the tank on
        // placement; a missing settings component reaches modes.apply as null.
        SimpleFluidContent stored = components.getOrDefault(
            ModDataComponents.FLUID_CONTENT.get(), SimpleFluidContent.EMPTY);
        tank.setContents(stored.getFluid(), stored.getAmount());
        modes.apply(components.get(ModDataComponents.STORAGE_SETTINGS.get()));
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        // Only a non-empty tank and non-default settings add components, so a fresh empty tank
        // drops with neither.
        if (tank.amount() > 0) {
            components.set(ModDataComponents.FLUID_CONTENT.get(),
                SimpleFluidContent.copyOf(new FluidStack(tank.fluid(), tank.amount())));
        }
        if (!modes.isDefault()) {
            components.set(ModDataComponents.STORAGE_SETTINGS.get(), modes.saved());
        }
    }

    @Override
    public void removeComponentsFromTag(ValueOutput output) {
        // Strips the keys the components already carry, so the item's block-entity data holds no
        // second copy.
        output.discard("fluid");
        output.discard("amount");
        StorageModes.discard(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key, an unparsable id or an unregistered fluid all end as EMPTY, and then the
        // amount is forced to 0 so no amount is kept without a fluid.
        Fluid fluid = input.getString("fluid")
            .map(Identifier::tryParse)
            .map(BuiltInRegistries.FLUID::getValue)
            .orElse(Fluids.EMPTY);
        tank.setContents(fluid, fluid == Fluids.EMPTY ? 0 : input.getIntOr("amount", 0));
        modes.load(input);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        // An empty tank writes no fluid keys, which loadAdditional reads back as EMPTY and 0.
        modes.save(output);
        super.saveAdditional(output);
        if (tank.amount() > 0) {
            output.putString("fluid", BuiltInRegistries.FLUID.getKey(tank.fluid()).toString());
            output.putInt("amount", tank.amount());
        }
    }
}
