/*
 * Sets up the mod at load time. The constructor hands the mod event bus to the registries and
 * subscribes the private handlers below to loading events. It also attaches gameplay listeners to
 * the game-wide NeoForge bus. addBlocksToTypes lets shared block entity types attach to the
 * registry's block families, registerCapabilities gives blocks, block entities and items their
 * item, fluid and energy handlers, and fillCreativeTab lays out the main creative tab through the
 * insertAfter helper. The chunk and level listeners keep the network classes in step with
 * server-side chunks and worlds, and the logout and shutdown listeners clear per-player and
 * leftover state. The class has no fields; all state lives in the classes it calls.
 */
package com.belvatix;

import com.belvatix.block.ItemRoutes;
import com.belvatix.compute.ComputeNet;
import com.belvatix.conduit.RemoveConduitPayload;
import com.belvatix.cover.CoveredFluidHandler;
import com.belvatix.energy.CableType;
import com.belvatix.energy.EnergyNet;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fe.FeItemEnergy;
import com.belvatix.fluid.FluidNet;
import com.belvatix.fluid.PipeHazards;
import com.belvatix.fluid.PipeType;
import com.belvatix.index.PowerInfo;
import com.belvatix.item.ScanReadoutPayload;
import com.belvatix.machine.CircuitPart;
import com.belvatix.machine.MachinePart;
import com.belvatix.machine.UltraTier;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.pollution.SmogNet;
import com.belvatix.registry.MachineItems;
import com.belvatix.registry.ModBlockEntities;
import com.belvatix.registry.ModCreativeTabs;
import com.belvatix.registry.ModDataComponents;
import com.belvatix.registry.ModItems;
import com.belvatix.registry.PowerRegistry;
import com.belvatix.tool.ToolHead;
import com.belvatix.tool.ToolKind;

import java.util.Arrays;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

@Mod("belvatix")
public class PowerModule {
    /**
     * NeoForge passes the mod event bus into this constructor. Listeners added to modBus hear
     * loading events such as registration, capabilities, creative tabs and setup. Listeners added
     * to NeoForge.EVENT_BUS hear in-game events such as ticks, clicks, tooltips and chunk loads.
     * Nothing here runs a handler; each one only runs when its event fires later.
     */
    public PowerModule(IEventBus modBus) {
        PowerRegistry.register(modBus);
        SmogNet.register(modBus);
        // PowerInfo::entries is passed as a method reference, so IndexInfo gets something it can
        // call later, not a list built at construction time.
        com.belvatix.index.IndexInfo.register(PowerInfo::entries);
        // addListener infers the event type from the handler's parameter type, so each method
        // reference or typed lambda in this constructor subscribes to exactly the event its
        // signature names.
        modBus.addListener(PowerModule::addBlocksToTypes);
        modBus.addListener(PowerModule::registerCapabilities);
        modBus.addListener(PowerModule::fillCreativeTab);
        modBus.addListener(RemoveConduitPayload::register);
        modBus.addListener(ScanReadoutPayload::register);
        // Test and benchmark classes are named by string rather than by class reference, so this
        // file holds no compile-time reference to any of them.
        com.belvatix.DevHooks.register("com.belvatix.test.PowerGameTests", modBus);
        com.belvatix.DevHooks.register("com.belvatix.test.NetworkBenchmarks", modBus);
        com.belvatix.DevHooks.register("com.belvatix.test.MegaBaseTests", modBus);
        com.belvatix.DevHooks.register("com.belvatix.test.PowerSoakTests", modBus);
        com.belvatix.DevHooks.register("com.belvatix.test.RotationScaleTests", modBus);
        com.belvatix.DevHooks.register("com.belvatix.test.MidBaseBenchmark", modBus);
        com.belvatix.DevHooks.register("com.belvatix.test.SpaceLandingTests", modBus);
        com.belvatix.DevHooks.register("com.belvatix.test.PlanetRuinsTests", modBus);
        modBus.addListener(PowerModule::commonSetup);
        modBus.addListener(com.belvatix.blockentity.ChunkLoaders::register);
        // From here on, listeners go on the game bus, which fires during play rather than during
        // mod loading.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.belvatix.wireless.WirelessGrid::onServerTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.belvatix.item.ElectricBootsItem::onDamage);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.belvatix.item.ElectricBootsItem::onJump);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.belvatix.fluid.PipeHazards::tooltip);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.belvatix.fluid.PipeHeat::onPlayerTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.belvatix.nature.QuickLeafFall::onNeighborNotify);
        // The explicit ItemTooltipEvent parameter type is what tells addListener which event this
        // lambda takes. A stack without the CONDUIT_PAINT component reads null and gets no extra
        // tooltip line.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((ItemTooltipEvent event) -> {
            Integer painted = event.getItemStack()
                    .get(com.belvatix.registry.ModDataComponents.CONDUIT_PAINT.get());
            // painted holds a dye id. DyeColor.byId turns it into a colour, and that colour's
            // getName builds a vanilla translation key that becomes the argument of
            // tooltip.belvatix.conduit_painted. For example, 0 gives white and the key
            // color.minecraft.white, so the line shows the localised colour name in grey.
            if (painted != null) {
                event.getToolTip().add(net.minecraft.network.chat.Component
                        .translatable("tooltip.belvatix.conduit_painted",
                        net.minecraft.network.chat.Component.translatable("color.minecraft."
                        + net.minecraft.world.item.DyeColor.byId(painted).getName()))
                        .withStyle(net.minecraft.ChatFormatting.GRAY));
            }
        }); // paint colour of a painted conduit shown in its tooltip
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.belvatix.nature.QuickLeafFall::onLevelTick);
        // addListener without options uses normal priority and skips events that are already
        // cancelled. Among the several onRightClickBlock handlers subscribed here, one that
        // cancels the click hides it from the handlers that run after it.
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.belvatix.machine.SideMode::onRightClickBlock);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.belvatix.block.ForgingAnvilBlock::onRightClickBlock);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.belvatix.block.TrashCanBlock::onRightClickBlock);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.belvatix.item.GeigerCounterItem::onPlayerTick);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(com.belvatix.cover.Facades::tooltip);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                            com.belvatix.material.FormulaTooltips::tooltip); // chemical formula tooltips
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.belvatix.item.TreeFelling::toggle);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.belvatix.item.TreeFelling::onBreak);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.belvatix.item.TreeFelling::tooltip);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.belvatix.item.HammerProspecting::onRightClick);
        // server-side nets index a chunk when it loads and drop it when it unloads
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((ChunkEvent.Load event) -> {
            // ChunkEvent.getLevel returns a LevelAccessor. The pattern match narrows it to Level
            // for the net calls, and the isClientSide test drops client-side chunk events, so the
            // client never touches these nets.
            if (event.getLevel() instanceof net.minecraft.world.level.Level level && !level.isClientSide()) {
                // All four nets get the same level and chunk position. ComputeNet is indexed here
                // as well as the three nets cleared on chunk unload.
                EnergyNet.chunkLoaded(level, event.getChunk().getPos());
                ItemRoutes.chunkLoaded(level, event.getChunk().getPos());
                FluidNet.chunkLoaded(level, event.getChunk().getPos());
                ComputeNet.chunkLoaded(level, event.getChunk().getPos());
            }
        });
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((ChunkEvent.Unload event) -> {
            // Unload uses the same server-only guard as load and calls chunkUnloaded on EnergyNet,
            // ItemRoutes and FluidNet with the unloading chunk's position.
            if (event.getLevel() instanceof net.minecraft.world.level.Level level && !level.isClientSide()) {
                EnergyNet.chunkUnloaded(level, event.getChunk().getPos());
                ItemRoutes.chunkUnloaded(level, event.getChunk().getPos());
                FluidNet.chunkUnloaded(level, event.getChunk().getPos());
            }
        });
        // per-player tool state ends with the session
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) -> {
            // The UUID is read once and passed as the key to all three forget calls.
            UUID who = event.getEntity().getUUID();
            com.belvatix.qol.DiagnosticScannerItem.forget(who);
            com.belvatix.tool.FileSharpening.forget(who);
            com.belvatix.lib.settings.SettingsNetwork.forget(who);
        });
        // a stopped server clears the remaining scanner and circuit state
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> {
            // This listener runs only after the server has fully stopped.
            // DiagnosticScannerItem.forget takes null here, where the logout listener passes a
            // player UUID to the same method.
            com.belvatix.qol.DiagnosticScannerItem.forget(null);
            com.belvatix.item.ProgrammedCircuitItem.forget();
        });
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.belvatix.storage.SafeBlock::onBreak);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.belvatix.hazard.LightningStrikes::onJoinLevel);
        // worlds cycling in a session can't leak cable/fluid/route nets
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener((LevelEvent.Unload event) -> {
            // Same server-only guard as the chunk listeners. Level unload reaches six trackers: it
            // also covers ComputeNet, PipeHazards and RotationNet, which the chunk-unload listener
            // does not call.
            if (event.getLevel() instanceof net.minecraft.world.level.Level level && !level.isClientSide()) {
                EnergyNet.unload(level); ItemRoutes.unload(level);
                FluidNet.unload(level); ComputeNet.unload(level); PipeHazards.unload(level);
                com.belvatix.rotation.RotationNet.unload(level);
            }
        });
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(
                com.belvatix.conduit.ConduitInteractions::onRightClickBlock);
    }

    /**
     * Mods run FMLCommonSetupEvent in parallel. enqueueWork defers both registrations so they run
     * on the main thread after that parallel phase, rather than racing other mods' setup on a
     * worker thread.
     */
    private static void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(PowerRegistry::registerComputeModules);
        event.enqueueWork(com.belvatix.lifesupport.LifeSupport::register);
    }

    /**
     * A block entity type only attaches to blocks in its valid-block set, and modify adds the
     * given blocks to that set. This lets each registry family reuse an existing entity type
     * instead of needing its own. The calls add up: TRANSFORMER is modified three times and
     * LARGE_TURBINE twice, and each call extends the same set.
     */
    private static void addBlocksToTypes(BlockEntityTypeAddBlocksEvent event) {
        // DeferredBlock::get resolves each holder to its registered Block, and
        // toArray(Block[]::new) fits modify's varargs parameter. An empty registry map yields a
        // zero-length array.
        event.modify(ModBlockEntities.TRANSFORMER.get(),
                PowerRegistry.HI_AMP_TRANSFORMERS.values().stream().map(DeferredBlock::get).toArray(Block[]::new));
        event.modify(ModBlockEntities.TRANSFORMER.get(),
                Stream.concat(PowerRegistry.POWER_TRANSFORMERS.values().stream(),
                        PowerRegistry.ADJUSTABLE_TRANSFORMERS.values().stream())
                        .map(DeferredBlock::get).toArray(Block[]::new));
        event.modify(ModBlockEntities.TRANSFORMER.get(),
                PowerRegistry.ULTRA_TRANSFORMERS.values().stream().map(DeferredBlock::get).toArray(Block[]::new));
        event.modify(ModBlockEntities.LARGE_TURBINE.get(),
                PowerRegistry.PLASMA_TURBINES.values().stream().map(DeferredBlock::get).toArray(Block[]::new));
        event.modify(ModBlockEntities.TANK.get(),
                PowerRegistry.DRUMS.values().stream().map(DeferredBlock::get).toArray(Block[]::new));
        // Single holders are passed directly as varargs. These named engines and turbines share
        // the large-turbine entity type with the plasma turbines added just above.
        event.modify(ModBlockEntities.LARGE_TURBINE.get(), PowerRegistry.EXTREME_COMBUSTION_ENGINE.get(),
                PowerRegistry.HIGH_PRESSURE_STEAM_TURBINE.get(), PowerRegistry.SUPERCRITICAL_STEAM_TURBINE.get(),
                PowerRegistry.TITANIUM_GAS_TURBINE.get(), PowerRegistry.TUNGSTENSTEEL_GAS_TURBINE.get(),
                PowerRegistry.XL_STEAM_TURBINE.get(), PowerRegistry.XL_GAS_TURBINE.get(),
                PowerRegistry.XL_PLASMA_TURBINE.get());
        // The hi-amp and laser maps hold both energy and dynamo hatches. The same merged stream is
        // built twice and filtered by kind, so each hatch joins only the entity type matching its
        // kind, and a hatch of any other kind joins neither.
        event.modify(ModBlockEntities.ENERGY_HATCH.get(),
                Stream.concat(PowerRegistry.HI_AMP_HATCHES.values().stream(),
                                PowerRegistry.LASER_HATCHES.values().stream())
                        .map(DeferredBlock::get)
                        .filter(b -> b.kind == HatchKind.ENERGY_HATCH).toArray(Block[]::new));
        event.modify(ModBlockEntities.DYNAMO_HATCH.get(),
                Stream.concat(PowerRegistry.HI_AMP_HATCHES.values().stream(),
                                PowerRegistry.LASER_HATCHES.values().stream())
                        .map(DeferredBlock::get)
                        .filter(b -> b.kind == HatchKind.DYNAMO_HATCH).toArray(Block[]::new));
        // These one-map calls follow the transformer pattern: every block in the named registry
        // map joins the one entity type given first.
        event.modify(ModBlockEntities.MUFFLER_HATCH.get(),
                PowerRegistry.EXHAUST_PORTS.values().stream().map(DeferredBlock::get).toArray(Block[]::new));
        event.modify(ModBlockEntities.BATTERY_BUFFER.get(),
                PowerRegistry.BATTERY_BLOCKS.values().stream().map(DeferredBlock::get).toArray(Block[]::new));
        event.modify(ModBlockEntities.FLUID_PIPE.get(),
                PowerRegistry.SIZED_PIPES.values().stream().map(DeferredBlock::get).toArray(Block[]::new));
        // tiered hatches are split between the bus and hatch entities by kind
        event.modify(ModBlockEntities.ITEM_BUS.get(),
                PowerRegistry.TIERED_HATCHES.values().stream().map(DeferredBlock::get)
                        .filter(b -> b.kind == HatchKind.INPUT_BUS || b.kind == HatchKind.OUTPUT_BUS)
                        .toArray(Block[]::new));
        // The bus filter above and this hatch filter are disjoint, so no tiered hatch is added to
        // both the item-bus and fluid-hatch types. A kind outside these four joins neither.
        event.modify(ModBlockEntities.FLUID_HATCH.get(),
                PowerRegistry.TIERED_HATCHES.values().stream().map(DeferredBlock::get)
                        .filter(b -> b.kind == HatchKind.INPUT_HATCH || b.kind == HatchKind.OUTPUT_HATCH)
                        .toArray(Block[]::new));
        event.modify(ModBlockEntities.SOLAR_PANEL.get(),
                PowerRegistry.SOLAR_PANELS.values().stream().map(DeferredBlock::get).toArray(Block[]::new));
        event.modify(ModBlockEntities.LARGE_BOILER.get(),
                PowerRegistry.LARGE_BOILERS.values().stream().map(DeferredBlock::get).toArray(Block[]::new));
    }

    /**
     * registerBlockEntity providers get the typed block entity and the queried side and are called
     * when a capability is looked up. A provider that returns null means the block offers no
     * handler for that query. registerBlock providers get level, position, state, block entity and
     * side, and are keyed by block rather than by entity type.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        FeItemEnergy.register(event);
        // CoveredFluidHandler.of receives the entity and side along with the generator's fluid
        // inputs, so the handler returned can differ by the face queried.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, PowerRegistry.FLUID_GENERATOR.get(),
                (generator, side) -> CoveredFluidHandler.of(generator, side, generator.fluidInputs()));
        // conduit bundles expose items only when they carry an item pipe
        event.registerBlock(Capabilities.Item.BLOCK, (level, pos, state, be, side) ->
                        com.belvatix.conduit.Conduits.inGroup(level, pos,
                                com.belvatix.block.ItemPipeBlock.class) != null
                                ? new com.belvatix.block.PipeItemHandler(level, pos, side) : null,
                PowerRegistry.CONDUIT_BUNDLE.get());
        // The restrictive pipe has no condition: every query on that block returns a new
        // PipeItemHandler for its position and the queried face.
        event.registerBlock(Capabilities.Item.BLOCK, (level, pos, state, be, side) ->
                new com.belvatix.block.PipeItemHandler(level, pos, side),
                PowerRegistry.RESTRICTIVE_ITEM_PIPE.get());
        // standard tiers: every tier's block exposes the routing handler
        PowerRegistry.ITEM_PIPES.values().forEach(tier -> event.registerBlock(
                Capabilities.Item.BLOCK, (level, pos, state, be, side) ->
                        new com.belvatix.block.PipeItemHandler(level, pos, side),
                tier.get()));
        // The item buffer is wrapped per face in CoveredContainerWrapper, the same wrapper the
        // inventory machines below use. A new wrapper is built on each query.
        event.registerBlockEntity(Capabilities.Item.BLOCK, PowerRegistry.ITEM_BUFFER.get(),
                (buffer, side) -> new com.belvatix.cover.CoveredContainerWrapper(buffer, side));
        // trash can takes items and fluids through its own handlers
        event.registerBlockEntity(Capabilities.Item.BLOCK, PowerRegistry.TRASH_CAN_ENTITY.get(),
                (can, side) -> can.items());
        // The trash can ignores side, so every face gets whatever can.items() and can.fluids()
        // return, with no cover wrapper in between.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, PowerRegistry.TRASH_CAN_ENTITY.get(),
                (can, side) -> can.fluids());
        // inventory machines expose their cover-aware container on every face
        event.registerBlockEntity(Capabilities.Item.BLOCK, PowerRegistry.ROTOR_HOLDER_ENTITY.get(),
                (machine, side) -> new com.belvatix.cover.CoveredContainerWrapper(machine, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, PowerRegistry.MILLSTONE_ENTITY.get(),
                (machine, side) -> new com.belvatix.cover.CoveredContainerWrapper(machine, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, PowerRegistry.LOGISTICS_ENTITY.get(),
                (machine, side) -> new com.belvatix.cover.CoveredContainerWrapper(machine, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, PowerRegistry.AUTO_CRAFTING_TABLE_ENTITY.get(),
                (machine, side) -> new com.belvatix.cover.CoveredContainerWrapper(machine, side));
        event.registerBlockEntity(Capabilities.Item.BLOCK, PowerRegistry.ISOTOPE_GENERATOR_ENTITY.get(),
                (machine, side) -> new com.belvatix.cover.CoveredContainerWrapper(machine, side));
        // The multi-fluid pipe's handler comes from a static helper on its block class, given the
        // level and position read from the entity itself, the entity, and the face.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, PowerRegistry.MULTI_FLUID_PIPE_ENTITY.get(),
                (pipe, side) -> com.belvatix.fluid.MultiFluidPipeBlock.handler(pipe.getLevel(), pipe.getBlockPos(), pipe, side));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, PowerRegistry.ROTARY_PUMP_ENTITY.get(),
                (pump, side) -> CoveredFluidHandler.of(pump, side, pump.waterTank()));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, PowerRegistry.STEAM_ENGINE_ENTITY.get(),
                (engine, side) -> CoveredFluidHandler.of(engine, side, engine.steamTank()));
        // UU_MACHINE is registered for both the item and the fluid capability. The two lookups are
        // independent: one gives the wrapped container, the other the covered fluid handler.
        event.registerBlockEntity(Capabilities.Item.BLOCK, PowerRegistry.UU_MACHINE.get(),
                (machine, side) -> new com.belvatix.cover.CoveredContainerWrapper(machine, side));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, PowerRegistry.UU_MACHINE.get(),
                (machine, side) -> CoveredFluidHandler.of(machine, side, machine.fluidHandler()));
        // FE converter exposes an FE handler per face
        event.registerBlockEntity(Capabilities.Energy.BLOCK, PowerRegistry.FE_CONVERTER.get(),
                (converter, side) -> converter.feHandler(side));
        // battery buffers expose an FE handler per face too
        event.registerBlockEntity(Capabilities.Energy.BLOCK, ModBlockEntities.BATTERY_BUFFER.get(),
                (bank, side) -> bank.feHandler(side));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, PowerRegistry.OXYGEN_DISTRIBUTOR.get(),
                (dist, side) -> CoveredFluidHandler.of(dist, side, dist.tank()));
        // pipeline end: items only for item pipelines, fluids only when it has a tank
        event.registerBlockEntity(Capabilities.Item.BLOCK, PowerRegistry.PIPELINE_END.get(),
                (end, side) -> end.kind() == com.belvatix.pipeline.PipelineKind.ITEM
                        ? new com.belvatix.cover.CoveredContainerWrapper(end, side) : null);
        // A pipeline end without a tank answers null for fluids, so neighbours see no fluid
        // handler on it. tank() and kind() are read on every query, so both capabilities follow
        // the entity's current state.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, PowerRegistry.PIPELINE_END.get(),
                (end, side) -> end.tank() == null ? null
                        : CoveredFluidHandler.of(end, side, end.tank()));
        event.registerBlockEntity(Capabilities.Item.BLOCK, PowerRegistry.MINER.get(),
                (machine, side) -> new com.belvatix.cover.CoveredContainerWrapper(machine, side));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, PowerRegistry.TIERED_PUMP.get(),
                (pump, side) -> CoveredFluidHandler.of(pump, side, pump.tank()));
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, PowerRegistry.GAS_COLLECTOR.get(),
                (col, side) -> CoveredFluidHandler.of(col, side, col.tank()));
        // fluid cells keep their content in a data component
        event.registerItem(Capabilities.Fluid.ITEM, (stack, ctx) ->
                        new net.neoforged.neoforge.transfer.fluid.ItemAccessFluidHandler(ctx,
                                ModDataComponents.FLUID_CONTENT.get(), 1000),
                PowerRegistry.FLUID_CELL.get());
        // early vessels supply their own fluid handler
        for (var vessel : java.util.List.of(PowerRegistry.WOODEN_BUCKET, PowerRegistry.CERAMIC_JUG)) {
            // The enhanced for loop gives each iteration its own vessel variable, so each lambda
            // keeps its own holder. The holder is resolved both at registration and whenever the
            // capability is queried.
            event.registerItem(Capabilities.Fluid.ITEM,
                    (stack, ctx) -> vessel.get().handler(ctx), vessel.get());
        }
        // Each large cell's capacity is read from its capacity field. The fixed 1000 given to the
        // basic fluid cell above is one bucket in millibuckets.
        PowerRegistry.LARGE_FLUID_CELLS.values().forEach(cell ->
                event.registerItem(Capabilities.Fluid.ITEM,
                        (stack, ctx) -> new net.neoforged.neoforge.transfer.fluid.ItemAccessFluidHandler(ctx,
                                ModDataComponents.FLUID_CONTENT.get(), cell.get().capacity),
                        cell.get()));
        // drum items store their fluid the same way as cells
        PowerRegistry.DRUM_ITEMS.values().forEach(drum ->
                event.registerItem(Capabilities.Fluid.ITEM,
                        (stack, ctx) -> new net.neoforged.neoforge.transfer.fluid.ItemAccessFluidHandler(ctx,
                                ModDataComponents.FLUID_CONTENT.get(), drum.get().capacity()),
                        drum.get()));
    }

    /**
     * The event fires for each creative tab being built, and only the main tab gets entries here.
     * Each insertAfter places its run directly after its anchor, so a later call with the same
     * anchor lands between the anchor and the earlier run. A call whose anchor was placed by an
     * earlier call depends on that call having run first, because a missing anchor sends the whole
     * run to the end of the tab.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The tab key is compared with the main tab's resource key, and every other tab returns
        // here with nothing added.
        if (!event.getTabKey().equals(ModCreativeTabs.MAIN.getKey())) return;
        // fluid generators follow the steam turbine
        insertAfter(event, ModItems.STEAM_TURBINE,
                PowerRegistry.FLUID_GENERATOR_ITEMS.values().stream()
                        .flatMap(m -> m.values().stream()).toList());
        // IV_TRANSFORMER is also the anchor of the diode call further down. That later run of
        // diodes and the power monitor lands directly after IV_TRANSFORMER, ahead of the
        // transformers placed here.
        insertAfter(event, ModItems.IV_TRANSFORMER,
                Stream.of(PowerRegistry.HI_AMP_TRANSFORMER_ITEMS.values(),
                                PowerRegistry.POWER_TRANSFORMER_ITEMS.values(),
                                PowerRegistry.ADJUSTABLE_TRANSFORMER_ITEMS.values())
                        .flatMap(Collection::stream).toList());
        // STEEL_TANK is anchored again by the fluid-cell call below, whose run lands ahead of
        // these drums. After both calls the row reads STEEL_TANK, FLUID_CELL, tin cans, nitrate
        // dust, fertilizer, DRY_ICE, the nuclear items, then the drums.
        insertAfter(event, ModItems.STEEL_TANK, PowerRegistry.DRUM_ITEMS.values());
        // electric tools follow the LV chainsaw
        insertAfter(event, ModItems.LV_CHAINSAW, java.util.List.of(
                PowerRegistry.MV_DRILL, PowerRegistry.MV_CHAINSAW, PowerRegistry.HV_CHAINSAW,
                PowerRegistry.EV_DRILL, PowerRegistry.EV_CHAINSAW, PowerRegistry.IV_DRILL,
                PowerRegistry.IV_CHAINSAW, PowerRegistry.IV_ELECTRIC_WRENCH,
                PowerRegistry.IV_ELECTRIC_SCREWDRIVER,
                PowerRegistry.ELECTRIC_WRENCH, PowerRegistry.ELECTRIC_SCREWDRIVER,
                PowerRegistry.BUZZSAW, PowerRegistry.ELECTRIC_SOFT_MALLET));
        insertAfter(event, ModItems.SCREWDRIVER, java.util.List.of(PowerRegistry.SOFT_MALLET));
        // scanner and purifier follow their base machines; the tank row gets cans and fertilizer
        insertAfter(event, ModItems.POLLUTION_SCANNER, java.util.List.of(PowerRegistry.PORTABLE_SCANNER));
        insertAfter(event, ModItems.AIR_SCRUBBER, java.util.List.of(PowerRegistry.ATMOSPHERIC_PURIFIER_ITEM));
        insertAfter(event, ModItems.LARGE_STEAM_TURBINE, java.util.List.of(PowerRegistry.ROTOR_HOLDER_ITEM));
        insertAfter(event, ModItems.LARGE_GAS_TURBINE, PowerRegistry.TURBINE_TIER_ITEMS);
        // ORE_DRILLING_PLANT_ITEM is inserted only by the mining-gear call near the end of this
        // method. If it is not already in the tab here, anchorPresent is false and the void miner
        // is appended at the end of the tab instead.
        insertAfter(event, PowerRegistry.ORE_DRILLING_PLANT_ITEM, java.util.List.of(PowerRegistry.VOID_MINER_ITEM));
        // This line anchors on the void miner placed by the line above, so the two lines must keep
        // their order.
        insertAfter(event, PowerRegistry.VOID_MINER_ITEM, PowerRegistry.UU_MACHINE_ITEMS);
        insertAfter(event, ModItems.DATA_STICK, java.util.List.of(PowerRegistry.DATA_ORB));
        // Once this call runs, DRY_ICE is in the tab, and the next call needs it as its anchor.
        insertAfter(event, ModItems.STEEL_TANK, java.util.List.of(PowerRegistry.FLUID_CELL, PowerRegistry.TIN_CAN, PowerRegistry.FILLED_TIN_CAN, PowerRegistry.AMMONIUM_NITRATE_DUST, PowerRegistry.FERTILIZER, PowerRegistry.DRY_ICE));
        // Stream.of over streams, then flatMap(s -> s), flattens them in order: casing, enriched
        // uranium, every fuel rod, every depleted rod, then the nuclear waste.
        insertAfter(event, PowerRegistry.DRY_ICE, Stream.of(Stream.of(PowerRegistry.FUEL_ROD_CASING, PowerRegistry.ENRICHED_URANIUM_DUST),
                PowerRegistry.FUEL_RODS.values().stream(),
                PowerRegistry.DEPLETED_FUEL_RODS.values().stream(),
                Stream.of(PowerRegistry.NUCLEAR_WASTE)).flatMap(s -> s).toList());
        // circuit parts follow the resistor, circuits follow the parts
        insertAfter(event, ModItems.RESISTOR, PowerRegistry.CIRCUIT_PARTS.values());
        // The anchor is one specific circuit part from the run inserted just above, so the
        // circuits land right after that part, which is inside the parts run unless it is the
        // run's last element.
        insertAfter(event, PowerRegistry.CIRCUIT_PARTS.get(CircuitPart.ADVANCED_SMD_INDUCTOR), PowerRegistry.FAMILY_CIRCUITS);
        // resonant components trail the last circuit
        insertAfter(event, PowerRegistry.FAMILY_CIRCUITS.getLast(),
                java.util.List.of(PowerRegistry.RESONANT_EYE, PowerRegistry.RESONANT_STAR, PowerRegistry.GRAVITON_STAR));
        // GRAVITON_STAR is the last item of the resonant run above, so the composites continue
        // that run without a gap.
        insertAfter(event, PowerRegistry.GRAVITON_STAR, PowerRegistry.COMPOSITES);
        // larger fluid cells follow the basic cell
        insertAfter(event, PowerRegistry.FLUID_CELL, PowerRegistry.LARGE_FLUID_CELLS.values());
        // rotational mechanics follow the geophone
        insertAfter(event, PowerRegistry.GEOPHONE_ITEM, java.util.List.of(
                PowerRegistry.WOODEN_SHAFT_ITEM, PowerRegistry.STEEL_SHAFT_ITEM, PowerRegistry.GEARBOX_ITEM,
                PowerRegistry.HAND_CRANK_ITEM, PowerRegistry.STEAM_ENGINE_ITEM, PowerRegistry.WINDMILL_ITEM,
                PowerRegistry.WATER_MILL_ITEM, PowerRegistry.MILLSTONE_ITEM, PowerRegistry.ROTARY_DYNAMO_ITEM,
                PowerRegistry.ROTARY_PUMP_ITEM, PowerRegistry.TORQUE_COUPLER_ITEM));
        // chunk loader, electric gear and isotope generator also follow the geophone
        insertAfter(event, PowerRegistry.GEOPHONE_ITEM, java.util.List.of(
                PowerRegistry.CHUNK_LOADER_ITEM, PowerRegistry.ELECTRIC_MAGNET, PowerRegistry.ELECTRIC_BOOTS,
                PowerRegistry.SCANNING_MONOCLE, PowerRegistry.ISOTOPE_GENERATOR_ITEM));
        // logistics row trails the hv buffer
        insertAfter(event, PowerRegistry.ITEM_BUFFER_ITEMS.get(VoltageTier.HV), PowerRegistry.LOGISTICS_ITEMS.values());
        insertAfter(event, PowerRegistry.LOGISTICS_ITEMS.get(com.belvatix.logistics.LogisticsKind.SUPER_BUFFER),
                java.util.List.of(PowerRegistry.AUTO_CRAFTING_TABLE_ITEM, PowerRegistry.PROGRAMMABLE_REDSTONE_ITEM));
        // explosives and the geophone follow vanilla tnt
        insertAfter(event, () -> Items.TNT, java.util.List.of(PowerRegistry.DYNAMITE_ITEM, PowerRegistry.MINING_CHARGE_ITEM, PowerRegistry.GEOPHONE_ITEM));
        // Vanilla items have no registry holder, so a lambda returning the item serves as the
        // Supplier anchor.
        insertAfter(event, () -> Items.BUCKET, java.util.List.of(PowerRegistry.WOODEN_BUCKET, PowerRegistry.UNFIRED_JUG, PowerRegistry.CERAMIC_JUG));
        insertAfter(event, () -> Items.FLINT_AND_STEEL, java.util.List.of(PowerRegistry.DRY_GRASS, PowerRegistry.DRY_BARK, PowerRegistry.BOW_DRILL, PowerRegistry.MATCH, PowerRegistry.MATCH_BOX, PowerRegistry.LIGHTER));
        // wax, tape, sheaths and coins follow the composites
        insertAfter(event, PowerRegistry.COMPOSITES.getLast(), Stream.of(
                Stream.of(PowerRegistry.PARAFFIN_WAX, PowerRegistry.DUCT_TAPE),
                PowerRegistry.SHEATHS.stream(),
                PowerRegistry.COINS.stream()).flatMap(s -> s).toList());
        // magnetic rods follow the samarium rod
        insertAfter(event, () -> MachineItems.get(MachinePart.MAGNETIC_SAMARIUM_ROD), PowerRegistry.MAGNETIC_RODS);
        // mining hammers follow the tungstensteel hammer
        insertAfter(event, ModItems.TOOLS.get(ToolKind.HAMMER).get(ToolHead.TUNGSTENSTEEL),
                PowerRegistry.MINING_HAMMERS.values());
        // restrictive and tiered item pipes follow the item pipe
        insertAfter(event, ModItems.ITEM_PIPE, java.util.List.of(PowerRegistry.RESTRICTIVE_ITEM_PIPE_ITEM));
        // Both this line and the one above anchor on ITEM_PIPE. These tiered pipes land directly
        // after ITEM_PIPE, which pushes the restrictive pipe to after them.
        insertAfter(event, ModItems.ITEM_PIPE, PowerRegistry.ITEM_PIPE_ITEMS);
        // sized pipes grow the fluid-pipe row; the multi-fluid pipe caps it
        insertAfter(event, ModItems.PIPES.get(PipeType.PTFE), PowerRegistry.SIZED_PIPE_ITEMS);
        // getLast reads the final element of the sized-pipe list, so the multi-pipe items continue
        // after the whole run placed by the line above.
        insertAfter(event, PowerRegistry.SIZED_PIPE_ITEMS.getLast(), PowerRegistry.MULTI_PIPE_ITEMS);
        // item buffers follow the restrictive pipe; pipelines follow the hv buffer
        insertAfter(event, PowerRegistry.RESTRICTIVE_ITEM_PIPE_ITEM, PowerRegistry.ITEM_BUFFER_ITEMS.values());
        // The HV item buffer anchor is present for this call because the buffer call above has
        // just placed it.
        insertAfter(event, PowerRegistry.ITEM_BUFFER_ITEMS.get(VoltageTier.HV), PowerRegistry.PIPELINE_ITEMS);
        // wireless items follow the last ultra item
        insertAfter(event, PowerRegistry.ULTRA_ITEMS.getLast(), PowerRegistry.WIRELESS_ITEMS);
        // FE converters follow the LV battery buffer
        insertAfter(event, ModItems.BATTERY_BUFFERS.get(VoltageTier.LV), PowerRegistry.FE_CONVERTER_ITEMS);
        // spray cans follow the restrictive pipe
        insertAfter(event, PowerRegistry.RESTRICTIVE_ITEM_PIPE_ITEM, Stream.of(
                Stream.of(PowerRegistry.EMPTY_SPRAY_CAN),
                PowerRegistry.SPRAY_CANS.values().stream(),
                Stream.of(PowerRegistry.SOLVENT_SPRAY_CAN)).flatMap(s -> s).toList());
        // doped boules, wafers and chips follow the wireless items
        insertAfter(event, PowerRegistry.WIRELESS_ITEMS.getLast(), Stream.of(
                PowerRegistry.DOPED_BOULES.values().stream(),
                PowerRegistry.DOPED_WAFERS.values().stream(),
                PowerRegistry.CHIP_WAFERS.values().stream(),
                PowerRegistry.CHIPS.values().stream()).flatMap(s -> s).toList());
        // pressure suit and oxygen gear follow the fluid cell
        insertAfter(event, PowerRegistry.FLUID_CELL, Stream.concat(PowerRegistry.PRESSURE_SUIT.values().stream(),
                Stream.of(PowerRegistry.OXYGEN_TANK, PowerRegistry.LARGE_OXYGEN_TANK,
                        PowerRegistry.OXYGEN_DISTRIBUTOR_ITEM)).toList());
        // large boiler tiers and casings follow the large boiler
        insertAfter(event, ModItems.LARGE_BOILER, Stream.concat(
                PowerRegistry.LARGE_BOILER_ITEMS.values().stream(),
                PowerRegistry.BOILER_CASING_ITEMS.stream()).toList());
        // bus + hatch ladders ride the output-hatch row
        insertAfter(event, ModItems.HATCHES.get("output_hatch"), PowerRegistry.TIERED_HATCH_ITEMS);
        // The draw bus follows the last tiered hatch, which is the end of the run placed by the
        // line above.
        insertAfter(event, PowerRegistry.TIERED_HATCH_ITEMS.getLast(),
                java.util.List.of(PowerRegistry.DRAW_BUS_ITEM));
        // The hatch rows are looked up by string key, so a key with no entry in ModItems.HATCHES
        // leaves no anchor here.
        insertAfter(event, ModItems.HATCHES.get("muffler_hatch"), PowerRegistry.EXHAUST_PORT_ITEMS);
        // power multiblocks and their parts follow the lapotronic storage
        insertAfter(event, ModItems.LAPOTRONIC_STORAGE, Stream.of(
                Stream.of(PowerRegistry.ACTIVE_TRANSFORMER_ITEM, PowerRegistry.ACTIVE_TRANSFORMER_COIL_ITEM),
                PowerRegistry.HI_AMP_HATCH_ITEMS.stream(),
                PowerRegistry.LASER_HATCH_ITEMS.stream(),
                Stream.of(PowerRegistry.LASER_TUNNEL_ITEM, PowerRegistry.ENERGY_INFUSER_ITEM,
                        PowerRegistry.TESLA_TOWER_ITEM, PowerRegistry.TESLA_COIL_ITEM,
                        PowerRegistry.SOLAR_TOWER_ITEM, PowerRegistry.SOLAR_RECEIVER_ITEM,
                        PowerRegistry.HELIOSTAT_ITEM, PowerRegistry.FISHING_POND_ITEM,
                        PowerRegistry.TRASH_CAN_ITEM, PowerRegistry.THERMAL_BOILER_ITEM,
                        PowerRegistry.LAVA_FILTER))
                .flatMap(s -> s).toList());
        // gauged cables follow the superconductor cable
        insertAfter(event, ModItems.CABLES.get(CableType.SUPERCONDUCTOR), PowerRegistry.GAUGED_CABLE_ITEMS);
        // pumps and gas collectors follow the electric pump; mining gear follows the hv pump
        insertAfter(event, ModItems.ELECTRIC_PUMP,
                Stream.concat(PowerRegistry.PUMP_ITEMS.values().stream(),
                        PowerRegistry.GAS_COLLECTOR_ITEMS.values().stream()).toList());
        // This call anchors on the HV pump placed by the call above and adds the mining pipe, each
        // miner, then the ore drilling plant. It is the only place this method inserts
        // ORE_DRILLING_PLANT_ITEM.
        insertAfter(event, PowerRegistry.PUMP_ITEMS.get(VoltageTier.HV), Stream.concat(
                Stream.of(PowerRegistry.MINING_PIPE),
                Stream.concat(PowerRegistry.MINER_ITEMS.values().stream(),
                        Stream.of(PowerRegistry.ORE_DRILLING_PLANT_ITEM))).toList());
        // solar panel tiers follow the hv solar panel
        insertAfter(event, ModItems.SOLAR_PANELS.get(VoltageTier.HV), PowerRegistry.SOLAR_PANEL_ITEMS.values());
        // ultra items, then each ultra tier's machines and battery buffer, then battery blocks
        insertAfter(event, ModItems.BATTERY_BUFFERS.get(VoltageTier.UV), Stream.of(
                PowerRegistry.ULTRA_ITEMS.stream(),
                Arrays.stream(UltraTier.values()).flatMap(ultra -> Stream.concat(
                        ModItems.ELECTRIC_MACHINES.get(ultra.tier).values().stream(),
                        Stream.of(ModItems.BATTERY_BUFFERS.get(ultra.tier)))),
                PowerRegistry.BATTERY_BLOCK_ITEMS.stream()).flatMap(s -> s).toList());
        // machine parts follow the uv motor
        insertAfter(event, ModItems.HIGH_MOTORS.get(VoltageTier.UV),
                PowerRegistry.MACHINE_PARTS.values().stream().flatMap(t -> t.values().stream()).toList());
        // geiger counter follows the nuclear waste; compute gear follows the geiger counter
        insertAfter(event, PowerRegistry.NUCLEAR_WASTE, java.util.List.of(PowerRegistry.GEIGER_COUNTER));
        // This call anchors on the geiger counter that the line above places after the nuclear
        // waste.
        insertAfter(event, PowerRegistry.GEIGER_COUNTER, Stream.of(
                Stream.of(PowerRegistry.OPTICAL_CABLE_ITEM, PowerRegistry.MONITOR_LINK_CARD),
                PowerRegistry.COMPUTE_MODULES.values().stream(),
                PowerRegistry.COOLING_MODULES.values().stream()).flatMap(s -> s).toList());
        // battery hulls and chemistry batteries follow the hv battery
        insertAfter(event, ModItems.HV_BATTERY, Stream.of(
                PowerRegistry.BATTERY_HULLS.values().stream(),
                PowerRegistry.CHEMISTRY_BATTERIES.values().stream().flatMap(t -> t.values().stream()))
                .flatMap(s -> s).toList());
        insertAfter(event, ModItems.IV_BATTERY, java.util.List.of(
                PowerRegistry.ENERGY_ORB, PowerRegistry.LAPOTRON_CRYSTAL, PowerRegistry.ENERGY_CLUSTER));
        // This is the later IV_TRANSFORMER run: diodes and then the power monitor end up between
        // IV_TRANSFORMER and the transformer run added earlier.
        insertAfter(event, ModItems.IV_TRANSFORMER, Stream.concat(
                PowerRegistry.DIODE_ITEMS.values().stream(),
                Stream.of(PowerRegistry.POWER_MONITOR_ITEM)).toList());
        insertAfter(event, ModItems.LARGE_COMBUSTION_ENGINE, java.util.List.of(
                PowerRegistry.LARGE_NAQUADAH_REACTOR_ITEM, PowerRegistry.REACTOR_CASING_ITEM,
                PowerRegistry.LARGE_FUEL_CELL_ITEM, PowerRegistry.LARGE_SEMI_FLUID_BURNER_ITEM,
                PowerRegistry.LARGE_ROCKET_ENGINE_ITEM, PowerRegistry.AIR_INTAKE_ITEM));
        // Both this line and the one above anchor on LARGE_COMBUSTION_ENGINE. This run lands
        // directly after the engine, so the extreme combustion engine and heat exchanger come
        // before the naquadah reactor and the rest of the previous run.
        insertAfter(event, ModItems.LARGE_COMBUSTION_ENGINE, java.util.List.of(
                PowerRegistry.EXTREME_COMBUSTION_ENGINE_ITEM, PowerRegistry.LARGE_HEAT_EXCHANGER_ITEM));
    }

    /**
     * Places items as one contiguous run after anchor, in the collection's iteration order.
     * Whether the anchor is in the tab is checked only once, before the loop. If it is missing,
     * every item goes through accept, which appends to the end of the tab, still in order.
     */
    private static void insertAfter(BuildCreativeModeTabContentsEvent event,
                                    java.util.function.Supplier<? extends Item> anchor,
                                    Collection<? extends java.util.function.Supplier<? extends Item>> items) {
        // A fresh one-item stack of the anchor is built only for matching against the tab's
        // entries, which compare stacks by item and components rather than by object identity.
        ItemStack previous = new ItemStack(anchor.get());
        boolean anchorPresent = event.getParentEntries().contains(previous);
        for (var item : items) {
            ItemStack stack = new ItemStack(item.get());
            // Worked example: with anchor A and items x, y, z, x goes after A, y after x and z
            // after y, giving A, x, y, z. Inserting each one after A would reverse them to A, z,
            // y, x. Both branches show the item in the tab and in search, accept by its default
            // visibility.
            if (anchorPresent) event.insertAfter(previous, stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            else event.accept(stack);
            previous = stack; // chain so the run stays ordered
        }
    }
}
