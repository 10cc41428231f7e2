/*
 * Runs a multiblock ore generator that never breaks world blocks. While the structure is formed
 * with an energy tier of ZPM or higher and its input tanks hold enough lubricant or water, each
 * server tick spends energy from the energy hatches to advance progress. At 20 progress it creates
 * ore stacks instead. The static host, pickOre and oreItem methods turn the dimension into an ore
 * host, then a weighted vein, then a layer material, then a registered item. The haul is placed
 * into the output buses, and only after that is the fluid drained and progress reset. Progress is
 * the only persisted state; the working flag is recomputed every tick and drives the lit state and
 * the status text.
 */
package com.belvatix.blockentity;

import com.belvatix.api.TechyBalance;
import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.compat.DataVeins;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.FluidTank;
import com.belvatix.fluid.ModFluids;
import com.belvatix.material.Materials;
import com.belvatix.material.OreStone;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;
import com.belvatix.multiblock.BusOutput;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.PowerRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A ZPM+ Void Miner. Ores are never actually mined: every 20 ticks of work
 * the miner rolls a vein for the dimension's OreHost and one of its
 * primary / secondary / between / sporadic materials. UV and above roll 3 times.
 *
 * It needs lubricant or water in the hatches. With lubricant, it needs half the EU cost.
 */
public class VoidMinerBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
    /**
     * One shared empty array is returned for every face, so no slot is exposed from outside.
     */
    private static final int[] NO_SLOTS = new int[0];

    /**
     * Holds this miner's pattern and is the only route to the formed state, energy hatches, output
     * buses and input tanks that each tick reads.
     */
    private final MultiblockController structure = new MultiblockController(Multiblocks.VOID_MINER);
    /**
     * Counts powered ticks from 0 to 20; once at 20, ticks with fluid present try to output
     * instead of spending energy.
     */
    private int progress;
    /**
     * Set only during a tick that spent energy or delivered a haul; status reads it to choose
     * between working and waiting.
     */
    private boolean working;

    public VoidMinerBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.VOID_MINER_ENTITY.get(), pos, state, 0);
    }

    @Override
    public MultiblockController structure() {
        return structure;
    }

    @Override
    public void checkStructure() {
        if (level == null) return;
        // The pattern is matched relative to the controller's FACING property, so it follows how
        // the block was placed.
        structure.check(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.BEACON_AMBIENT;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Cleared first so every path that does no work leaves the machine unlit.
        working = false;
        boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        // The tier stays null when unformed, and a null from energyTier is rejected by the same
        // check.
        VoltageTier tier = formed ? structure.energyTier(level) : null;
        if (formed && tier != null && tier.ordinal() >= VoltageTier.ZPM.ordinal()) {
            // Totals are summed over all input tanks; when both fluids are present lubricant wins,
            // which halves the cost and is what gets drained.
            boolean lubricant = fluid(level, lubricant()) >= 100;
            boolean water = fluid(level, Fluids.WATER) >= 1000;
            // Integer division: a voltage of 1001 would cost 500 per tick on lubricant.
            int euPerTick = lubricant ? tier.voltage / 2 : tier.voltage;
            if (progress < 20) {
                // Fluid only has to be present while progress builds; none is used here, and a
                // tick without enough stored energy leaves progress unchanged.
                if ((lubricant || water) && energy(level) >= euPerTick) {
                    drainEnergy(level, euPerTick);
                    progress++;
                    working = true;
                }
            } else if (lubricant || water) {
                List<ItemStack> haul = new ArrayList<>();
                // Tiers are compared by declaration order, so UV and every later tier get 3 rolls
                // and the tiers from ZPM up to UV get 1.
                int rolls = tier.ordinal() >= VoltageTier.UV.ordinal() ? 3 : 1;
                for (int i = 0; i < rolls; i++) {
                    ItemStack ore = pickOre(host(level), level.getRandom());
                    // Rolls that found no vein or no registered item are dropped, so the haul can
                    // hold fewer stacks than rolls.
                    if (!ore.isEmpty()) haul.add(ore);
                }
                // Only when the first put, called with true, succeeds is the second put made, the
                // fluid drained and progress reset; otherwise progress stays at 20 and the rolls
                // are redone next tick with fresh random ores.
                if (BusOutput.put(structure.outputBuses(level), haul, true)) {
                    BusOutput.put(structure.outputBuses(level), haul, false);
                    // The amounts drained match the thresholds tested above: 100 of lubricant or
                    // 1000 of water.
                    drainFluid(level, lubricant ? lubricant() : Fluids.WATER, lubricant ? 100 : 1000);
                    progress = 0;
                    working = true;
                }
            }
        }
        // Both calls get false on unformed, underpowered or dry ticks, since working was cleared
        // at the start.
        setLit(working);
        changedWhile(working);
    }

    /**
     * The OreHost of the dimension this miner is in.
     */
    public static TechMaterial.OreHost host(Level level) {
        // The vanilla Nether and End map directly before any name lookup.
        if (level.dimension() == Level.NETHER) return TechMaterial.OreHost.NETHER;
        if (level.dimension() == Level.END) return TechMaterial.OreHost.END;
        // A planet's dimension (belvatix:mars) has the host of its name; any other the overworld's.
        Identifier id = level.dimension().identifier();
        // A match needs the "belvatix" namespace, so a path naming a host in any other namespace
        // still falls back to OVERWORLD.
        for (TechMaterial.OreHost h : TechMaterial.OreHost.values()) {
            if (id.getNamespace().equals("belvatix") && h.name().equalsIgnoreCase(id.getPath())) return h;
        }
        return TechMaterial.OreHost.OVERWORLD;
    }

    /**
     * One ore roll: a weighted vein pick for the host, then one of its
     * primary/secondary/between/sporadic materials. EMPTY = no vein defined
     * for this OreHost.
     */
    public static ItemStack pickOre(TechMaterial.OreHost host, RandomSource random) {
        // Weighted vein pick for this host, using the balance-adjusted weights.
        List<OreVein> options = new ArrayList<>();
        // Sum of the balance-adjusted weights of this host's veins; it stays 0 when the host has
        // none, which also keeps getLast from running on an empty list.
        int totalWeight = 0;
        for (OreVein vein : OreVein.values()) {
            if (vein.host != host) continue;
            options.add(vein);
            totalWeight += TechyBalance.veinWeight(
                    DataVeins.id(vein), vein.weight);
        }
        if (totalWeight == 0) return ItemStack.EMPTY;
        // The pick lies in the range 0 to totalWeight - 1, and the walk below subtracts weights
        // from it in list order.
        int pick = random.nextInt(totalWeight);
        // Fallback if the second pass, which reads veinWeight again, never takes pick below zero.
        OreVein chosen = options.getLast();
        for (OreVein vein : options) {
            int bonused = TechyBalance.veinWeight(
                    DataVeins.id(vein), vein.weight);
            // Example: weights 3 and 5 give a total of 8; a pick of 4 leaves 1 after the first
            // vein and -4 after the second, so the second is chosen.
            if ((pick -= bonused) < 0) { chosen = vein; break; }
        }
        // Which of the 9 layers we landed in: 0-2 primary, 3-5 secondary, 6-7 between, 8 sporadic.
        int layer = random.nextInt(9);
        String material = layer < 3 ? chosen.primary
                : layer < 6 ? chosen.secondary
                : layer < 8 ? chosen.between : chosen.sporadic;
        return oreItem(material, host);
    }

    /**
     * The ore item of one material id on the host's base stone. Known materials
     * use their own ore block (on their main stone if they don't occur in the
     * host's rock); unknown ids fall back to vanilla `"<name>_ore"` items.
     * EMPTY if no such item is registered.
     */
    public static ItemStack oreItem(String materialId, TechMaterial.OreHost host) {
        // Every host other than NETHER and END, including planet hosts, uses plain stone.
        OreStone rock = host == TechMaterial.OreHost.NETHER ? OreStone.NETHERRACK
                : host == TechMaterial.OreHost.END ? OreStone.END_STONE : OreStone.STONE;
        // Linear search by id; null means the id is not one of Materials.ALL.
        TechMaterial material = Materials.ALL.stream()
                .filter(m -> m.id().equals(materialId)).findFirst().orElse(null);
        List<String> ids;
        if (material != null) {
            OreStone main = material.mainStone();
            // Uses the host's rock when the material occurs in it, else its main stone, so a
            // material that does not occur in netherrack still yields its ore in the Nether.
            OreStone stoneOfDome = material.occursIn(rock) ? rock : main;
            ids = List.of(material.oreBlockId(stoneOfDome));
        } else {
            String nether = host == TechMaterial.OreHost.NETHER ? "nether_" : "";
            // In the Nether "gold" tries minecraft:nether_gold_ore before minecraft:gold_ore;
            // elsewhere both entries are the same id.
            ids = List.of("minecraft:" + nether + materialId + "_ore",
                    "minecraft:" + materialId + "_ore");
        }
        for (String id : ids) {
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
            // An unknown id looks up as AIR, so the first id that resolves to a real item wins.
            if (item != Items.AIR) return new ItemStack(item);
        }
        return ItemStack.EMPTY;
    }

    private static Fluid lubricant() {
        return ModFluids.get(FluidKind.LUBRICANT);
    }

    private int fluid(ServerLevel level, Fluid fluid) {
        // Counts every tank holding the fluid, so 60 in one tank and 40 in another meet the 100
        // lubricant threshold.
        return structure.inputTanks(level).stream()
                .filter(t -> t.fluid().isSame(fluid))
                .mapToInt(FluidTank::amount).sum();
    }

    private void drainFluid(ServerLevel level, Fluid fluid, int amount) {
        for (FluidTank tank : structure.inputTanks(level)) {
            if (amount <= 0) return;
            // Tanks are drained in list order until the amount is covered, with each drain's
            // return value taken off the remainder.
            if (tank.fluid().isSame(fluid)) amount -= tank.drain(amount);
        }
    }

    private long energy(ServerLevel level) {
        return structure.energyHatches(level).stream().mapToLong(EnergyHatchBlockEntity::energy).sum();
    }

    private void drainEnergy(ServerLevel level, int amount) {
        for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
            if (amount <= 0) return;
            // One tick's cost can be split across hatches, taken in list order.
            amount -= hatch.drain(amount);
        }
    }

    @Override
    public @Nullable Component status() {
        if (!structure.isFormed()) return Component.translatable("message.belvatix.multiblock_incomplete");
        // Progress out of 20 as a percentage: 7 shows 35, 20 shows 100.
        return Component.translatable("message.belvatix.void_miner_status",
                progress * 100 / 20,
                Component.translatable(working ? "message.belvatix.drill_working" : "message.belvatix.drill_waiting"));
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
    }

    // Nothing on the outside: everything goes through the bus / hatches.
    @Override
    public int[] getSlotsForFace(Direction side) {
        return NO_SLOTS;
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
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key loads as 0, restarting the cycle; working is not saved.
        progress = input.getIntOr("progress", 0);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("progress", progress);
    }
}
