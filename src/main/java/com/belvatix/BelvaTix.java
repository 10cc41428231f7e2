/*
 * Entry point that the mod loader builds once to wire the whole mod together. The constructor
 * registers config, content registries, network channels and feature modules, then attaches
 * listeners to two buses: the mod bus for lifecycle events and the game bus for in-game events. Of
 * those listeners, syncMachineRecipes sends the machine recipe types to clients on every data pack
 * sync, registerCapabilities exposes item and fluid storage for blocks and tank items, and
 * addPacks adds a built-in server data pack. The public static hooks give server code a default to
 * call until client code replaces them.
 */
package com.belvatix;

import com.mojang.logging.LogUtils;
import com.belvatix.block.PipeItemHandler;
import com.belvatix.cover.CoveredContainerWrapper;
import com.belvatix.cover.CoveredFluidHandler;
import com.belvatix.index.RecipeIndex;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.ProcessKind;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.ModBlocks;
import com.belvatix.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

import org.slf4j.Logger;

/**
 * The loader finds this class by the mod id and calls the constructor below, passing in the mod
 * event bus and this mod's container.
 */
@Mod(BelvaTix.MODID)
public class BelvaTix {
	/**
	 * Must match the mod id declared in the mod metadata; it is also used as the namespace of the
	 * data pack location in addPacks.
	 */
	public static final String MODID = "belvatix";

	/**
	 * LogUtils.getLogger names the logger after the calling class, so output from the whole mod
	 * shares this one logger.
	 */
	public static final Logger LOGGER = LogUtils.getLogger();
	public static final String PROTOCOL = "1";
	// Client hooks; no-ops by default.
	public static Runnable openGuide = () -> {};
	/**
	 * Says whether the given player is holding jump; the default answers false for every player,
	 * so callers see no jump input until the hook is replaced.
	 */
	public static java.util.function.Predicate<net.minecraft.world.entity.player.Player> jumpHeld = p -> false;
	/**
	 * Receives prospecting sync data; the default drops every update, so nothing is shown until a
	 * handler is assigned.
	 */
	public static java.util.function.Consumer<com.belvatix.prospect.ProspectLog.Sync> prospectReceived = s -> {};

	/**
	 * Everything here runs once, before any registry or capability event fires. It only attaches
	 * registers and listeners, so entries are not resolved yet and no .get() on a registered
	 * object may be called here.
	 */
	public BelvaTix(IEventBus modEventBus, ModContainer modContainer) {
		// Config registration takes no event bus and runs before all of the content registration
		// that follows.
		TechyConfig.register();
		com.belvatix.cover.CoverSettings.register(modEventBus);
		com.belvatix.lens.LensNetwork.register(modEventBus);
		com.belvatix.lens.LensSettings.register();
		// The data component registry must be attached, because registerCapabilities later reads
		// FLUID_CONTENT from it to store fluid on tank items.
		com.belvatix.registry.ModDataComponents.COMPONENTS.register(modEventBus);
		com.belvatix.fluid.ModFluids.register(modEventBus);
		com.belvatix.worldgen.ModFeatures.register(modEventBus);
		com.belvatix.space.SpaceBlocks.register(modEventBus);
		com.belvatix.guide.CodexGift.register(modEventBus);
		com.belvatix.guide.CodexSecrets.register(modEventBus);
		com.belvatix.magic.SparkOfMan.register(modEventBus);
		com.belvatix.world.ItemCleanup.register();
		com.belvatix.prospect.ProspectLog.register(modEventBus);
		com.belvatix.worldgen.Retrogen.register(modEventBus);
		com.belvatix.ruins.Ruins.register(modEventBus);
		com.belvatix.nature.NatureBlocks.register(modEventBus);
		// Test classes are looked up by name through DevHooks.
		DevHooks.register("com.belvatix.test.WorldFeatureTests", modEventBus);
		com.belvatix.nature.WildFlora.register(modEventBus);
		DevHooks.register("com.belvatix.test.WildFloraTests", modEventBus);
		com.belvatix.decor.DecorBlocks.register(modEventBus);
		DevHooks.register("com.belvatix.test.DecorTests", modEventBus);
		com.belvatix.hazard.ChemicalHazards.register(modEventBus);
		DevHooks.register("com.belvatix.test.ChemicalHazardTests", modEventBus);
		com.belvatix.chem.ChemistryItems.register(modEventBus);
		DevHooks.register("com.belvatix.test.ChemistryTests", modEventBus);
		com.belvatix.ruins.FrontierStructures.register(modEventBus);
		DevHooks.register("com.belvatix.test.FrontierTests", modEventBus);
		DevHooks.register("com.belvatix.test.MatterTransformerTests", modEventBus);
		com.belvatix.chem.AdvancedChemItems.register(modEventBus);
		DevHooks.register("com.belvatix.test.AdvancedChemistryTests", modEventBus);
		com.belvatix.megastructure.MegaBlocks.register(modEventBus);
		DevHooks.register("com.belvatix.test.MegastructureTests", modEventBus);
		com.belvatix.rareearth.RareEarthBlocks.register(modEventBus);
		DevHooks.register("com.belvatix.test.RareEarthTests", modEventBus);

		// These core deferred registers supply ITEM_PIPE, the tank items and every block entity
		// type that registerCapabilities resolves with get(); without them those lookups would
		// find no entry.
		com.belvatix.registry.ModBlocks.BLOCKS.register(modEventBus);
		com.belvatix.registry.ModItems.ITEMS.register(modEventBus);
		com.belvatix.registry.ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
		com.belvatix.registry.ModMenus.MENUS.register(modEventBus);
		// Also provides the recipe types that syncMachineRecipes looks up for each process.
		com.belvatix.recipe.ModRecipes.register(modEventBus);
		com.belvatix.registry.ModCreativeTabs.TABS.register(modEventBus);

		// Mod-bus listener: NeoForge picks the event type from the method's single parameter, so
		// this receives RegisterCapabilitiesEvent once, after registries are filled.
		modEventBus.addListener(BelvaTix::registerCapabilities);
		modEventBus.addListener(BelvaTix::addPacks);
		// Game-bus listener, unlike the two above it: data pack sync happens during play, so it is
		// posted on NeoForge.EVENT_BUS rather than the mod bus.
		NeoForge.EVENT_BUS.addListener(BelvaTix::syncMachineRecipes);
		NeoForge.EVENT_BUS.addListener(com.belvatix.pollution.PollutionEffects::onLevelTick);
		NeoForge.EVENT_BUS.addListener(com.belvatix.item.ElectricGear::onIncomingDamage);
		NeoForge.EVENT_BUS.addListener(com.belvatix.item.ElectricGear::onPlayerTick);
		NeoForge.EVENT_BUS.addListener(com.belvatix.item.ElectricGear::onDeath);
		NeoForge.EVENT_BUS.addListener(com.belvatix.hazard.Hazards::onPlayerTick);
		NeoForge.EVENT_BUS.addListener(com.belvatix.hazard.Hazards::tooltip);
		NeoForge.EVENT_BUS.addListener(com.belvatix.multiblock.StructureWatch::onNeighborNotify);
		NeoForge.EVENT_BUS.addListener(com.belvatix.multiblock.StructureWatch::onLevelTick);
		NeoForge.EVENT_BUS.addListener(com.belvatix.space.SpaceEnvironment::onPlayerTick);
		NeoForge.EVENT_BUS.addListener(com.belvatix.space.SpaceEnvironment::onJoinLevel);
		DevHooks.register("com.belvatix.test.ModGameTests", modEventBus);
		DevHooks.register("com.belvatix.test.SteamPowerTests", modEventBus);
		com.belvatix.registry.MachineItems.register(modEventBus);
		DevHooks.register("com.belvatix.test.MachineGameTests", modEventBus);
		DevHooks.register("com.belvatix.test.MultiblockSoakTests", modEventBus);
		com.belvatix.registry.MachineRegistries.register(modEventBus);
		com.belvatix.registry.MachineMultiblocks.register(modEventBus);
		com.belvatix.storage.StorageBlocks.register(modEventBus);
		com.belvatix.space.SpaceAttributes.register(modEventBus);
		com.belvatix.registry.HeatBlocks.register(modEventBus);
		com.belvatix.registry.HatchEntities.register(modEventBus);
		com.belvatix.depot.DepotRegistry.register(modEventBus);
		com.belvatix.registry.StructureItems.register(modEventBus);
		com.belvatix.farm.FarmBlocks.register(modEventBus);
		com.belvatix.food.FoodBlocks.register(modEventBus);
		// Network channels are attached to the mod bus like the registries, so the packet types
		// exist before any connection is made.
		com.belvatix.index.IndexTransferMessage.CHANNEL.register(modEventBus);
		com.belvatix.index.IndexNet.CHANNEL.register(modEventBus);
		DevHooks.register("com.belvatix.test.IndexTests", modEventBus);
		com.belvatix.workshop.WorkshopBlocks.register(modEventBus);
		DevHooks.register("com.belvatix.test.WorkshopTests", modEventBus);
		DevHooks.register("com.belvatix.test.CodexAdvancementTests", modEventBus);
		DevHooks.register("com.belvatix.test.CodexMapTests", modEventBus);
		com.belvatix.tidy.SortRequest.CHANNEL.register(modEventBus);
		DevHooks.register("com.belvatix.test.TidyTests", modEventBus);
		com.belvatix.tool.SeamBreaker.register(modEventBus);
		DevHooks.register("com.belvatix.test.SeamBreakerTests", modEventBus);
		com.belvatix.nuclear.NuclearBlocks.register(modEventBus);
		DevHooks.register("com.belvatix.test.NuclearTests", modEventBus);
		com.belvatix.space.OrbitalBlocks.register(modEventBus);
		com.belvatix.refining.RefiningBlocks.register(modEventBus);
		DevHooks.register("com.belvatix.test.RefiningTests", modEventBus);
		com.belvatix.drone.DroneBlocks.register(modEventBus);
		com.belvatix.matter.MatterItems.register(modEventBus);
		com.belvatix.bio.BioBlocks.register(modEventBus);
		com.belvatix.remote.RemoteBlocks.register(modEventBus);
		DevHooks.register("com.belvatix.test.RemoteTests", modEventBus);
		com.belvatix.qol.QolBlocks.register(modEventBus);
		DevHooks.register("com.belvatix.test.QolTests", modEventBus);
		com.belvatix.wild.WildBlocks.register(modEventBus);
		DevHooks.register("com.belvatix.test.WildLandsTests", modEventBus);
		com.belvatix.hearth.HearthBlocks.register(modEventBus);
		DevHooks.register("com.belvatix.test.HearthTests", modEventBus);
		DevHooks.register("com.belvatix.test.EarlyWorksTests", modEventBus);
		DevHooks.register("com.belvatix.test.FinishingWorksTests", modEventBus);
		DevHooks.register("com.belvatix.test.OreProcessingAudit", modEventBus);
		com.belvatix.toolkit.ToolkitItems.register(modEventBus);
		DevHooks.register("com.belvatix.test.ToolkitTests", modEventBus);
		com.belvatix.bio.BiotechItems.register(modEventBus);
		DevHooks.register("com.belvatix.test.BiotechTests", modEventBus);
		com.belvatix.cover.MeterCovers.register(modEventBus);
		DevHooks.register("com.belvatix.test.MeterCoverTests", modEventBus);
		com.belvatix.circuit.CircuitGapItems.register(modEventBus);
		DevHooks.register("com.belvatix.test.CircuitAudit", modEventBus);
		com.belvatix.alloy.AlloyItems.register(modEventBus);
		DevHooks.register("com.belvatix.test.AlloyTests", modEventBus);
		DevHooks.register("com.belvatix.test.MaterialUseAudit", modEventBus);
		com.belvatix.advancement.TechyTriggers.register(modEventBus);
		DevHooks.register("com.belvatix.test.AdvancementTests", modEventBus);
		com.belvatix.tool.FileSharpening.register(modEventBus);
		DevHooks.register("com.belvatix.test.FilingTests", modEventBus);
		com.belvatix.knapping.Knapping.register(modEventBus);
		DevHooks.register("com.belvatix.test.KnappingTests", modEventBus);
		DevHooks.register("com.belvatix.test.EarlyGameTests", modEventBus);
		DevHooks.register("com.belvatix.test.MidGameTests", modEventBus);
	}

	/**
	 * Adds recipe types to the data sent to clients during a data pack sync, so client screens can
	 * list those recipes. One call goes out per ProcessKind constant, one per AdvancedProcess
	 * constant, plus the vanilla index type; with 3 and 2 constants that would be 6 calls.
	 */
	private static void syncMachineRecipes(OnDatapackSyncEvent event) {
		// Going through values() means a newly added enum constant is synced without editing this
		// method, as long as ModRecipes returns a type for it.
		for (var process : ProcessKind.values()) {
			event.sendRecipes(ModRecipes.type(process));
		}
		for (var process : AdvancedProcess.values()) {
			event.sendRecipes(ModRecipes.processingType(process));
		}
		event.sendRecipes(RecipeIndex.VANILLA);
	}

	/**
	 * Each provider lambda is called on every capability lookup with the block entity and the
	 * queried side. Most wrap storage in CoveredContainerWrapper or CoveredFluidHandler.of, so
	 * covers on that side can shape access. A block entity type may register item and fluid
	 * separately, and each registration covers only the capability named in it.
	 */
	private static void registerCapabilities(RegisterCapabilitiesEvent event) {
		// Registered per block rather than per block entity: the provider ignores state and entity
		// and builds a new PipeItemHandler from the level, position and side on every query.
		event.registerBlock(
				Capabilities.Item.BLOCK,
				(level, pos, state, be, side) -> new PipeItemHandler(level, pos, side),
				ModBlocks.ITEM_PIPE.get());
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.BOILER.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.STEAM_MACHINE.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.ELECTRIC_MACHINE.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.BATTERY_BUFFER.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		// The boiler has two registrations, items above and fluids here; the fluid side exposes
		// its general fluidHandler().
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.BOILER.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.fluidHandler()));
		// Steam machines expose only their steam tank as fluid storage.
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.STEAM_MACHINE.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.steamTank()));
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.STEAM_TURBINE.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.steamTank()));
		// The pump exposes its water tank.
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.PUMP.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.waterTank()));
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.PROCESSING_MACHINE.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.PROCESSING_MACHINE.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.fluidHandler()));
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.BLAST_FURNACE.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.fluidHandler()));
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.BLAST_FURNACE.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.PROCESSING_MULTIBLOCK.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.fluidHandler()));
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.ASSEMBLER.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.fluidHandler()));
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.DISTILLATION_TOWER.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.fluidHandler()));
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.DISTILLATION_TOWER.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.ASSEMBLER.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.PROCESSING_MULTIBLOCK.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		// The combustion generator exposes its items through its own sided container.
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.COMBUSTION_GENERATOR.get(),
				(be, side) -> new net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper(be, side));
		// The generator's fluid inputs still go through the cover wrapper, even though its items
		// use the plain sided container above.
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.COMBUSTION_GENERATOR.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.fluidInputs()));
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.ITEM_BUS.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.FLUID_HATCH.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.tank()));
		// The tank's storage is returned as is, without the CoveredFluidHandler wrapper used for
		// the other block entities.
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.TANK.get(),
				(be, side) -> be.tank());
		// The loop variable is a new effectively final variable on each pass, so each lambda
		// captures its own tank. Every tank item stores its fluid in the FLUID_CONTENT data
		// component, with the capacity taken from that item's capacity().
		for (var tank : java.util.List.of(ModItems.STEEL_TANK, ModItems.SUPER_TANK, ModItems.QUANTUM_TANK)) {
			event.registerItem(
					Capabilities.Fluid.ITEM,
					(stack, access) -> new net.neoforged.neoforge.transfer.fluid.ItemAccessFluidHandler(
							access, com.belvatix.registry.ModDataComponents.FLUID_CONTENT.get(), tank.get().capacity()),
					tank.get());
		}
		// The bulk chest returns its storage object directly, so covers play no part in its item
		// access.
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.BULK_CHEST.get(),
				(be, side) -> be.storage());
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.PRIMITIVE_FURNACE.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		// The primitive furnace's fluid side is its creosote tank.
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.PRIMITIVE_FURNACE.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.creosoteTank()));
		// Same pattern as the pump, exposing the primitive pump's water tank.
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.PRIMITIVE_PUMP.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.waterTank()));
		event.registerBlockEntity(
				Capabilities.Item.BLOCK,
				ModBlockEntities.STEAM_ALLOY_SMELTER.get(),
				(be, side) -> new CoveredContainerWrapper(be, side));
		// The steam alloy smelter gets both capabilities, with fluid limited to its steam tank.
		event.registerBlockEntity(
				Capabilities.Fluid.BLOCK,
				ModBlockEntities.STEAM_ALLOY_SMELTER.get(),
				(be, side) -> CoveredFluidHandler.of(be, side, be.steamTank()));
	}

	/**
	 * Adds a built-in server data pack read from this mod's resources at
	 * packs/progression_recipes. Passing false means the pack is not always active, so it can be
	 * turned off. Position.TOP places it above the other packs, so its files override same-named
	 * data from packs below it.
	 */
	private static void addPacks(net.neoforged.neoforge.event.AddPackFindersEvent event) {
		event.addPackFinders(
				Identifier.fromNamespaceAndPath(MODID, "packs/progression_recipes"),
				net.minecraft.server.packs.PackType.SERVER_DATA,
				Component.translatable("pack.belvatix.progression_recipes"),
				net.minecraft.server.packs.repository.PackSource.BUILT_IN,
				false,
				net.minecraft.server.packs.repository.Pack.Position.TOP);
	}
}
