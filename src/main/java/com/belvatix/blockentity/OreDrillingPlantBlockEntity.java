/*
 * Runs the Ore Drilling Plant's controller: each server tick it checks the multiblock, and when
 * formed with at least EV energy it scans a 48×48 area one layer at a time for the next ore. It
 * then pays energy and water to break that ore and puts the results into the output buses. The
 * layer and cursor fields are the scan position shared by serverTick and findOre. They are saved
 * with the block entity, so a reloaded plant resumes where it stopped. The energy and water
 * helpers sum over the hatches and tanks, then drain them in order until the amount is met.
 */
package com.belvatix.blockentity;

import com.belvatix.block.MachineBlock;
import com.belvatix.blockentity.hatch.EnergyHatchBlockEntity;
import com.belvatix.blockentity.hatch.ItemBusBlockEntity;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fluid.FluidTank;
import com.belvatix.machine.GrindingHeads;
import com.belvatix.material.Form;
import com.belvatix.material.Materials;
import com.belvatix.material.OreStone;
import com.belvatix.material.TechMaterial;
import com.belvatix.multiblock.BusOutput;
import com.belvatix.multiblock.MultiblockController;
import com.belvatix.multiblock.MultiblockControllerEntity;
import com.belvatix.multiblock.Multiblocks;
import com.belvatix.registry.ModBlocks;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.registries.DeferredItem;

import org.jspecify.annotations.Nullable;

/**
 * The Ore Drilling Plant's controller. It mines a 48×48 area centred on the plant's chunk, layer by
 * layer downwards from just below the controller. Each mined ore costs 8192 EU plus 100 mB of water,
 * followed by a short cooldown. A grinding head found in an input bus is worn by every mined ore.
 * Ore results are each ore's {@code CRUSHED} form (1 per small ore, 2 otherwise), or the block's
 * drops doubled for ores without one. Once the layer passes {@code minY} the plant is finished.
 */
public class OreDrillingPlantBlockEntity extends MachineBlockEntity implements MultiblockControllerEntity {
    /**
     * Shared empty slot array: the controller exposes no slots on any face.
     */
    private static final int[] NO_SLOTS = new int[0];
    private static final int SIDE = 48;
    // Blocks scanned per tick while searching for the next ore; a full layer is SIDE * SIDE (2304).
    private static final int SCAN_PER_TICK = 512;

    // Minable ore block → its material, built lazily on first use: stone-variant ores looked up by
    // registry id, plus the registered small ores.
    private static @Nullable Map<Block, TechMaterial> oreMaterials;

    /**
     * Pattern checker and accessor for the plant's hatches, buses and tanks; serverTick and status
     * both read its formed state.
     */
    private final MultiblockController structure = new MultiblockController(Multiblocks.ORE_DRILLING_PLANT);

    /**
     * Sentinel meaning no layer chosen yet; the first tick replaces it with the layer just below
     * the controller.
     */
    private static final int NOT_STARTED = Integer.MIN_VALUE;

    private int layer = NOT_STARTED;
    /**
     * Index into the current layer: x offset is cursor % SIDE and z offset is cursor / SIDE, so it
     * runs 0 to 2303.
     */
    private int cursor;
    /**
     * Ticks left before the next mining attempt; it is not saved, so after a reload it starts at 0
     * and the first eligible tick tries at once.
     */
    private int cooldown;
    private boolean finished;
    private boolean working; // ore mined this tick

    public OreDrillingPlantBlockEntity(BlockPos pos, BlockState state) {
        super(PowerRegistry.ORE_DRILLING_PLANT.get(), pos, state, 0);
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

    public boolean finished() {
        return finished;
    }

    public int layer() {
        return layer;
    }

    @Override
    protected @Nullable SoundEvent workingSound() {
        return SoundEvents.STONE_BREAK;
    }

    @Override
    public void serverTick(ServerLevel level) {
        // Kept so a layer change, including the first-tick move off NOT_STARTED, is reported as a
        // change even when nothing was mined.
        int layerBefore = layer;
        working = false;
        if (layer == NOT_STARTED) {
            layer = worldPosition.getY() - 1;
        }
        boolean formed = structure.tick(level, worldPosition, getBlockState().getValue(MachineBlock.FACING));
        VoltageTier tier = formed ? structure.energyTier(level) : null;
        // The drill only runs with at least EV energy.
        if (formed && !finished && tier != null && tier.ordinal() >= VoltageTier.EV.ordinal()) {
            // After a successful mine cooldown is 4, so ticks take it to 3, 2, 1, then 0, and the
            // fourth tick after mining tries again.
            if (--cooldown <= 0) {
                BlockPos ore = findOre(level);
                // Takes the first grinding head found, scanning buses and their stacks in order;
                // later heads are ignored.
                ItemStack head = null;
                for (ItemBusBlockEntity bus : structure.inputBuses(level)) {
                    for (ItemStack stack : bus.stacks()) {
                        if (head == null && GrindingHeads.isHead(stack)) {
                            head = stack;
                        }
                    }
                }
                List<ItemStack> mined = ore == null
                        ? List.of()
                        : head == null ? results(level, ore) : GrindingHeads.withHead(results(level, ore));
                // Energy and water are summed over all hatches and tanks before anything is
                // drained, so draining in order can reach the full amount. The put with its flag
                // set gates the step, and only then is the same list put again with the flag
                // cleared.
                if (ore != null
                        && energy(level) >= 8192
                        && water(level) >= 100
                        && BusOutput.put(structure.outputBuses(level), mined, true)) {
                    BusOutput.put(structure.outputBuses(level), mined, false);
                    if (head != null) {
                        GrindingHeads.wear(head);
                    }
                    // Broken without drops because the results were already placed in the buses.
                    level.destroyBlock(ore, false);
                    drainEnergy(level, 8192);
                    drainWater(level, 100);
                    // Moves past the mined block. When any check fails, cursor is left on the ore
                    // so the same block is retried after the cooldown.
                    cursor++;
                    cooldown = 4;
                    working = true;
                }
            }
        }
        setLit(working);
        changedWhile(working || layer != layerBefore);
    }

    /**
     * Returns the next ore at or after the cursor, or null when the 512-block budget runs out or
     * the plant finishes. An empty layer of 2304 blocks takes five calls.
     */
    private @Nullable BlockPos findOre(ServerLevel level) {
        ChunkPos chunk = ChunkPos.containing(worldPosition);
        // The chunk's minimum minus 16 gives a 48-wide span: a plant at x = 37 has chunk minimum
        // 32, so it scans x 16 to 63.
        int x0 = chunk.getMinBlockX() - 16; // centred on the plant's chunk
        int z0 = chunk.getMinBlockZ() - 16;
        for (int scanned = 0; scanned < SCAN_PER_TICK; scanned++) {
            // A finished layer moves down one; once it falls below the world's minimum Y the plant
            // is marked finished and mines nothing more.
            if (cursor >= SIDE * SIDE) {
                layer--;
                cursor = 0;
                if (layer < level.getMinY()) {
                    finished = true;
                    return null;
                }
            }
            BlockPos pos = new BlockPos(x0 + (cursor % SIDE), layer, z0 + (cursor / SIDE));
            BlockState state = level.getBlockState(pos);
            // The cursor is not advanced on a hit, so the caller's cursor++ after mining is what
            // moves past it.
            if (MinerBlockEntity.isOre(state)) {
                return pos;
            }
            cursor++;
        }
        return null;
    }

    /** One mined ore's results: its crushed form (2, or 1 for small ores),
     * falling back to the block's drops ×2 for ores without a crushed form. */
    private static List<ItemStack> results(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A block with no material entry, or whose material has no CRUSHED item, falls through to
        // the doubled drops.
        TechMaterial material = oreMaterials().get(state.getBlock());
        Map<Form, DeferredItem<Item>> forms = material == null ? null : ModItems.MATERIAL_ITEMS.get(material);
        if (forms != null && forms.containsKey(Form.CRUSHED)) {
            int count = state.is(MinerBlockEntity.SMALL_ORES) ? 1 : 2;
            return List.of(new ItemStack(forms.get(Form.CRUSHED).get(), count));
        }
        // Drops are computed as if mined with a diamond pickaxe, with no block entity and no
        // entity; each returned stack's count is then doubled in place.
        List<ItemStack> drops = Block.getDrops(state, level, pos, null, null, new ItemStack(Items.DIAMOND_PICKAXE));
        drops.forEach(drop -> drop.setCount(drop.getCount() * 2));
        return drops;
    }

    /**
     * Built once on first call and kept for the life of the class, shared by every plant.
     */
    private static Map<Block, TechMaterial> oreMaterials() {
        if (oreMaterials == null) {
            Map<Block, TechMaterial> map = new HashMap<>();
            for (TechMaterial material : Materials.ALL) {
                for (OreStone stone : material.oreStones()) {
                    Block ore = BuiltInRegistries.BLOCK.getValue(Identifier.parse(material.oreBlockId(stone)));
                    // The block registry yields air for ids it does not hold, so stone variants
                    // without a registered block are skipped.
                    if (ore != Blocks.AIR) {
                        map.put(ore, material);
                    }
                }
            }
            // Small ores are added last, so a block already mapped from a stone variant is
            // remapped to its small-ore material.
            ModBlocks.SMALL_ORES.values().forEach(byMaterial -> byMaterial.forEach(
                    (material, block) -> map.put(block.get(), material)));
            oreMaterials = map;
        }
        return oreMaterials;
    }

    private long energy(ServerLevel level) {
        return structure.energyHatches(level).stream().mapToLong(EnergyHatchBlockEntity::energy).sum();
    }

    private void drainEnergy(ServerLevel level, int amount) {
        for (EnergyHatchBlockEntity hatch : structure.energyHatches(level)) {
            // Stops once the amount is met; each hatch's drain return is subtracted, so a partly
            // empty hatch passes the rest to the next.
            if (amount <= 0) {
                return;
            }
            amount -= hatch.drain(amount);
        }
    }

    private int water(ServerLevel level) {
        return structure.inputTanks(level).stream()
                .filter(t -> t.fluid().isSame(Fluids.WATER))
                .mapToInt(FluidTank::amount).sum();
    }

    private void drainWater(ServerLevel level, int amount) {
        for (FluidTank tank : structure.inputTanks(level)) {
            if (amount <= 0) {
                return;
            }
            // Only water tanks are drained, matching the filter in water(), so other fluids in
            // input tanks are untouched.
            if (tank.fluid().isSame(Fluids.WATER)) {
                amount -= tank.drain(amount);
            }
        }
    }

    @Override
    public @Nullable Component status() {
        // An unformed structure is reported first, even when the plant had finished before.
        if (!structure.isFormed()) {
            return Component.translatable("message.belvatix.multiblock_incomplete");
        }
        if (finished) {
            return Component.translatable("message.belvatix.drill_finished");
        }
        // Shows the current layer and whether an ore was mined on the last tick.
        return Component.translatable(
                "message.belvatix.drill_status",
                layer,
                working
                        ? Component.translatable("message.belvatix.drill_working")
                        : Component.translatable("message.belvatix.drill_waiting"));
    }

    @Override
    public void addInfo(List<Component> lines) {
        lines.add(status());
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

    protected @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return null;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys fall back to the sentinel, cursor 0 and not finished, so an unsaved plant
        // starts fresh from just below the controller.
        layer = input.getIntOr("layer", NOT_STARTED);
        cursor = input.getIntOr("cursor", 0);
        finished = input.getBooleanOr("finished", false);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt("layer", layer);
        output.putInt("cursor", cursor);
        output.putBoolean("finished", finished);
    }
}
