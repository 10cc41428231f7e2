package com.belvatix.blockentity;

import com.belvatix.TechyConfig;
import com.belvatix.block.FusionReactorBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.DynamoHatchBlockEntity;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.machine.FusionMark;
import com.belvatix.machine.FusionReactions;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.registry.ModBlockEntities;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Controller of a fusion reactor. The {@link FusionMark} sets the structure pattern, the
 * fuels and the output; the controller charges from energy hatches until ignition and then
 * burns one unit of each fuel per tick.
 *
 * <p>A mark with {@code plasmaPerTick} makes plasma from the first {@link FusionReactions}
 * reaction whose fuels are available; reactions with a dust tag also consume dust items
 * from the input buses, one item giving 8 plasma. Other marks generate energy into the
 * dynamo hatches and a unit of helium. After 20 ticks without fuel the reactor goes out.
 */
public class FusionReactorBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
  private static final int[] NO_SLOTS = new int[0];
  private final FusionMark mark;
  private final MultiblockController structure;
  /** Energy collected towards ignition. */
  private int charge;
  private boolean ignited;
  /** Consecutive burn ticks without usable fuel. */
  private int starving;
  /** Consecutive ticks the structure has not been formed. */
  private int unformed;
  public static final int UNFORMED_TICKS = 100;
  /** Plasma credit left over from dust already consumed, for the reaction named by
   *  {@link #dustCreditTag}. */
  private int dustPlasma;
  private String dustCreditTag = "";

  public FusionReactorBlockEntity(BlockPos pos, BlockState state) {
    // The controller has no item slots of its own. Fuel, dust and output all pass through the
    // structure's hatches, buses and tanks.
    super(ModBlockEntities.FUSION_REACTOR.get(), pos, state, 0);
    // The mark comes from the block, so this entity can only sit on a FusionReactorBlock.
    mark = ((FusionReactorBlock) state.getBlock()).mark;
    structure = new MultiblockController(mark.pattern.get());
  }

  @Override
  public MultiblockController structure() {
    return structure;
  }

  @Override
  public void checkStructure() {
    if (level != null) {
      structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }
  }

  public boolean ignited() {
    return ignited;
  }

  public int charge() {
    return charge;
  }

  @Override
  public void serverTick(ServerLevel level) {
    int chargeBefore = charge;
    boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    if (!formed) {
      // An ignited reactor goes out once the structure has stayed broken for
      // UNFORMED_TICKS ticks; collected charge is kept.
      if (ignited && ++unformed >= UNFORMED_TICKS) {
        ignited = false;
        setChanged();
      }
      setLit(false);
      changedWhile(false);
      return;
    }
    // Any formed tick resets the count, so only an unbroken run of UNFORMED_TICKS puts the reactor
    // out.
    unformed = 0;

    if (!ignited) {
      for (EnergyHatchBlockEntity eu : structure.energyHatches(level)) {
        // Each hatch is asked only for the shortfall. With startupEu 10000 and charge 9000, the
        // next hatch is asked for 1000.
        charge += eu.drain(mark.startupEu - charge);
      }
      if (charge >= mark.startupEu) {
        // Ignition spends all of the charge. Starving is reset so the new burn gets its full 20
        // ticks before it can go out.
        charge = 0;
        ignited = true;
        starving = 0;
      }
    } else {
      burn(level);
    }
    setLit(ignited);
    // Saved while burning, or when charge moved during charging.
    changedWhile(ignited || charge != chargeBefore);
  }

  private void burn(ServerLevel level) {
    List<FluidTank> inputs = structure.inputTanks(level);
    // Plasma marks ignore the mark's own fuelA and fuelB and take their fuels from FusionReactions
    // instead.
    if (mark.plasmaPerTick > 0) {
      makePlasma(level, inputs);
      return;
    }
    FluidTank fuelA = tankWith(inputs, ModFluids.get(mark.fuelA));
    FluidTank fuelB = tankWith(inputs, ModFluids.get(mark.fuelB));
    List<DynamoHatchBlockEntity> dynamos = structure.dynamoHatches(level);
    // Summed as long so several large dynamo capacities cannot overflow an int.
    long room = dynamos.stream().mapToLong(d -> (long) d.capacity() - d.energy()).sum();
    // A single tank can supply both fuels only while it holds at least two units.
    if (fuelA != null && fuelA == fuelB && fuelA.amount() < 2) fuelB = null;
    // Only missing fuel counts as starving; full dynamos just pause the burn.
    if (fuelA == null || fuelB == null) {
      if (++starving >= 20) ignited = false;
      return;
    }
    starving = 0;
    // The whole tick's energy must fit in the dynamos. Otherwise nothing is burned, and starving
    // is already reset.
    if (room < TechyConfig.generated(mark.euPerTick)) return;

    fuelA.drain(1);
    fuelB.drain(1);
    int left = TechyConfig.generated(mark.euPerTick);
    for (DynamoHatchBlockEntity dynamo : dynamos) {
      if (left <= 0) break;
      // fill returns what it accepted, so the energy spills over into the following dynamos in
      // list order.
      left -= dynamo.fill(left);
    }
    // One unit of helium per burn, into the first output tank that takes it.
    for (FluidTank output : structure.outputTanks(level)) {
      if (output.fill(ModFluids.get(FluidKind.HELIUM), 1) > 0) break;
    }
  }

  private void makePlasma(ServerLevel level, List<FluidTank> inputs) {
    List<FluidTank> outputs = structure.outputTanks(level);
    // List order sets priority: the first reaction that can run this tick is the only one that
    // does.
    for (FusionReactions.Reaction reaction : FusionReactions.of(mark)) {
      FluidTank fuelA = tankWith(inputs, ModFluids.get(reaction.fuelA()));
      if (fuelA == null) continue;
      FluidTank fuelB = reaction.fuelB() == null ? null : tankWith(inputs, ModFluids.get(reaction.fuelB()));
      if (reaction.fuelB() != null && (fuelB == null || fuelA == fuelB && fuelA.amount() < 2)) continue;
      // Skip a dust reaction when the stored credit plus the available dust cannot cover a tick.
      int credit = reaction.dustTag() != null && reaction.dustTag().equals(dustCreditTag) ? dustPlasma : 0;
      // Dust is counted only up to plasmaPerTick / 8 + 1 items. With plasmaPerTick 20 and credit
      // 4, two items (16 plasma) are enough to run.
      if (reaction.dustTag() != null && credit < mark.plasmaPerTick
          && credit + 8 * countDust(level, reaction.dustTag(), mark.plasmaPerTick / 8 + 1) < mark.plasmaPerTick) continue;
      Fluid out = ModFluids.get(reaction.plasma());
      int space = FluidTank.room(outputs, out);
      // Fuel is present, so a full output only pauses the reactor and never counts towards going
      // out.
      starving = 0;
      if (space < mark.plasmaPerTick) return; // no room for a tick of plasma: burn nothing
      if (reaction.dustTag() != null) {
        // Credit belongs to one dust tag; switching reactions discards it.
        if (!reaction.dustTag().equals(dustCreditTag)) {
          dustPlasma = 0;
          dustCreditTag = reaction.dustTag();
        }
        // Items are taken one at a time. With plasmaPerTick 20 and no credit, three items give 24
        // plasma, and 4 stays as credit for the next tick.
        while (dustPlasma < mark.plasmaPerTick) {
          Map.Entry<ItemBusBlockEntity, Integer> stack = findDust(level, reaction.dustTag());
          if (stack == null) break;
          stack.getKey().removeItem(stack.getValue(), 1);
          dustPlasma += 8;
        }
        // Dust already taken here stays as credit under this tag, and the next reaction is tried.
        if (dustPlasma < mark.plasmaPerTick) continue;
        dustPlasma -= mark.plasmaPerTick;
      }
      fuelA.drain(1);
      if (fuelB != null) fuelB.drain(1);
      int left = mark.plasmaPerTick;
      for (FluidTank output : outputs) {
        if (left <= 0) break;
        left -= output.fill(out, left);
      }
      // At most one reaction runs per tick.
      return;
    }
    // No reaction could run this tick.
    if (++starving >= 20) ignited = false;
  }

  /** The first input bus slot holding an item of the tag, or {@code null}. */
  private Map.@Nullable Entry<ItemBusBlockEntity, Integer> findDust(ServerLevel level, String tag) {
    // The tag string is parsed as an identifier, and Identifier.parse throws if it is not valid.
    TagKey<Item> dust = TagKey.create(Registries.ITEM, Identifier.parse(tag));
    for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
      for (int slot = 0; slot < bus.getContainerSize(); slot++) {
        if (bus.getItem(slot).is(dust)) return Map.entry(bus, slot);
      }
    }
    return null;
  }

  /** Counts items of the tag in the input buses, stopping a bus's scan once
   *  {@code enough} have been found. */
  private int countDust(ServerLevel level, String tag, int enough) {
    TagKey<Item> dust = TagKey.create(Registries.ITEM, Identifier.parse(tag));
    int count = 0;
    for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
      for (int slot = 0; slot < bus.getContainerSize() && count < enough; slot++) {
        if (bus.getItem(slot).is(dust)) count += bus.getItem(slot).getCount();
      }
    }
    return count;
  }

  private static @Nullable FluidTank tankWith(List<FluidTank> tanks, Fluid fluid) {
    for (FluidTank tank : tanks) {
      // Fluids are compared by identity, and empty tanks never count as a source.
      if (tank.fluid() == fluid && tank.amount() > 0) return tank;
    }
    return null;
  }

  @Override
  protected @Nullable SoundEvent workingSound() {
    return SoundEvents.BEACON_AMBIENT;
  }

  @Override
  public @Nullable Component status() {
    if (!structure.isFormed()) return Component.translatable("message.belvatix.multiblock_incomplete");
    // Shown in thousands with integer division, so 2500 of 10000 shows as 2 of 10.
    return ignited
        ? mark.plasmaPerTick > 0
            ? Component.translatable("message.belvatix.fusion_plasma", mark.plasmaPerTick)
            : Component.translatable("message.belvatix.fusion_running", mark.euPerTick)
        : Component.translatable("message.belvatix.fusion_charging", charge / 1000, mark.startupEu / 1000);
  }

  /** Charge ramps up on the bar, then holds full while it burns. */
  @Override
  public float energyFill() {
    // A charge of 2500 toward a startupEu of 10000 fills the bar to 0.25.
    return ignited ? 1F : (float) charge / mark.startupEu;
  }

  @Override
  public void addInfo(List<Component> lines) {
    Component status = status();
    if (status != null) lines.add(status);
  }

  @Override
  public int[] getSlotsForFace(Direction side) {
    return NO_SLOTS;
  }

  public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
    return false;
  }

  public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
    return false;
  }

  protected Component getDefaultName() {
    return getBlockState().getBlock().getName();
  }

  protected @Nullable AbstractContainerMenu createMenu(int id, Inventory player) {
    return null;
  }

  @Override
  protected void loadAdditional(ValueInput input) {
    super.loadAdditional(input);
    charge = input.getIntOr("charge", 0);
    ignited = input.getBooleanOr("ignited", false);
    dustPlasma = input.getIntOr("dust_plasma", 0);
    dustCreditTag = input.getStringOr("dust_credit_tag", "");
  }

  @Override
  protected void saveAdditional(ValueOutput output) {
    super.saveAdditional(output);
    output.putInt("charge", charge);
    output.putBoolean("ignited", ignited);
    output.putInt("dust_plasma", dustPlasma);
    // An empty tag is not written. On load it comes back as "", which no reaction's dust tag
    // matches.
    if (!dustCreditTag.isEmpty()) output.putString("dust_credit_tag", dustCreditTag);
  }
}
