package com.belvatix.blockentity;

import com.belvatix.block.LightningRodBlock;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.EnergySource;
import com.belvatix.energy.VoltageTier;
import com.belvatix.registry.MachineRegistries;
import com.belvatix.registry.ModBlocks;
import com.belvatix.space.SpaceEnvironment;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The lightning harvester: thunderstorms → stored EU → the energy net.
 *
 * <p><b>The mast is the machine.</b> Stack steel frames above the rod, keep
 * the sky above the mast clear, and wait for a thunderstorm: every
 * {@value #CHECK_INTERVAL} ticks a strike is rolled, with odds of one in
 * {@value #STRIKE_ODDS} divided by the mast height. A strike spawns a
 * harmless visual bolt at the mast top and banks {@link #strikeEu()}.
 * A short or covered mast, or an airless world, never gets struck.
 *
 * <p>The stored energy is sent out at the tier's voltage, up to
 * {@value #AMPS} packets per tick.
 */
public class LightningRodBlockEntity extends MachineBlockEntity implements EnergySource {
	/** Most packets the buffer sends per tick. */
	public static final int AMPS = 4;
	/** Strike check cadence, ticks. */
	public static final int CHECK_INTERVAL = 20;
	/** Strike odds per check at mast height 1; divided by the mast height. */
	public static final int STRIKE_ODDS = 600;

	private final VoltageTier tier;
	// Stored EU.
	private long energy;
	// Surveyed mast height, refreshed on every strike check.
	private int mast;
	// Did that survey find a sky?
	private boolean open;
	private int strikes;

	public LightningRodBlockEntity(BlockPos pos, BlockState state) {
		super(MachineRegistries.LIGHTNING_ROD.get(), pos, state, 0);
		this.tier = ((LightningRodBlock) state.getBlock()).tier;
	}

	public VoltageTier tier() {
		return this.tier;
	}

	/** Steel frames needed above the rod for this tier. */
	public int minMast() {
		// HV needs 4 frames, and each tier above needs 2 more: 6, 8, and so on.
		return 4 + 2 * (this.tier.ordinal() - VoltageTier.HV.ordinal());
	}

	/** EU banked per strike; quadruples with each tier above HV. */
	public long strikeEu() {
		// Shifting left by 2 per tier multiplies by 4: 2,000,000 at HV, 8,000,000 one tier up,
		// 32,000,000 two tiers up.
		return 2_000_000L << (2 * (this.tier.ordinal() - VoltageTier.HV.ordinal()));
	}

	/** Four strikes' worth. */
	public long capacity() {
		// HV holds 8,000,000 EU.
		return this.strikeEu() * 4;
	}

	public long energy() {
		return this.energy;
	}

	public int strikes() {
		return this.strikes;
	}

	public boolean ready() {
		return this.mast >= this.minMast() && this.open;
	}

	/** Measure the mast: consecutive frame steel from the rod's top, and whether the sky above it is clear. */
	public void survey(ServerLevel level) {
		this.mast = 0;
		BlockPos pos = this.worldPosition.above();

		// The 64-frame cap bounds both the survey loop and the strike odds.
		while (level.getBlockState(pos).is(ModBlocks.STEEL_FRAME.get()) && this.mast < 64) {
			this.mast++;
			pos = pos.above();
		}

		// pos is now the first non-frame block above the mast — the sky, or a roof.
		this.open = this.mast > 0 && level.getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY();
	}

	/** Where the bolt lands: top of the surveyed mast. */
	public BlockPos mastTop() {
		return this.worldPosition.above(this.mast);
	}

	@Override
	public void serverTick(ServerLevel level) {
		long energyBefore = this.energy;
		int mastBefore = this.mast;
		int strikesBefore = this.strikes;
		boolean openBefore = this.open;

		if (level.getGameTime() % CHECK_INTERVAL == 0) {
			this.survey(level);

			// Airless worlds have no weather to strike from.
			if (this.ready() && level.isThundering() && !SpaceEnvironment.isAirless(level) && level.getRandom().nextInt(Math.max(1, STRIKE_ODDS / this.mast)) == 0) {
				this.strike(level);
			}
		}

		if (this.energy >= this.tier.voltage) {
			// Example: 10,000 EU at 2048 V is 4 packets, capped at AMPS. Only the packets actually
			// sent are deducted.
			int packets = (int) Math.min(AMPS, this.energy / this.tier.voltage);
			int sent = EnergyNet.get(level).send(level, this.worldPosition, this.tier.voltage, packets);
			this.energy -= (long) sent * this.tier.voltage;
		}

		this.setLit(this.energy > 0);
		// Marks the rod changed only when something moved, not on every tick.
		this.changedWhile(this.energy != energyBefore || this.mast != mastBefore || this.strikes != strikesBefore || this.open != openBefore);
	}

	public void strike(ServerLevel level) {
		var bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);

		if (bolt != null) {
			bolt.snapTo(Vec3.atBottomCenterOf(this.mastTop()));
			bolt.setVisualOnly(true);
			// No stray zaps — the bolt is only for show.
			bolt.setDamage(0.0F);
			level.addFreshEntity(bolt);
		}

		// A strike on a nearly full buffer banks only up to capacity; the rest is lost.
		this.energy = Math.min(this.capacity(), this.energy + this.strikeEu());
		this.strikes++;
		this.setChanged();
	}

	@Override
	public int outputVoltage() {
		return this.tier.voltage;
	}

	// Every face but the top, where the mast stands.
	@Override
	public boolean outputsTo(Direction side) {
		return side != Direction.UP;
	}

	@Override
	public float energyFill() {
		return (float) ((double) this.energy / this.capacity());
	}

	public @Nullable Component status() {
		return this.mast < this.minMast()
			? Component.translatable("message.belvatix.lightning_rod_short_mast", this.mast, this.minMast())
			: (
				!this.open
					? Component.translatable("message.belvatix.lightning_rod_covered")
					: (Component.translatable("message.belvatix.lightning_rod_ready", this.mast, this.strikes))
			);
	}

	@Override
	public void addInfo(List<Component> lines) {
		Component status = this.status();

		if (status != null) {
			lines.add(status);
		}

		lines.add(Component.translatable("message.belvatix.lightning_rod_stored", this.energy, this.capacity(), this.tier.voltage, AMPS));
	}

	@Override
	public int[] getSlotsForFace(Direction side) {
		return new int[0];
	}

	@Override
	@SuppressWarnings("null")
	public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
		return false;
	}

	@Override
	@SuppressWarnings("null")
	public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
		return false;
	}

	@Override
	protected Component getDefaultName() {
		return this.getBlockState().getBlock().getName();
	}

	// The rod has no inventory, so no menu.
	@Override
	@SuppressWarnings("null")
	protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
		return null;
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		this.energy = input.getLongOr("energy", 0L);
		this.strikes = input.getIntOr("strikes", 0);
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putLong("energy", this.energy);
		output.putInt("strikes", this.strikes);
	}
}
