package com.belvatix.compat;

import com.belvatix.DevHooks;
import com.belvatix.api.OreVeinDefinition;
import com.belvatix.api.RocketDestination;
import com.belvatix.api.TechyBalance;
import com.belvatix.api.TechyCapabilities;
import com.belvatix.api.TechyDataMaps;
import com.belvatix.api.TechyRegistries;
import com.belvatix.block.ConduitBundleBlock;
import com.belvatix.block.FluidPipeBlock;
import com.belvatix.block.WallPortBlock;
import com.belvatix.conduit.Conduits;
import com.belvatix.logistics.LogisticsBlockEntity;
import com.belvatix.registry.ModBlocks;
import com.belvatix.space.PlanetResources;
import com.belvatix.space.SpaceDestinations;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

/**
 * The compat module: the data maps, the datapack registries, the capability registrations, the balance
 * reload listener and the setup of the integrations with other mods.
 */
@Mod("belvatix")
public class CompatModule {

    public CompatModule(IEventBus modEventBus) {

        // Data maps and datapack registries other packs can extend.
        modEventBus.addListener(CompatModule::registerDataMaps);
        modEventBus.addListener(CompatModule::registerDatapackRegistries);
        // Capability registrations, including the pipe, conduit bundle and wall port ones.
        modEventBus.addListener(CompatModule::registerCapabilities);
        // The fluid-generator menu's output picker — rides on the same registration event.
        modEventBus.addListener(OutputChoices::register);

        // Integration setup runs on the main thread after common setup.
        modEventBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(ModCompat::setup));

        // Cleared on every tag reload: tag-based unification must never outlive the tags it was built from.
        NeoForge.EVENT_BUS.addListener(CompatModule::tagsUpdated);

        // Datapack balance: JSON from every pack overrides the defaults.
        NeoForge.EVENT_BUS.addListener((AddServerReloadListenersEvent event) ->
                event.addListener(Identifier.fromNamespaceAndPath("belvatix", "balance"), new BalanceLoader()));
        // Back to the defaults once the server stops.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> TechyBalance.set(TechyBalance.DEFAULTS));

        // --- Dev-only tests ---
        DevHooks.register("com.belvatix.test.CompatTests", modEventBus);
    }

    /**
     * Each data map type has to be registered on this mod-bus event before datapack entries for it
     * can load.
     */
    private static void registerDataMaps(RegisterDataMapTypesEvent event) {
        event.register(TechyDataMaps.BOILER_FUELS);
        event.register(TechyDataMaps.FLUID_FUELS);
        event.register(TechyDataMaps.COOLANTS);
        event.register(TechyDataMaps.HAZARDS);
        event.register(TechyDataMaps.FLUID_HAZARDS);
        event.register(TechyDataMaps.UU_MATTER_COSTS);
        event.register(TechyDataMaps.ISOTOPE_FUELS);
    }

    /**
     * Datapack registries other mods add entries to as JSON: rocket destinations and ore veins.
     */
    private static void registerDatapackRegistries(DataPackRegistryEvent.NewRegistry event) {
        // Passing the codec a second time as the network codec makes these entries sync to
        // clients.
        event.dataPackRegistry(TechyRegistries.ROCKET_DESTINATION,
                RocketDestination.CODEC, RocketDestination.CODEC);
        event.dataPackRegistry(TechyRegistries.ORE_VEIN,
                OreVeinDefinition.CODEC, OreVeinDefinition.CODEC);
    }

    /** Fires on every tag reload. */
    private static void tagsUpdated(TagsUpdatedEvent event) {
        // This runs for every tag update, not only for server data loads, so the caches and extra
        // destinations are rebuilt on each one.
        FluidUnifier.clear();
        // The output menus scan item tags — rebuilt on the same event.
        OutputUnifier.clear();
        LogisticsBlockEntity.tagsReloaded();
        loadDestinations(event.getRegistries());
        // The pack report is logged only when a server has loaded its data.
        if (event instanceof TagsUpdatedEvent.ServerDataLoad) PackChecks.log(event.getRegistries());
    }

    /**
     * Collect the destinations added through the datapack registry, skipping any whose dimension is already one
     * of our built-in destinations, together with their atmospheres.
     */
    static void loadDestinations(RegistryAccess registries) {
        // When the registry is absent, the empty lists are still installed and clear any earlier
        // extra destinations.
        Registry<RocketDestination> added =
                registries.lookup(TechyRegistries.ROCKET_DESTINATION).orElse(null);
        List<SpaceDestinations.Destination> destinations = new ArrayList<>();
        Map<String, List<PlanetResources.Gas>> atmospheres = new HashMap<>();
        if (added != null) {
            for (Map.Entry<ResourceKey<RocketDestination>,
                    RocketDestination> entry : added.entrySet()) {
                RocketDestination d = entry.getValue();
                // Built-in destinations already exist in SpaceDestinations.
                if (SpaceDestinations.ALL.stream().anyMatch(o -> o.dimension().equals(d.dimension()))) continue;
                Identifier id = entry.getKey().identifier();
                // Without a name, one is built from the path: "red_moon" becomes "Red moon".
                String name = d.name().orElse(id.getPath().substring(0, 1).toUpperCase(Locale.ROOT)
                        + id.getPath().substring(1).replace('_', ' '));
                destinations.add(new SpaceDestinations.Destination(
                        id.getNamespace() + "." + id.getPath(), name, d.dimension(), d.tier(), d.gravity(), d.airless()));
                if (!d.atmosphere().isEmpty()) {
                    atmospheres.put(id.getNamespace() + "." + id.getPath(),
                            d.atmosphere().entrySet().stream()
                                    .map(gas -> new PlanetResources.Gas(gas.getKey().toString(), gas.getValue()))
                                    .toList());
                }
            }
        }
        // Sorted by rocket tier, then by id, so the order does not depend on registry iteration.
        destinations.sort(Comparator.comparingInt(SpaceDestinations.Destination::rocketTier)
                .thenComparing(SpaceDestinations.Destination::id));
        // Both setters replace the extras from the previous reload.
        SpaceDestinations.setExtra(destinations);
        PlanetResources.setExtra(atmospheres);
    }

    /**
     * Register the machine capability on our block entities, the fluid capability on our pipes and conduit
     * bundles, and the wall port capabilities.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Every block entity type of ours exposes the machine capability.
        for (BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
            Identifier id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
            // Every block entity type in our namespace gets the capability, whatever its class.
            if (id != null && id.getNamespace().equals("belvatix")) {
                event.registerBlockEntity(TechyCapabilities.MACHINE, type, (be, side) -> new MachineView(be));
            }
        }

        // Our pipes expose the fluid capability, so other mods' pumps and tanks can push and draw through them.
        List<Block> pipes = new ArrayList<>();
        // Pipes are collected first because registerBlock takes all of its blocks in one call.
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block instanceof FluidPipeBlock
                    && BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("belvatix")) {
                pipes.add(block);
            }
        }
        event.registerBlock(Capabilities.Fluid.BLOCK,
                (level, pos, state, be, side) -> {
                    Block block = state.getBlock();
                    return block instanceof FluidPipeBlock pipe
                            ? new FluidPipeHandler(level, pos, pipe, side) : null;
                }, pipes.toArray(Block[]::new));

        // A conduit bundle exposes the first fluid pipe it contains.
        for (Block block : BuiltInRegistries.BLOCK) {
            // Every ConduitBundleBlock in any namespace is registered, one call per block.
            if (block instanceof ConduitBundleBlock) {
                event.registerBlock(Capabilities.Fluid.BLOCK,
                        (level, pos, state, be, side) -> {
                            // The first fluid pipe in the order Conduits.at returns them. With no
                            // pipe present, the bundle exposes no fluid capability.
                            for (Block conduit : Conduits.at(level, pos)) {
                                if (conduit instanceof FluidPipeBlock pipe) {
                                    return new FluidPipeHandler(level, pos, pipe, side);
                                }
                            }
                            return null;
                        }, block);
            }
        }

        CapabilityGaps.register(event);

        // The item and fluid wall ports.
        WallPortBlock.registerCapabilities(event,
                ModBlocks.ITEM_WALL_PORT.get(), ModBlocks.FLUID_WALL_PORT.get());
    }
}
