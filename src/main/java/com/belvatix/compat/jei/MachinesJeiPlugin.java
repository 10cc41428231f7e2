/*
 * Wires the multiblock, ore vein, fluid deposit and ore chain pages into JEI and fills them with
 * data read on the client. The list of multiblock patterns is built on first use and shared:
 * registerCategories sizes the multiblock page from it, and registerRecipes shows the same list.
 * registerRecipes also turns index entries into item info pages and reads the ore and deposit
 * charts from the registries of the running world, preferring the integrated server's.
 * registerRecipeCatalysts then attaches controllers and station blocks to the process recipe types
 * built by ProcessingRecipeCategory and MachineRecipeCategory.
 */
package com.belvatix.compat.jei;

import com.belvatix.client.ClientMachineRecipes;
import com.belvatix.compat.OreCharts;
import com.belvatix.index.IndexInfo;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.IndustrialKind;
import com.belvatix.megastructure.MegaBlocks;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.rareearth.RareEarthBlocks;
import com.belvatix.refining.RefiningBlocks;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModBlocks;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * Registers the multiblock, ore vein, fluid deposit and ore byproduct pages,
 * the item info pages, and the crafting stations of the machine processes.
 */
@JeiPlugin
public class MachinesJeiPlugin implements IModPlugin {
    /**
     * Null until multiblocks() first runs; after that it holds the list used for both category
     * sizing and recipe registration.
     */
    private @Nullable List<MultiblockPattern> multiblocks;

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("belvatix", "machines");
    }

    private List<MultiblockPattern> multiblocks() {
        // built once and reused
        if (multiblocks == null) {
            // Built lazily, so that the page size computed in registerCategories fits the same
            // patterns that registerRecipes later shows.
            multiblocks = MultiblockCategory.all();
        }
        return multiblocks;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        var gui = registration.getJeiHelpers().getGuiHelper();
        // The multiblock page receives the pattern list because its preview height depends on the
        // longest part list among them.
        registration.addRecipeCategories(new MultiblockCategory(gui, multiblocks()));
        registration.addRecipeCategories(
                new OreVeinCategory(gui),
                new FluidDepositCategory(gui),
                new OreChainCategory(gui));
    }

    @Override
    @SuppressWarnings("deprecation")
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addRecipes(MultiblockCategory.TYPE, multiblocks());

        // each index entry's lines become the info page of its items
        for (var entry : IndexInfo.all(ClientMachineRecipes::get)) {
            // The lines are copied to an array once per entry, and that same array is passed for
            // each of the entry's items.
            Component[] lines = entry.lines().toArray(Component[]::new);
            for (var item : entry.items()) {
                // An item listed in several entries is registered once per entry.
                registration.addIngredientInfo(item, lines);
            }
        }

        // the ore and deposit charts read the registries of the running world
        Minecraft minecraft = Minecraft.getInstance();
        IntegratedServer server = minecraft.getSingleplayerServer();
        // Uses the singleplayer server's registries if there is a server, otherwise the client
        // level's, and null when neither exists; OreCharts.veins receives that null unchanged.
        RegistryAccess registries = server != null ? server.registryAccess()
                : minecraft.level != null ? minecraft.level.registryAccess() : null;
        registration.addRecipes(OreVeinCategory.TYPE, OreCharts.veins(registries));
        // Unlike veins, deposits are skipped entirely when there is no client level.
        if (minecraft.level != null) {
            registration.addRecipes(FluidDepositCategory.TYPE,
                    OreCharts.deposits(minecraft.level.registryAccess()));
        }
        // the chain chart is paged so each page fits the card
        registration.addRecipes(OreChainCategory.TYPE, OreCharts.paged(
                OreChainCategory.ROWS,
                OreCharts.chains(
                        ClientMachineRecipes::get,
                        ClientMachineRecipes::get)));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // every industrial kind's controller is the station of its processes
        for (var kind : IndustrialKind.values()) {
            // Each kind's controller is looked up once and reused as the station for every one of
            // that kind's processes.
            ItemLike controller = MachineMultiblocks.CONTROLLERS.get(kind).get();
            for (var process : kind.processes) {
                registration.addCraftingStation(ProcessingRecipeCategory.type(process), controller);
            }
            // kinds that also run a simple machine recipe line
            if (kind.simple != null) {
                // kind.simple names a MachineRecipeCategory page, so the same controller also
                // appears as a station on that simpler page.
                registration.addCraftingStation(
                        MachineRecipeCategory.type(kind.simple), controller);
            }
        }
        // The research station and the alloy blast smelter each serve one fixed process.
        registration.addCraftingStation(ProcessingRecipeCategory.type(
                        AdvancedProcess.RESEARCHING),
                MachineMultiblocks.RESEARCH_STATION.get());
        registration.addCraftingStation(ProcessingRecipeCategory.type(
                        AdvancedProcess.ALLOY_BLAST_SMELTING),
                MachineMultiblocks.ALLOY_BLAST_SMELTER.get());
        // Refining, mega and rare earth stations come as maps from a process to its blocks, and
        // each block becomes a station of that process.
        RefiningBlocks.stations().forEach((process, blocks) -> blocks.forEach(
                block -> registration.addCraftingStation(ProcessingRecipeCategory.type(process), block)));
        MegaBlocks.stations().forEach((process, blocks) -> blocks.forEach(
                block -> registration.addCraftingStation(ProcessingRecipeCategory.type(process), block)));
        RareEarthBlocks.stations().forEach((process, blocks) -> blocks.forEach(
                block -> registration.addCraftingStation(ProcessingRecipeCategory.type(process), block)));

        // steam processing: each block is the station of its own process
        MachineMultiblocks.STEAM_PROCESSORS.values().forEach(holder -> registration.addCraftingStation(
                ProcessingRecipeCategory.type(holder.get().process), holder.get()));
        // Hand stations take their process from the map key, not from the block.
        MachineMultiblocks.HAND_STATIONS.forEach((station, holder) -> registration.addCraftingStation(
                ProcessingRecipeCategory.type(station.process), holder.get()));
        // Both prospectors are stations of the vein page.
        registration.addCraftingStation(OreVeinCategory.TYPE,
                MachineMultiblocks.PROSPECTOR.get(), MachineMultiblocks.ADVANCED_PROSPECTOR.get());
        // The oil drilling rig is the only station of the deposit page.
        registration.addCraftingStation(FluidDepositCategory.TYPE,
                ModBlocks.OIL_DRILLING_RIG.get());
    }
}
