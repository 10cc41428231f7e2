/*
 * Queues every power-side block, item, block entity type, menu type, data component, recipe
 * serializer and ingredient type in seven deferred registers, and fills most families by looping
 * over enums or tier lists while storing the holders in public maps and lists. While the class
 * initializes, entries are only added; register attaches the registers to the mod event bus, and
 * the game builds the objects later, so a holder's get is valid only after its registry has been
 * filled. Block entity types gather their valid blocks from maps filled earlier in the class, and
 * several block factories read block entity holders declared further down through qualified names.
 * registerComputeModules, radioactiveItems and the module lookups read the item maps once the
 * items exist.
 */
package com.belvatix.registry;

import com.mojang.serialization.Codec;
import com.belvatix.automation.AutoCraftingMenu;
import com.belvatix.automation.AutoCraftingTableBlock;
import com.belvatix.automation.AutoCraftingTableBlockEntity;
import com.belvatix.automation.ProgrammableRedstoneBlock;
import com.belvatix.automation.ProgrammableRedstoneBlockEntity;
import com.belvatix.automation.ProgrammableRedstoneMenu;
import com.belvatix.block.AtmosphericPurifierBlock;
import com.belvatix.block.BatteryBufferBlock;
import com.belvatix.block.CableBlock;
import com.belvatix.block.ChargeBlock;
import com.belvatix.block.ChunkLoaderBlock;
import com.belvatix.block.ConduitBundleBlock;
import com.belvatix.block.DrawBusBlock;
import com.belvatix.block.FluidGeneratorBlock;
import com.belvatix.block.FluidPipeBlock;
import com.belvatix.block.GasCollectorBlock;
import com.belvatix.block.GearboxBlock;
import com.belvatix.block.HandCrankBlock;
import com.belvatix.block.HatchBlock;
import com.belvatix.block.HeatExchangerBlock;
import com.belvatix.block.InlineEnergyBlock;
import com.belvatix.block.IsotopeGeneratorBlock;
import com.belvatix.block.ItemBufferBlock;
import com.belvatix.block.ItemPipeBlock;
import com.belvatix.block.LargeBoilerBlock;
import com.belvatix.block.LargeTurbineBlock;
import com.belvatix.block.MachineBlock;
import com.belvatix.block.MinerBlock;
import com.belvatix.block.MultiblockControllerBlock;
import com.belvatix.block.RestrictiveItemPipeBlock;
import com.belvatix.block.RotaryMachineBlock;
import com.belvatix.block.RotorHolderBlock;
import com.belvatix.block.ShaftBlock;
import com.belvatix.block.SolarPanelBlock;
import com.belvatix.block.TankBlock;
import com.belvatix.block.TieredPumpBlock;
import com.belvatix.block.TorqueCouplerBlock;
import com.belvatix.block.TransformerBlock;
import com.belvatix.block.TrashCanBlock;
import com.belvatix.block.UuMachineBlock;
import com.belvatix.blockentity.ActiveTransformerBlockEntity;
import com.belvatix.blockentity.AtmosphericPurifierBlockEntity;
import com.belvatix.blockentity.ChunkLoaderBlockEntity;
import com.belvatix.blockentity.ConduitBundleBlockEntity;
import com.belvatix.blockentity.EnergyInfuserBlockEntity;
import com.belvatix.blockentity.FishingPondBlockEntity;
import com.belvatix.blockentity.FluidGeneratorBlockEntity;
import com.belvatix.blockentity.GasCollectorBlockEntity;
import com.belvatix.blockentity.HandCrankBlockEntity;
import com.belvatix.blockentity.HeatExchangerBlockEntity;
import com.belvatix.blockentity.InlineEnergyBlockEntity;
import com.belvatix.blockentity.IsotopeGeneratorBlockEntity;
import com.belvatix.blockentity.ItemBufferBlockEntity;
import com.belvatix.blockentity.LargeFluidGeneratorBlockEntity;
import com.belvatix.blockentity.LargeNaquadahReactorBlockEntity;
import com.belvatix.blockentity.LargeRocketEngineBlockEntity;
import com.belvatix.blockentity.MillstoneBlockEntity;
import com.belvatix.blockentity.MinerBlockEntity;
import com.belvatix.blockentity.NaturalMillBlockEntity;
import com.belvatix.blockentity.OreDrillingPlantBlockEntity;
import com.belvatix.blockentity.RotaryDynamoBlockEntity;
import com.belvatix.blockentity.RotaryPumpBlockEntity;
import com.belvatix.blockentity.SolarTowerBlockEntity;
import com.belvatix.blockentity.SteamEngineBlockEntity;
import com.belvatix.blockentity.TeslaTowerBlockEntity;
import com.belvatix.blockentity.ThermalBoilerBlockEntity;
import com.belvatix.blockentity.TieredPumpBlockEntity;
import com.belvatix.blockentity.TorqueCouplerBlockEntity;
import com.belvatix.blockentity.TrashCanBlockEntity;
import com.belvatix.blockentity.UuMachineBlockEntity;
import com.belvatix.blockentity.VoidMinerBlockEntity;
import com.belvatix.blockentity.hatch.DrawBusBlockEntity;
import com.belvatix.blockentity.hatch.RotorHolderBlockEntity;
import com.belvatix.compute.ComputeBalance;
import com.belvatix.compute.OpticalCableBlock;
import com.belvatix.conduit.ItemPipeMaterial;
import com.belvatix.conduit.SprayCanItem;
import com.belvatix.cover.FacadeRecipe;
import com.belvatix.energy.CableType;
import com.belvatix.energy.LaserTunnelBlock;
import com.belvatix.energy.VoltageTier;
import com.belvatix.fe.FeConverterBlock;
import com.belvatix.fe.FeConverterBlockEntity;
import com.belvatix.fluid.DrumType;
import com.belvatix.fluid.MultiFluidPipeBlock;
import com.belvatix.fluid.MultiFluidPipeBlockEntity;
import com.belvatix.fluid.PipeSize;
import com.belvatix.fluid.PipeType;
import com.belvatix.item.BatteryItem;
import com.belvatix.item.DataOrbItem;
import com.belvatix.item.EarlyFluidItem;
import com.belvatix.item.ElectricBootsItem;
import com.belvatix.item.ElectricHandToolItem;
import com.belvatix.item.ElectricMagnetItem;
import com.belvatix.item.ElectricToolItem;
import com.belvatix.item.FertilizerItem;
import com.belvatix.item.FireStarterItem;
import com.belvatix.item.FluidCellItem;
import com.belvatix.item.GeigerCounterItem;
import com.belvatix.item.LargeFluidCell;
import com.belvatix.item.MiningHammerItem;
import com.belvatix.item.MonitorLinkCardItem;
import com.belvatix.item.PortableScannerItem;
import com.belvatix.item.SoftMalletItem;
import com.belvatix.item.TankItem;
import com.belvatix.item.gear.ToggleGearItem;
import com.belvatix.lifesupport.OxygenDistributorBlock;
import com.belvatix.lifesupport.OxygenDistributorBlockEntity;
import com.belvatix.lifesupport.OxygenTankCanningRecipe;
import com.belvatix.lifesupport.OxygenTankItem;
import com.belvatix.lifesupport.PressureSuitItem;
import com.belvatix.logistics.LogisticsBlock;
import com.belvatix.logistics.LogisticsBlockEntity;
import com.belvatix.logistics.LogisticsKind;
import com.belvatix.logistics.LogisticsMenu;
import com.belvatix.machine.BatteryChemistry;
import com.belvatix.machine.ChipFamily;
import com.belvatix.machine.CircuitFamily;
import com.belvatix.machine.CircuitPart;
import com.belvatix.machine.ComponentKind;
import com.belvatix.machine.ComputeModules;
import com.belvatix.machine.ElectricBalance;
import com.belvatix.machine.FissionBalance;
import com.belvatix.machine.FluidGeneratorKind;
import com.belvatix.machine.LargeBoilerKind;
import com.belvatix.machine.PowerBalance;
import com.belvatix.machine.TurbineKind;
import com.belvatix.machine.UltraTier;
import com.belvatix.machine.WaferGrade;
import com.belvatix.menu.BatteryBufferMenu;
import com.belvatix.menu.FluidGeneratorMenu;
import com.belvatix.menu.IsotopeGeneratorMenu;
import com.belvatix.menu.ItemBufferMenu;
import com.belvatix.menu.ItemBusMenu;
import com.belvatix.multiblock.HatchKind;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.nature.NatureBlocks;
import com.belvatix.pipeline.PipelineBlock;
import com.belvatix.pipeline.PipelineEndBlock;
import com.belvatix.pipeline.PipelineEndBlockEntity;
import com.belvatix.pipeline.PipelineKind;
import com.belvatix.pipeline.PowerLineEndBlockEntity;
import com.belvatix.recipe.DataOrbScanRecipe;
import com.belvatix.recipe.FluidCellCanningRecipe;
import com.belvatix.recipe.ProcessingRecipe;
import com.belvatix.recipe.ReplicableIngredient;
import com.belvatix.remote.RemoteLink;
import com.belvatix.tool.HeadRefitRecipe;
import com.belvatix.tool.ToolHead;
import com.belvatix.tool.ToolHeads;
import com.belvatix.tool.ToolPart;
import com.belvatix.wireless.WirelessEnergyBlock;
import com.belvatix.wireless.WirelessEnergyBlockEntity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/**
 * Registers the power-side blocks, items, block entities, menus, data
 * components, recipe serializers and ingredient types.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class PowerRegistry {
    // All seven registers use the "belvatix" namespace, so each generated id below must be
    // unique within its own registry. Two loops that build the same tier-plus-suffix id fail with
    // a duplicate registration. Entries in one register are created in the order they are added in
    // this file.
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("belvatix");
    // Items made with registerSimpleBlockItem take the id of the block holder passed in, so a
    // block and its item share one id; items made with registerItem or registerSimpleItem name
    // their own id.
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");
    // Each block entity type below is built from a list of blocks taken from the holders and maps
    // in this class, and it accepts only the blocks in that list, so a new block variant must be
    // reachable from the collection its type streams over.
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");
    // Menu types have their own registry, so an id such as "fluid_generator" can repeat an id
    // already used by a block entity type without a clash.
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "belvatix");
    // Components from this register are stored on item stacks; the persistent codec decides how a
    // value is saved and the network codec how it reaches clients.
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "belvatix");
    // Each serializer pairs a map codec, used to read recipe files, with a stream codec, used to
    // send recipes over the network; a recipe file selects its serializer by its id in this
    // namespace.
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "belvatix");
    // Ingredient types go into the NeoForge ingredient type registry rather than a vanilla one;
    // REPLICABLE is the only entry added here.
    public static final DeferredRegister<IngredientType<?>> INGREDIENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.INGREDIENT_TYPES, "belvatix");

    // --- Fluid generators: one per tier of each kind --------------------
    public static final Map<FluidGeneratorKind, Map<VoltageTier, DeferredBlock<FluidGeneratorBlock>>>
            FLUID_GENERATORS = new EnumMap<>(FluidGeneratorKind.class);
    // Holds the block item for each block in FLUID_GENERATORS, under the same kind and tier keys
    // and filled in the same pass.
    public static final Map<FluidGeneratorKind, Map<VoltageTier, DeferredItem<BlockItem>>>
            FLUID_GENERATOR_ITEMS = new EnumMap<>(FluidGeneratorKind.class);

    static {
        // The blocks and items of one kind are gathered in two fresh inner maps, which are stored
        // in the outer maps only after every tier of that kind is done.
        for (FluidGeneratorKind kind : FluidGeneratorKind.values()) {
            // An EnumMap iterates in VoltageTier declaration order, not in the order of
            // kind.tiers, so any code walking an inner map sees tiers sorted by ordinal.
            Map<VoltageTier, DeferredBlock<FluidGeneratorBlock>> blocks =
                    new EnumMap<>(VoltageTier.class);
            Map<VoltageTier, DeferredItem<BlockItem>> items =
                    new EnumMap<>(VoltageTier.class);
            // Only the tiers listed in kind.tiers get a generator; looking up any other tier in
            // the inner map returns null.
            for (VoltageTier tier : kind.tiers) {
                // registerBlock passes a properties object that already carries the registry id
                // through steelProperties before calling the factory; kind.blockId(tier) must
                // differ for every kind and tier pair, or registration fails on the duplicate id.
                DeferredBlock<FluidGeneratorBlock> block = BLOCKS.registerBlock(
                        kind.blockId(tier), p -> new FluidGeneratorBlock(p, kind, tier),
                        PowerRegistry::steelProperties);
                blocks.put(tier, block);
                // The item reuses the block holder's id, so a generator's item is found under the
                // same kind and tier keys as its block.
                items.put(tier, ITEMS.registerSimpleBlockItem(block));
            }
            // By this point the inner maps are complete, so readers of FLUID_GENERATORS never see
            // a kind with some tiers missing.
            FLUID_GENERATORS.put(kind, blocks);
            FLUID_GENERATOR_ITEMS.put(kind, items);
        }
    }

    // One block entity type serves every generator kind and tier: the supplier flattens both
    // levels of FLUID_GENERATORS, kinds in ordinal order and tiers in ordinal order within each,
    // and resolves each holder with get. The supplier runs while block entity types are
    // registered, after blocks exist; run any earlier, get would fail.
    @SuppressWarnings("DataFlowIssue") // the varargs array never holds null blocks
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluidGeneratorBlockEntity>>
            FLUID_GENERATOR = BLOCK_ENTITIES.register("fluid_generator",
            () -> new BlockEntityType<>(FluidGeneratorBlockEntity::new,
                    FLUID_GENERATORS.values().stream().flatMap(m -> m.values().stream())
                            .map(DeferredBlock::get).toArray(Block[]::new)));

    // The plain two-argument MenuType constructor expects a factory taking only a container id and
    // the player inventory, so FluidGeneratorMenu::new must have that shape; no extra data travels
    // from the server when the menu opens.
    public static final DeferredHolder<MenuType<?>, MenuType<FluidGeneratorMenu>>
            FLUID_GENERATOR_MENU = MENUS.register("fluid_generator",
            () -> new MenuType<>(FluidGeneratorMenu::new, FeatureFlags.VANILLA_SET));

    // --- Hi-amp transformers (MV+ where 4A at the tier fits an int) ----
    public static final int HI_AMP = 4;

    public static String hiAmpTransformerId(VoltageTier tier) {
        return tier.name().toLowerCase(Locale.ROOT) + "_hi_amp_transformer";
    }

    // Holds keys only for tiers that pass both tests in the loop below; lookups for any other tier
    // return null.
    public static final Map<VoltageTier, DeferredBlock<TransformerBlock>> HI_AMP_TRANSFORMERS =
            new EnumMap<>(VoltageTier.class);
    // Block items for HI_AMP_TRANSFORMERS, added in the same iteration and under the same tier
    // keys.
    public static final Map<VoltageTier, DeferredItem<BlockItem>> HI_AMP_TRANSFORMER_ITEMS =
            new EnumMap<>(VoltageTier.class);

    static {
        // Tiers are visited in declaration order, so the ordinal test keeps MV and each tier
        // declared after it.
        for (VoltageTier tier : VoltageTier.values()) {
            // Both tests must pass: the tier is MV or declared after MV, and
            // ElectricBalance.fitsInt accepts the tier voltage together with HI_AMP. A tier
            // failing either gets neither a block nor an item.
            if (tier.ordinal() >= VoltageTier.MV.ordinal()
                    && ElectricBalance.fitsInt(tier.voltage, HI_AMP)) {
                // Taking the id from hiAmpTransformerId keeps this registration in step with any
                // caller that rebuilds the id from a tier; TransformerBlock receives the tier and
                // HI_AMP as its amp count.
                DeferredBlock<TransformerBlock> block = BLOCKS.registerBlock(
                        hiAmpTransformerId(tier), p -> new TransformerBlock(p, tier, HI_AMP),
                        PowerRegistry::steelProperties);
                HI_AMP_TRANSFORMERS.put(tier, block);
                HI_AMP_TRANSFORMER_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(block));
            }
        }
    }

    // --- 16A power transformers + adjustables ---------------------------
    // Same MV+ rule as the hi-amp line.
    public static final int POWER_AMPS = 16;

    // Filled under the same MV-and-later test as the hi-amp line but checked against POWER_AMPS,
    // so a tier can qualify for one transformer family and not the other.
    public static final Map<VoltageTier, DeferredBlock<TransformerBlock>> POWER_TRANSFORMERS =
            new EnumMap<>(VoltageTier.class);
    public static final Map<VoltageTier, DeferredItem<BlockItem>> POWER_TRANSFORMER_ITEMS =
            new EnumMap<>(VoltageTier.class);
    // Adjustable transformers share tier, amp count and gate with POWER_TRANSFORMERS, and both are
    // added in the same branch, so the two maps always hold the same tier keys.
    public static final Map<VoltageTier, DeferredBlock<TransformerBlock>> ADJUSTABLE_TRANSFORMERS =
            new EnumMap<>(VoltageTier.class);
    public static final Map<VoltageTier, DeferredItem<BlockItem>> ADJUSTABLE_TRANSFORMER_ITEMS =
            new EnumMap<>(VoltageTier.class);

    static {
        for (VoltageTier tier : VoltageTier.values()) {
            // For every tier passing this test, a power transformer and an adjustable transformer
            // are both registered in the same pass.
            if (tier.ordinal() >= VoltageTier.MV.ordinal()
                    && ElectricBalance.fitsInt(tier.voltage, POWER_AMPS)) {
                // The lower-cased name feeds both ids; for tier HV they become
                // "hv_power_transformer" and "hv_adjustable_transformer".
                String name = tier.name().toLowerCase(Locale.ROOT);
                DeferredBlock<TransformerBlock> power = BLOCKS.registerBlock(
                        name + "_power_transformer",
                        p -> new TransformerBlock(p, tier, POWER_AMPS),
                        PowerRegistry::steelProperties);
                POWER_TRANSFORMERS.put(tier, power);
                POWER_TRANSFORMER_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(power));

                // The only difference from the power transformer's construction is the trailing
                // true argument passed to TransformerBlock.
                DeferredBlock<TransformerBlock> adjustable = BLOCKS.registerBlock(
                        name + "_adjustable_transformer",
                        p -> new TransformerBlock(p, tier, POWER_AMPS, true),
                        PowerRegistry::steelProperties);
                ADJUSTABLE_TRANSFORMERS.put(tier, adjustable);
                // The adjustable item is registered right after the power item, so for each tier
                // the item order is power block, power item, adjustable block, adjustable item.
                ADJUSTABLE_TRANSFORMER_ITEMS.put(tier,
                        ITEMS.registerSimpleBlockItem(adjustable));
            }
        }
    }

    // --- Drums: plain tanks, one per drum type ---------------------------
    public static final Map<DrumType, DeferredBlock<TankBlock>> DRUMS =
            new EnumMap<>(DrumType.class);
    // Drums use TankItem rather than a plain block item, so the item is registered through
    // registerItem with an id equal to the block id.
    public static final Map<DrumType, DeferredItem<TankItem>> DRUM_ITEMS =
            new EnumMap<>(DrumType.class);

    static {
        // One drum block and one drum item per DrumType constant; the constant supplies both the
        // shared id and the capacity handed to TankBlock.
        for (DrumType type : DrumType.values()) {
            DeferredBlock<TankBlock> block = BLOCKS.registerBlock(type.blockId,
                    p -> new TankBlock(p, type.capacity), PowerRegistry::steelProperties);
            DRUMS.put(type, block);
            // The item factory calls block.get(), which works because the factory runs while items
            // are registered, after blocks exist. useBlockDescriptionPrefix makes the item use the
            // block's translation key, so block and item show the same name.
            DRUM_ITEMS.put(type, ITEMS.registerItem(type.blockId,
                    p -> new TankItem(block.get(), p),
                    p -> p.useBlockDescriptionPrefix()));
        }
    }

    // --- Restrictive item pipe ------------------------------------------
    public static final DeferredBlock<RestrictiveItemPipeBlock> RESTRICTIVE_ITEM_PIPE =
            BLOCKS.registerBlock("restrictive_item_pipe", RestrictiveItemPipeBlock::new,
                    p -> p.mapColor(MapColor.METAL).strength(1.5F, 6.0F)
                            .sound(SoundType.METAL).noOcclusion());
    // Item for the restrictive pipe, registered under its block's id.
    public static final DeferredItem<BlockItem> RESTRICTIVE_ITEM_PIPE_ITEM =
            ITEMS.registerSimpleBlockItem(RESTRICTIVE_ITEM_PIPE);

    // Item pipes: every material and size except the normal tin pipe.
    public static final Map<String, DeferredBlock<ItemPipeBlock>> ITEM_PIPES = new LinkedHashMap<>();
    // Items in registration order; ITEM_PIPES is a LinkedHashMap, so its keys follow the same
    // order as this list.
    public static final List<DeferredItem<BlockItem>> ITEM_PIPE_ITEMS = new ArrayList<>();

    static {
        // Materials form the outer loop and sizes the inner one, so every material is paired with
        // every size, giving materials times sizes entries minus the one skipped below.
        for (ItemPipeMaterial material : ItemPipeMaterial.values()) {
            for (PipeSize size : PipeSize.values()) {
                // The TIN and NORMAL pair is skipped, so ITEM_PIPES has no entry under that pipe
                // id and no item is made for it here.
                if (material == ItemPipeMaterial.TIN && size == PipeSize.NORMAL) {
                    continue;
                }
                // material.pipeId(size) is computed twice, here and as the map key; both calls
                // must give the same string so that the map key matches the registry id.
                DeferredBlock<ItemPipeBlock> block = BLOCKS.registerBlock(
                        material.pipeId(size), p -> new ItemPipeBlock(p, size, material),
                        p -> p.mapColor(MapColor.METAL).strength(1.5F, 6.0F)
                                .sound(SoundType.METAL).noOcclusion());
                // Keying by the registry id lets callers find a pipe block from the same string
                // that names it in the registry.
                ITEM_PIPES.put(material.pipeId(size), block);
                ITEM_PIPE_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
            }
        }
    }

    // A string component, saved with the stack through Codec.STRING and sent to clients as UTF-8
    // text.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> PATTERN =
            COMPONENTS.registerComponentType("pattern", b -> b
                    .persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8));

    // --- Data orbs -------------------------------------------------------
    public static final DeferredItem<DataOrbItem> DATA_ORB =
            ITEMS.registerItem("data_orb", DataOrbItem::new);

    // A boolean component saved with the stack and synced to clients; a stack that never had it
    // set holds no value at all, which readers must tell apart from false.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> TREE_FELLING =
            COMPONENTS.registerComponentType("tree_felling", b -> b
                    .persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    // Same storage and syncing as TREE_FELLING, under its own id, so the two flags are independent
    // per stack.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> SCANNER_CHAT =
            COMPONENTS.registerComponentType("scanner_chat", b -> b
                    .persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    // Registers the data orb scanning format under "data_orb_scanning", reading recipe files
    // through DataOrbScanRecipe's map codec and syncing them through its stream codec.
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ProcessingRecipe>>
            DATA_ORB_SCANNING = RECIPE_SERIALIZERS.register("data_orb_scanning",
            () -> new RecipeSerializer<>(DataOrbScanRecipe.MAP_CODEC,
                    DataOrbScanRecipe.STREAM_CODEC));

    // Ingredients of this type are read from data through ReplicableIngredient.CODEC and sent to
    // clients through its STREAM_CODEC.
    public static final DeferredHolder<IngredientType<?>, IngredientType<ReplicableIngredient>>
            REPLICABLE = INGREDIENT_TYPES.register("replicable",
            () -> new IngredientType<>(ReplicableIngredient.CODEC, ReplicableIngredient.STREAM_CODEC));

    // --- Mass fabricators + replicators, LV..IV --------------------------
    public static final Map<VoltageTier, DeferredBlock<UuMachineBlock>> MASS_FABRICATORS =
            new EnumMap<>(VoltageTier.class);
    // Uses the same tier keys as MASS_FABRICATORS, filled in the same iteration.
    public static final Map<VoltageTier, DeferredBlock<UuMachineBlock>> REPLICATORS =
            new EnumMap<>(VoltageTier.class);
    static {
        // The five tiers are listed by hand; the item loop below repeats the same list and must
        // stay in step with it.
        List<VoltageTier> tiers = List.of(VoltageTier.LV, VoltageTier.MV,
                VoltageTier.HV, VoltageTier.EV, VoltageTier.IV);
        // Per tier, both machines are UuMachineBlock and differ only in the boolean passed last:
        // false for the mass fabricator, true for the replicator.
        for (VoltageTier tier : tiers) {
            // For tier EV the ids become "ev_mass_fabricator" and "ev_replicator".
            String name = tier.name().toLowerCase(Locale.ROOT);
            MASS_FABRICATORS.put(tier, BLOCKS.registerBlock(name + "_mass_fabricator",
                    p -> new UuMachineBlock(p, tier, false), PowerRegistry::steelProperties));
            REPLICATORS.put(tier, BLOCKS.registerBlock(name + "_replicator",
                    p -> new UuMachineBlock(p, tier, true), PowerRegistry::steelProperties));
        }
    }
    // Items for both UU maps, two per tier in fabricator-then-replicator order, so for the i-th
    // tier of the list index 2i is the fabricator and 2i+1 its replicator; for HV, the third tier,
    // that is indices 4 and 5.
    public static final List<DeferredItem<BlockItem>> UU_MACHINE_ITEMS =
            new ArrayList<>();
    static {
        // If this list named a tier absent from the list above, MASS_FABRICATORS.get would return
        // null and registerSimpleBlockItem would receive null.
        for (VoltageTier tier : List.of(VoltageTier.LV, VoltageTier.MV, VoltageTier.HV,
                VoltageTier.EV, VoltageTier.IV)) {
            // Runs in a separate static block after every UU block holder exists, which is all it
            // needs, since registering an item holder does not yet build the block.
            UU_MACHINE_ITEMS.add(ITEMS.registerSimpleBlockItem(MASS_FABRICATORS.get(tier)));
            UU_MACHINE_ITEMS.add(ITEMS.registerSimpleBlockItem(REPLICATORS.get(tier)));
        }
    }

    // Fabricators stream first, then replicators; both end up in the one valid-block array of the
    // shared uu_machine type.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<UuMachineBlockEntity>>
            UU_MACHINE = BLOCK_ENTITIES.register("uu_machine",
            () -> new BlockEntityType<>(UuMachineBlockEntity::new,
                    Stream.concat(MASS_FABRICATORS.values().stream(),
                            REPLICATORS.values().stream())
                            .map(DeferredBlock::get).toArray(Block[]::new)));

    // --- Circuit-line part items -------------------------------------------
    public static final Map<CircuitPart, DeferredItem<Item>> CIRCUIT_PARTS =
            new EnumMap<>(CircuitPart.class);
    static {
        // One plain item per CircuitPart, named by the constant's id, so every part has a map
        // entry.
        for (CircuitPart part : CircuitPart.values()) {
            CIRCUIT_PARTS.put(part, ITEMS.registerSimpleItem(part.id));
        }
    }
    // Resolves the registered item through the holder's get, so it works only after items are
    // registered; since every CircuitPart has an entry, the map lookup itself cannot return null.
    public static Item circuitPart(CircuitPart part) {
        return CIRCUIT_PARTS.get(part).get();
    }

    // --- Family circuits: one item per family member --------------------
    public static final List<DeferredItem<Item>> FAMILY_CIRCUITS = new ArrayList<>();
    static {
        // The list is family-major: with m members per family, family f and member k sit at index
        // f.ordinal() times m plus k, so with three members, the family with ordinal 2 and member
        // 1 is at index 7.
        for (CircuitFamily family : CircuitFamily.values()) {
            // Member indices run from 0 to MEMBERS.length minus 1, and family.itemId(member) must
            // give a distinct id for each pair.
            for (int member = 0; member < CircuitFamily.MEMBERS.length; member++) {
                FAMILY_CIRCUITS.add(ITEMS.registerSimpleItem(family.itemId(member)));
            }
        }
    }

    // --- Fluid cells: the basic cell plus the large sizes ---------------
    public static final DeferredItem<FluidCellItem> FLUID_CELL =
            ITEMS.registerItem("fluid_cell", FluidCellItem::new);
    // One item per LargeFluidCell size in addition to FLUID_CELL; all are FluidCellItem, and the
    // large ones also receive the size's millibuckets value.
    public static final Map<LargeFluidCell, DeferredItem<FluidCellItem>> LARGE_FLUID_CELLS =
            new EnumMap<>(LargeFluidCell.class);
    static {
        for (LargeFluidCell cell : LargeFluidCell.values()) {
            // The id comes from cell.itemId(), which must not clash with "fluid_cell" or any other
            // cell's id.
            LARGE_FLUID_CELLS.put(cell, ITEMS.registerItem(cell.itemId(),
                    p -> new FluidCellItem(p, cell.millibuckets)));
        }
    }

    // Canning recipes for fluid cells, read and synced through FluidCellCanningRecipe's codecs.
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ProcessingRecipe>>
            FLUID_CELL_CANNING = RECIPE_SERIALIZERS.register("fluid_cell_canning",
            () -> new RecipeSerializer<>(FluidCellCanningRecipe.MAP_CODEC,
                    FluidCellCanningRecipe.STREAM_CODEC));

    // --- Ultimate tiers: hull, motor, transformer, battery, circuit, turbine
    public static final Map<UltraTier, DeferredBlock<Block>> ULTRA_HULLS =
            new EnumMap<>(UltraTier.class);
    // Ultimate-tier transformers are built from the tier alone, unlike the hi-amp and power
    // transformers above, which also receive an amp count.
    public static final Map<UltraTier, DeferredBlock<TransformerBlock>> ULTRA_TRANSFORMERS =
            new EnumMap<>(UltraTier.class);
    // Motors are plain items with ids formed from the ultra prefix.
    public static final Map<UltraTier, DeferredItem<Item>> ULTRA_MOTORS =
            new EnumMap<>(UltraTier.class);
    // Each battery takes its capacity from ElectricBalance.batteryCapacity for the ultra tier's
    // voltage tier.
    public static final Map<UltraTier, DeferredItem<BatteryItem>> ULTRA_BATTERIES =
            new EnumMap<>(UltraTier.class);
    // Only ultra tiers whose ownCircuit() is true get a key here; a lookup for the others returns
    // null.
    public static final Map<UltraTier, DeferredItem<Item>> ULTRA_CIRCUITS =
            new EnumMap<>(UltraTier.class);
    // Turbine casings are plain steel-property blocks, one per ultra tier, paired with the turbine
    // of the same tier in PLASMA_TURBINES.
    public static final Map<UltraTier, DeferredBlock<Block>> PLASMA_TURBINE_CASINGS =
            new EnumMap<>(UltraTier.class);
    public static final Map<UltraTier, DeferredBlock<LargeTurbineBlock>> PLASMA_TURBINES =
            new EnumMap<>(UltraTier.class);
    // Every item made in the loop below, in a fixed order per tier; a tier without its own circuit
    // adds one entry fewer.
    public static final List<DeferredItem<? extends Item>> ULTRA_ITEMS = new ArrayList<>();
    static {
        // Per UltraTier the loop registers four blocks, a hull, a transformer, a turbine casing
        // and a large turbine, then a motor, a battery and, for some tiers, a circuit as items.
        for (UltraTier ultra : UltraTier.values()) {
            // The prefix is held in p, so the lambdas below call their properties parameter pr,
            // because a lambda parameter may not reuse the name of a local variable in scope.
            String p = ultra.prefix();
            DeferredBlock<Block> hull = BLOCKS.registerSimpleBlock(p + "_hull",
                    PowerRegistry::steelProperties);
            // ultra.tier is the VoltageTier that the transformer and battery of this ultra tier
            // are built for.
            DeferredBlock<TransformerBlock> transformer = BLOCKS.registerBlock(
                    p + "_transformer", pr -> new TransformerBlock(pr, ultra.tier),
                    PowerRegistry::steelProperties);
            DeferredBlock<Block> casing = BLOCKS.registerSimpleBlock(ultra.casingId(),
                    PowerRegistry::steelProperties);
            // The turbine kind comes from ultra.turbine and the id from ultra.turbineId(), which
            // must differ between ultra tiers to avoid a duplicate registration.
            DeferredBlock<LargeTurbineBlock> turbine = BLOCKS.registerBlock(
                    ultra.turbineId(), pr -> new LargeTurbineBlock(pr, ultra.turbine),
                    PowerRegistry::steelProperties);
            ULTRA_HULLS.put(ultra, hull);
            ULTRA_TRANSFORMERS.put(ultra, transformer);
            ULTRA_MOTORS.put(ultra, ITEMS.registerSimpleItem(p + "_motor"));
            // The battery factory runs only at item registration, so batteryCapacity is evaluated
            // then, not during class initialization.
            ULTRA_BATTERIES.put(ultra, ITEMS.registerItem(p + "_battery",
                    pr -> new BatteryItem(pr, ultra.tier,
                            ElectricBalance.batteryCapacity(ultra.tier))));
            // The circuit id is ultra.circuit itself, with no prefix added.
            if (ultra.ownCircuit()) {
                ULTRA_CIRCUITS.put(ultra, ITEMS.registerSimpleItem(ultra.circuit));
            }
            PLASMA_TURBINE_CASINGS.put(ultra, casing);
            PLASMA_TURBINES.put(ultra, turbine);
            // Fixed per-tier item order.
            ULTRA_ITEMS.add(ITEMS.registerSimpleBlockItem(hull));
            // The motor and battery are reused from their maps instead of being registered again,
            // while block items are registered inline, so the list mixes both without creating any
            // entry twice.
            ULTRA_ITEMS.add(ULTRA_MOTORS.get(ultra));
            ULTRA_ITEMS.add(ITEMS.registerSimpleBlockItem(transformer));
            ULTRA_ITEMS.add(ULTRA_BATTERIES.get(ultra));
            // With a circuit a tier adds seven entries, hull, motor, transformer, battery,
            // circuit, casing and turbine; without one it adds six.
            if (ultra.ownCircuit()) {
                ULTRA_ITEMS.add(ULTRA_CIRCUITS.get(ultra));
            }
            ULTRA_ITEMS.add(ITEMS.registerSimpleBlockItem(casing));
            ULTRA_ITEMS.add(ITEMS.registerSimpleBlockItem(turbine));
        }
    }

    // --- Wireless energy: UV+ transmitter/receiver pairs ----------------
    public static final List<VoltageTier> WIRELESS_TIERS = ElectricBalance.MACHINE_TIERS
            .stream().map(ElectricBalance.TierStats::tier)
            .filter(t -> t.ordinal() >= VoltageTier.UV.ordinal()).toList();

    // WIRELESS_TIERS keeps the MACHINE_TIERS order and drops tiers declared before UV; this map
    // and WIRELESS_RECEIVERS get a key for every tier in that list.
    public static final Map<VoltageTier, DeferredBlock<WirelessEnergyBlock>>
            WIRELESS_TRANSMITTERS = new EnumMap<>(VoltageTier.class);
    public static final Map<VoltageTier, DeferredBlock<WirelessEnergyBlock>>
            WIRELESS_RECEIVERS = new EnumMap<>(VoltageTier.class);
    // Two items per wireless tier, transmitter first and receiver second, in WIRELESS_TIERS order.
    public static final List<DeferredItem<BlockItem>> WIRELESS_ITEMS = new ArrayList<>();
    static {
        // If MACHINE_TIERS holds no tier at or after UV, this loop does nothing and both maps stay
        // empty, leaving the wireless_energy type with no valid blocks.
        for (VoltageTier tier : WIRELESS_TIERS) {
            String prefix = tier.name().toLowerCase(Locale.ROOT);
            // The boolean true marks the transmitter; the receiver below passes false with the
            // same tier.
            DeferredBlock<WirelessEnergyBlock> tx = BLOCKS.registerBlock(
                    prefix + "_wireless_transmitter",
                    p -> new WirelessEnergyBlock(p, tier, true),
                    PowerRegistry::steelProperties);
            DeferredBlock<WirelessEnergyBlock> rx = BLOCKS.registerBlock(
                    prefix + "_wireless_receiver",
                    p -> new WirelessEnergyBlock(p, tier, false),
                    PowerRegistry::steelProperties);
            // The two maps always hold the same keys, since both puts happen in every iteration.
            WIRELESS_TRANSMITTERS.put(tier, tx);
            WIRELESS_RECEIVERS.put(tier, rx);
            WIRELESS_ITEMS.add(ITEMS.registerSimpleBlockItem(tx));
            WIRELESS_ITEMS.add(ITEMS.registerSimpleBlockItem(rx));
        }
    }

    // One type covers both directions, with transmitters streamed first and receivers second into
    // the valid-block array.
    @SuppressWarnings({"DataFlowIssue", "unchecked"})
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessEnergyBlockEntity>>
            WIRELESS_ENERGY = BLOCK_ENTITIES.register("wireless_energy",
            () -> new BlockEntityType<>(WirelessEnergyBlockEntity::new,
                    Stream.concat(WIRELESS_TRANSMITTERS.values().stream(),
                            WIRELESS_RECEIVERS.values().stream())
                            .map(DeferredBlock::get).toArray(Block[]::new)));

    // --- Machine parts: one item per component kind and tier ------------
    public static final Map<ComponentKind, Map<VoltageTier, DeferredItem<Item>>> MACHINE_PARTS =
            new EnumMap<>(ComponentKind.class);
    static {
        // A two-level table: kind first, then each tier in ComponentKind.TIERS, with item ids from
        // kind.itemId(tier).
        for (ComponentKind kind : ComponentKind.values()) {
            Map<VoltageTier, DeferredItem<Item>> tiers = new EnumMap<>(VoltageTier.class);
            // Every kind gets the same tier set, ComponentKind.TIERS, so the inner maps all share
            // one key set.
            for (VoltageTier tier : ComponentKind.TIERS) {
                tiers.put(tier, ITEMS.registerSimpleItem(kind.itemId(tier)));
            }
            MACHINE_PARTS.put(kind, tiers);
        }
    }

    // Returns the holder rather than the item, so it can be called before registration; it returns
    // null for a tier outside ComponentKind.TIERS, while the outer lookup always finds the kind.
    public static DeferredItem<Item> component(ComponentKind kind, VoltageTier tier) {
        return MACHINE_PARTS.get(kind).get(tier);
    }

    // --- Gas collector: one per machine tier -----------------------------
    public static final Map<VoltageTier, DeferredBlock<GasCollectorBlock>> GAS_COLLECTORS =
            new EnumMap<>(VoltageTier.class);
    // Gas collector items, keyed by the same tiers as GAS_COLLECTORS.
    public static final Map<VoltageTier, DeferredItem<BlockItem>> GAS_COLLECTOR_ITEMS =
            new EnumMap<>(VoltageTier.class);
    static {
        // Tiers come from ElectricBalance.MACHINE_TIERS, so the collector range follows that table
        // rather than VoltageTier.values().
        for (ElectricBalance.TierStats stats : ElectricBalance.MACHINE_TIERS) {
            VoltageTier tier = stats.tier();
            // For tier IV the id becomes "iv_gas_collector"; GasCollectorBlock receives only the
            // tier.
            DeferredBlock<GasCollectorBlock> block = BLOCKS.registerBlock(
                    tier.name().toLowerCase(Locale.ROOT) + "_gas_collector",
                    p -> new GasCollectorBlock(p, tier),
                    PowerRegistry::steelProperties);
            GAS_COLLECTORS.put(tier, block);
            GAS_COLLECTOR_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(block));
        }
    }

    // Every collector block shares the gas_collector type; the array is built from the map values
    // in tier ordinal order.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GasCollectorBlockEntity>>
            GAS_COLLECTOR = BLOCK_ENTITIES.register("gas_collector",
            () -> new BlockEntityType<>(GasCollectorBlockEntity::new,
                    GAS_COLLECTORS.values().stream().map(DeferredBlock::get).toArray(Block[]::new)));

    // --- Ammonium nitrate, fertilizer, dry ice ---------------------------
    public static final DeferredItem<Item> AMMONIUM_NITRATE_DUST =
            ITEMS.registerSimpleItem("ammonium_nitrate_dust");
    // FertilizerItem takes only the properties; no extra values are set here.
    public static final DeferredItem<FertilizerItem> FERTILIZER =
            ITEMS.registerItem("fertilizer", FertilizerItem::new);
    public static final DeferredItem<Item> DRY_ICE =
            ITEMS.registerSimpleItem("dry_ice");

    // --- Fission items: rods, depleted rods, waste, casing, enriched dust -
    public static final DeferredItem<Item> FUEL_ROD_CASING =
            ITEMS.registerSimpleItem("fuel_rod_casing");
    // Plain items; radioactiveItems below gives this dust and NUCLEAR_WASTE a level of 2.
    public static final DeferredItem<Item> ENRICHED_URANIUM_DUST =
            ITEMS.registerSimpleItem("enriched_uranium_dust");
    public static final DeferredItem<Item> NUCLEAR_WASTE =
            ITEMS.registerSimpleItem("nuclear_waste");
    // Fuel rods and their depleted forms share the FuelRod keys, filled together from rod.id and
    // rod.depletedId.
    public static final Map<FissionBalance.FuelRod, DeferredItem<Item>> FUEL_RODS =
            new EnumMap<>(FissionBalance.FuelRod.class);
    public static final Map<FissionBalance.FuelRod, DeferredItem<Item>> DEPLETED_FUEL_RODS =
            new EnumMap<>(FissionBalance.FuelRod.class);
    static {
        // Every FuelRod constant gets both items, so both maps always hold the same keys and
        // radioactiveItems can look up the URANIUM, THORIUM and MOX rods without finding null.
        for (FissionBalance.FuelRod rod : FissionBalance.FuelRod.values()) {
            FUEL_RODS.put(rod, ITEMS.registerSimpleItem(rod.id));
            DEPLETED_FUEL_RODS.put(rod, ITEMS.registerSimpleItem(rod.depletedId));
        }
    }
    // GeigerCounterItem takes only the properties.
    public static final DeferredItem<GeigerCounterItem> GEIGER_COUNTER =
            ITEMS.registerItem("geiger_counter", GeigerCounterItem::new);

    // --- Compute: optical cable, modules, monitor link ---------------------
    public static final DeferredBlock<OpticalCableBlock> OPTICAL_CABLE =
            BLOCKS.registerBlock("optical_cable", OpticalCableBlock::new,
                    p -> p.mapColor(MapColor.COLOR_BLACK).strength(0.5F)
                            .sound(SoundType.WOOL).noOcclusion());
    // The cable's item shares its block's id; the block itself uses black map colour, a strength
    // of 0.5 and wool sounds.
    public static final DeferredItem<BlockItem> OPTICAL_CABLE_ITEM =
            ITEMS.registerSimpleBlockItem(OPTICAL_CABLE);
    // Compute and cooling modules as items (hooked up via registerComputeModules).
    public static final Map<ComputeBalance.ComputeModule, DeferredItem<Item>> COMPUTE_MODULES =
            new EnumMap<>(ComputeBalance.ComputeModule.class);
    // Cooling modules keep a map apart from compute modules, so computeModule and coolingModule
    // each scan only their own kind.
    public static final Map<ComputeBalance.CoolingModule, DeferredItem<Item>> COOLING_MODULES =
            new EnumMap<>(ComputeBalance.CoolingModule.class);
    static {
        // Compute modules are registered first, then cooling modules, both as plain items named by
        // module.id; the two id sets must not overlap.
        for (ComputeBalance.ComputeModule module : ComputeBalance.ComputeModule.values()) {
            COMPUTE_MODULES.put(module, ITEMS.registerSimpleItem(module.id));
        }
        for (ComputeBalance.CoolingModule module : ComputeBalance.CoolingModule.values()) {
            COOLING_MODULES.put(module, ITEMS.registerSimpleItem(module.id));
        }
    }

    // Stores a RemoteLink on the stack, saved and synced through RemoteLink's own codecs.
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<RemoteLink>>
            MONITOR_LINK = COMPONENTS.registerComponentType("monitor_link", b -> b
                    .persistent(RemoteLink.CODEC)
                    .networkSynchronized(RemoteLink.STREAM_CODEC));
    // The card item is built from properties alone.
    public static final DeferredItem<MonitorLinkCardItem> MONITOR_LINK_CARD =
            ITEMS.registerItem("monitor_link_card", MonitorLinkCardItem::new);

    // --- Battery chemistries + hull castings -----------------------------
    public static final Map<VoltageTier, DeferredItem<Item>> BATTERY_HULLS =
            new EnumMap<>(VoltageTier.class);
    // A two-level table: chemistry first, then each tier in BatteryChemistry.TIERS.
    public static final Map<BatteryChemistry, Map<VoltageTier, DeferredItem<BatteryItem>>>
            CHEMISTRY_BATTERIES = new EnumMap<>(BatteryChemistry.class);
    static {
        // Hulls are shared by every chemistry, one per tier, and are registered before any
        // chemistry battery.
        for (VoltageTier tier : BatteryChemistry.TIERS) {
            BATTERY_HULLS.put(tier, ITEMS.registerSimpleItem(BatteryChemistry.hullId(tier)));
        }
        for (BatteryChemistry chemistry : BatteryChemistry.values()) {
            Map<VoltageTier, DeferredItem<BatteryItem>> tiers = new EnumMap<>(VoltageTier.class);
            for (VoltageTier tier : BatteryChemistry.TIERS) {
                // The tier is passed to BatteryItem both as its voltage tier and as the argument
                // to chemistry.capacity, so each chemistry sets its own capacity per tier.
                tiers.put(tier, ITEMS.registerItem(chemistry.itemId(tier),
                        p -> new BatteryItem(p, tier, chemistry.capacity(tier))));
            }
            CHEMISTRY_BATTERIES.put(chemistry, tiers);
        }
    }

    // --- Facades, head refits --------------------------------------------
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockState>>
            FACADE_BLOCK = COMPONENTS.registerComponentType("facade_block", b -> b
                    .persistent(BlockState.CODEC)
                    .networkSynchronized(ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY)));
    // FACADE_BLOCK above stores a whole BlockState, saved through BlockState.CODEC and sent to
    // clients as its numeric id in Block.BLOCK_STATE_REGISTRY. The facade serializer reads recipes
    // through FacadeRecipe's codecs.
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<FacadeRecipe>>
            FACADE_RECIPE = RECIPE_SERIALIZERS.register("facade",
            () -> new RecipeSerializer<>(FacadeRecipe.MAP_CODEC, FacadeRecipe.STREAM_CODEC));
    // Head refit recipes are read and synced through HeadRefitRecipe's codecs.
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<HeadRefitRecipe>>
            HEAD_REFIT_RECIPE = RECIPE_SERIALIZERS.register("head_refit",
            () -> new RecipeSerializer<>(HeadRefitRecipe.MAP_CODEC, HeadRefitRecipe.STREAM_CODEC));

    // --- Tin can / filled tin can ----------------------------------------
    public static final DeferredItem<Item> TIN_CAN =
            ITEMS.registerSimpleItem("tin_can");
    // Eating the filled can gives 2 nutrition with a 0.4 saturation modifier and leaves an empty
    // tin can. TIN_CAN.get() runs in the properties operator at item registration, and works
    // because TIN_CAN was added to this register earlier.
    public static final DeferredItem<Item> FILLED_TIN_CAN =
            ITEMS.registerItem("filled_tin_can", Item::new, p -> p
                    .food(new net.minecraft.world.food.FoodProperties.Builder()
                            .nutrition(2).saturationModifier(0.4F).build())
                    .usingConvertsTo(TIN_CAN.get()));

    // --- Void miner --------------------------------------------------------
    public static final DeferredBlock<MultiblockControllerBlock> VOID_MINER =
            BLOCKS.registerBlock("void_miner",
                    p -> new MultiblockControllerBlock(p, PowerRegistry.VOID_MINER_ENTITY),
                    PowerRegistry::steelProperties);
    // The void miner block passes PowerRegistry.VOID_MINER_ENTITY, a field declared further down;
    // the qualified name avoids the illegal forward reference a simple name would be, and the
    // field is read only when the block factory runs, after class initialization has set it. The
    // other multiblock controllers below follow the same pattern.
    public static final DeferredItem<BlockItem> VOID_MINER_ITEM =
            ITEMS.registerSimpleBlockItem(VOID_MINER);

    // The type accepts VOID_MINER as its only block, so the controller block and its type refer to
    // each other only through holders.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VoidMinerBlockEntity>>
            VOID_MINER_ENTITY = BLOCK_ENTITIES.register("void_miner",
            () -> new BlockEntityType<>(VoidMinerBlockEntity::new, VOID_MINER.get()));

    // --- Rotor holder ----------------------------------------------------
    public static final DeferredBlock<RotorHolderBlock> ROTOR_HOLDER =
            BLOCKS.registerBlock("rotor_holder", RotorHolderBlock::new,
                    PowerRegistry::steelProperties);
    // The rotor holder's item shares its block's id.
    public static final DeferredItem<BlockItem> ROTOR_HOLDER_ITEM =
            ITEMS.registerSimpleBlockItem(ROTOR_HOLDER);

    // A single-block type for the rotor holder.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RotorHolderBlockEntity>>
            ROTOR_HOLDER_ENTITY = BLOCK_ENTITIES.register("rotor_holder",
            () -> new BlockEntityType<>(RotorHolderBlockEntity::new, ROTOR_HOLDER.get()));

    // --- Electric tools --------------------------------------------------
    public static final DeferredItem<ElectricToolItem> MV_DRILL =
            ITEMS.registerItem("mv_drill", p -> new ElectricToolItem(p, VoltageTier.MV, 400_000, 64)
                            .headed(new ToolHeads.Spec(ToolPart.DRILL_HEAD, ToolHead.ALUMINIUM, 3, 16.0F)),
                    p -> ElectricToolItem.mining(p, ModTags.MINEABLE_WITH_DRILL, BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 12.0F, 4.0F));
    // Drills and chainsaws follow one shape: the factory builds an ElectricToolItem for a tier and
    // attaches a head spec, and ElectricToolItem.mining fills in the mineable tag, the vanilla
    // incorrect-for tag and two floats. MV tools use the diamond tag; HV and later tools use the
    // netherite one.
    public static final DeferredItem<ElectricToolItem> MV_CHAINSAW =
            ITEMS.registerItem("mv_chainsaw", p -> new ElectricToolItem(p, VoltageTier.MV, 400_000, 64)
                            .headed(new ToolHeads.Spec(ToolPart.CHAINSAW_HEAD, ToolHead.ALUMINIUM, 3, 20.0F)),
                    p -> ElectricToolItem.mining(p, ModTags.MINEABLE_WITH_CHAINSAW, BlockTags.INCORRECT_FOR_DIAMOND_TOOL, 14.0F, 7.0F));
    // Across MV, HV, EV and IV the two integer arguments grow by 4 and by 2 per tier: 400_000 and
    // 64 at MV become 1_600_000 and 128 at HV, then 6_400_000 and 256 at EV and 25_600_000 and 512
    // at IV.
    public static final DeferredItem<ElectricToolItem> HV_CHAINSAW =
            ITEMS.registerItem("hv_chainsaw", p -> new ElectricToolItem(p, VoltageTier.HV, 1_600_000, 128)
                            .headed(new ToolHeads.Spec(ToolPart.CHAINSAW_HEAD, ToolHead.TITANIUM, 4, 26.0F)),
                    p -> ElectricToolItem.mining(p, ModTags.MINEABLE_WITH_CHAINSAW, BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 20.0F, 8.0F));
    // The EV drill and EV chainsaw share the tier, integers and head material; they differ in head
    // part, mineable tag and floats.
    public static final DeferredItem<ElectricToolItem> EV_DRILL =
            ITEMS.registerItem("ev_drill", p -> new ElectricToolItem(p, VoltageTier.EV, 6_400_000, 256)
                            .headed(new ToolHeads.Spec(ToolPart.DRILL_HEAD, ToolHead.TITANIUM, 4, 28.0F)),
                    p -> ElectricToolItem.mining(p, ModTags.MINEABLE_WITH_DRILL, BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 22.0F, 6.0F));
    // The IV drill keeps the titanium head with the same integer head value as EV; only its last
    // head float and the two mining floats rise.
    public static final DeferredItem<ElectricToolItem> IV_DRILL =
            ITEMS.registerItem("iv_drill", p -> new ElectricToolItem(p, VoltageTier.IV, 25_600_000, 512)
                            .headed(new ToolHeads.Spec(ToolPart.DRILL_HEAD, ToolHead.TITANIUM, 4, 35.0F)),
                    p -> ElectricToolItem.mining(p, ModTags.MINEABLE_WITH_DRILL, BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 28.0F, 7.0F));
    // The EV chainsaw uses the chainsaw head and mineable tag and the same tier and integers as
    // the EV drill.
    public static final DeferredItem<ElectricToolItem> EV_CHAINSAW =
            ITEMS.registerItem("ev_chainsaw", p -> new ElectricToolItem(p, VoltageTier.EV, 6_400_000, 256)
                            .headed(new ToolHeads.Spec(ToolPart.CHAINSAW_HEAD, ToolHead.TITANIUM, 4, 32.0F)),
                    p -> ElectricToolItem.mining(p, ModTags.MINEABLE_WITH_CHAINSAW, BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 26.0F, 9.0F));
    // The IV chainsaw shares the IV tier and integers with the IV drill; its head and mining
    // floats are the largest of the chainsaws.
    public static final DeferredItem<ElectricToolItem> IV_CHAINSAW =
            ITEMS.registerItem("iv_chainsaw", p -> new ElectricToolItem(p, VoltageTier.IV, 25_600_000, 512)
                            .headed(new ToolHeads.Spec(ToolPart.CHAINSAW_HEAD, ToolHead.TITANIUM, 4, 40.0F)),
                    p -> ElectricToolItem.mining(p, ModTags.MINEABLE_WITH_CHAINSAW, BlockTags.INCORRECT_FOR_NETHERITE_TOOL, 32.0F, 10.0F));
    // Built inline rather than through electricHandTool, because these need IV, 25_600_000 and
    // tungstensteel durability instead of the helper's LV values and steel durability.
    public static final DeferredItem<ElectricHandToolItem> IV_ELECTRIC_WRENCH =
            ITEMS.registerItem("iv_electric_wrench",
                    p -> new ElectricHandToolItem(p, ElectricHandToolItem.Job.WRENCH,
                            VoltageTier.IV, 25_600_000, 50),
                    p -> p.durability(ToolHead.TUNGSTENSTEEL.durability));
    // Same values as the IV wrench, with only the job changed to SCREWDRIVER.
    public static final DeferredItem<ElectricHandToolItem> IV_ELECTRIC_SCREWDRIVER =
            ITEMS.registerItem("iv_electric_screwdriver",
                    p -> new ElectricHandToolItem(p, ElectricHandToolItem.Job.SCREWDRIVER,
                            VoltageTier.IV, 25_600_000, 50),
                    p -> p.durability(ToolHead.TUNGSTENSTEEL.durability));
    // electricHandTool gives LV, 100_000, 50 and steel durability, so the LV hand tools differ
    // only in id and job.
    public static final DeferredItem<ElectricHandToolItem> ELECTRIC_WRENCH =
            electricHandTool("electric_wrench", ElectricHandToolItem.Job.WRENCH);
    public static final DeferredItem<ElectricHandToolItem> ELECTRIC_SCREWDRIVER =
            electricHandTool("electric_screwdriver", ElectricHandToolItem.Job.SCREWDRIVER);
    // The buzzsaw uses the same tier, numbers and durability as the helper but also attaches a
    // steel buzzsaw blade head spec, which the helper cannot do, so it is registered inline.
    public static final DeferredItem<ElectricHandToolItem> BUZZSAW =
            ITEMS.registerItem("buzzsaw", p -> new ElectricHandToolItem(p, ElectricHandToolItem.Job.SAW,
                            VoltageTier.LV, 100_000, 50).headed(new ToolHeads.Spec(ToolPart.BUZZSAW_BLADE, ToolHead.STEEL, 3, 0.0F)),
                    p -> p.durability(ToolHead.STEEL.durability));
    // Same helper values as the electric wrench, with the SOFT_MALLET job.
    public static final DeferredItem<ElectricHandToolItem> ELECTRIC_SOFT_MALLET =
            electricHandTool("electric_soft_mallet", ElectricHandToolItem.Job.SOFT_MALLET);
    public static final DeferredItem<PortableScannerItem> PORTABLE_SCANNER =
            ITEMS.registerItem("portable_scanner", PortableScannerItem::new);
    // The plain soft mallet gets a fixed durability of 256 instead of a head material's
    // durability.
    public static final DeferredItem<SoftMalletItem> SOFT_MALLET =
            ITEMS.registerItem("soft_mallet", SoftMalletItem::new,
                    p -> p.durability(256));

    // Mining hammers: one per tool head.
    public static final Map<ToolHead, DeferredItem<MiningHammerItem>> MINING_HAMMERS =
            new EnumMap<>(ToolHead.class);
    static {
        // One hammer per ToolHead; the id is head.material plus "_mining_hammer", and
        // MiningHammerItem.properties shapes the properties for that head before the item is
        // built.
        for (ToolHead head : ToolHead.values()) {
            MINING_HAMMERS.put(head, ITEMS.registerItem(
                    head.material + "_mining_hammer",
                    p -> new MiningHammerItem(p, head),
                    p -> MiningHammerItem.properties(p, head)));
        }
    }

    // --- Boiler casings + large boilers ----------------------------------
    public static final DeferredBlock<Block> STEEL_FIREBOX_CASING =
            BLOCKS.registerSimpleBlock("steel_firebox_casing",
                    PowerRegistry::steelProperties);
    // The firebox and pipe casings are plain steel-property blocks; their items are registered
    // together in BOILER_CASING_ITEMS below.
    public static final DeferredBlock<Block> TITANIUM_FIREBOX_CASING =
            BLOCKS.registerSimpleBlock("titanium_firebox_casing",
                    PowerRegistry::steelProperties);
    public static final DeferredBlock<Block> TUNGSTENSTEEL_FIREBOX_CASING =
            BLOCKS.registerSimpleBlock("tungstensteel_firebox_casing",
                    PowerRegistry::steelProperties);
    public static final DeferredBlock<Block> STABLE_TITANIUM_CASING =
            BLOCKS.registerSimpleBlock("stable_titanium_casing",
                    PowerRegistry::steelProperties);
    public static final DeferredBlock<Block> TITANIUM_PIPE_CASING =
            BLOCKS.registerSimpleBlock("titanium_pipe_casing",
                    PowerRegistry::steelProperties);
    public static final DeferredBlock<Block> TUNGSTENSTEEL_PIPE_CASING =
            BLOCKS.registerSimpleBlock("tungstensteel_pipe_casing",
                    PowerRegistry::steelProperties);
    // Registers items for the six casings in the listed order; the stream runs
    // registerSimpleBlockItem once per block during class initialization, and toList gives an
    // unmodifiable list.
    public static final List<DeferredItem<BlockItem>> BOILER_CASING_ITEMS = List.of(
            STEEL_FIREBOX_CASING, TITANIUM_FIREBOX_CASING, TUNGSTENSTEEL_FIREBOX_CASING,
            STABLE_TITANIUM_CASING, TITANIUM_PIPE_CASING, TUNGSTENSTEEL_PIPE_CASING)
            .stream().map(ITEMS::registerSimpleBlockItem).toList();

    // Holds every LargeBoilerKind except BRONZE; a BRONZE lookup returns null.
    public static final Map<LargeBoilerKind, DeferredBlock<LargeBoilerBlock>> LARGE_BOILERS =
            new EnumMap<>(LargeBoilerKind.class);
    // Items keyed like LARGE_BOILERS and added in the same pass.
    public static final Map<LargeBoilerKind, DeferredItem<BlockItem>> LARGE_BOILER_ITEMS =
            new EnumMap<>(LargeBoilerKind.class);
    static {
        for (LargeBoilerKind kind : LargeBoilerKind.values()) {
            // BRONZE is skipped and gets nothing here. For the other kinds, the light function
            // reads MachineBlock.LIT from the state, so LargeBoilerBlock's state definition must
            // include that property, since getValue throws for a property the block lacks; lit
            // gives level 14, unlit 0.
            if (kind == LargeBoilerKind.BRONZE) {
                continue;
            }
            // Lit boilers give off light.
            DeferredBlock<LargeBoilerBlock> block = BLOCKS.registerBlock(kind.blockId,
                    p -> new LargeBoilerBlock(p, kind),
                    p -> steelProperties(p).lightLevel(state ->
                            state.getValue(MachineBlock.LIT) ? 14 : 0));
            // kind.blockId is used directly as the registry id.
            LARGE_BOILERS.put(kind, block);
            LARGE_BOILER_ITEMS.put(kind, ITEMS.registerSimpleBlockItem(block));
        }
    }

    // The heat exchanger block is the only valid block of the type registered just below.
    public static final DeferredBlock<HeatExchangerBlock> LARGE_HEAT_EXCHANGER =
            BLOCKS.registerBlock("large_heat_exchanger", HeatExchangerBlock::new,
                    PowerRegistry::steelProperties);
    public static final DeferredItem<BlockItem> LARGE_HEAT_EXCHANGER_ITEM =
            ITEMS.registerSimpleBlockItem(LARGE_HEAT_EXCHANGER);
    // The type id "large_heat_exchanger" matches the block id while the Java field is named
    // HEAT_EXCHANGER.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HeatExchangerBlockEntity>>
            HEAT_EXCHANGER = BLOCK_ENTITIES.register("large_heat_exchanger",
            () -> new BlockEntityType<>(HeatExchangerBlockEntity::new,
                    LARGE_HEAT_EXCHANGER.get()));

    // The extreme combustion engine shares the LargeTurbineBlock class with the turbines and is
    // told apart only by its TurbineKind.
    public static final DeferredBlock<LargeTurbineBlock> EXTREME_COMBUSTION_ENGINE =
            BLOCKS.registerBlock("extreme_combustion_engine",
                    p -> new LargeTurbineBlock(p, TurbineKind.EXTREME_COMBUSTION),
                    PowerRegistry::steelProperties);
    public static final DeferredItem<BlockItem> EXTREME_COMBUSTION_ENGINE_ITEM =
            ITEMS.registerSimpleBlockItem(EXTREME_COMBUSTION_ENGINE);

    // --- Large turbines and their casings --------------------------------
    public static final DeferredBlock<Block> TITANIUM_TURBINE_CASING =
            BLOCKS.registerSimpleBlock("titanium_turbine_casing",
                    PowerRegistry::steelProperties);
    // Turbine casings are plain steel-property blocks; their items are the first two entries of
    // TURBINE_TIER_ITEMS.
    public static final DeferredBlock<Block> TUNGSTENSTEEL_TURBINE_CASING =
            BLOCKS.registerSimpleBlock("tungstensteel_turbine_casing",
                    PowerRegistry::steelProperties);
    // Each large turbine passes its own TurbineKind to LargeTurbineBlock; all use steelProperties.
    public static final DeferredBlock<LargeTurbineBlock> HIGH_PRESSURE_STEAM_TURBINE =
            BLOCKS.registerBlock("high_pressure_steam_turbine",
                    p -> new LargeTurbineBlock(p, TurbineKind.HIGH_PRESSURE_STEAM),
                    PowerRegistry::steelProperties);
    public static final DeferredBlock<LargeTurbineBlock> SUPERCRITICAL_STEAM_TURBINE =
            BLOCKS.registerBlock("supercritical_steam_turbine",
                    p -> new LargeTurbineBlock(p, TurbineKind.SUPERCRITICAL_STEAM),
                    PowerRegistry::steelProperties);
    public static final DeferredBlock<LargeTurbineBlock> TITANIUM_GAS_TURBINE =
            BLOCKS.registerBlock("titanium_gas_turbine",
                    p -> new LargeTurbineBlock(p, TurbineKind.TITANIUM_GAS),
                    PowerRegistry::steelProperties);
    public static final DeferredBlock<LargeTurbineBlock> TUNGSTENSTEEL_GAS_TURBINE =
            BLOCKS.registerBlock("tungstensteel_gas_turbine",
                    p -> new LargeTurbineBlock(p, TurbineKind.TUNGSTENSTEEL_GAS),
                    PowerRegistry::steelProperties);
    // The XL steam, gas and plasma turbines are separate kinds from the titanium and tungstensteel
    // ones, each under its own id.
    public static final DeferredBlock<LargeTurbineBlock> XL_STEAM_TURBINE =
            BLOCKS.registerBlock("xl_steam_turbine",
                    p -> new LargeTurbineBlock(p, TurbineKind.XL_STEAM),
                    PowerRegistry::steelProperties);
    public static final DeferredBlock<LargeTurbineBlock> XL_GAS_TURBINE =
            BLOCKS.registerBlock("xl_gas_turbine",
                    p -> new LargeTurbineBlock(p, TurbineKind.XL_GAS),
                    PowerRegistry::steelProperties);
    public static final DeferredBlock<LargeTurbineBlock> XL_PLASMA_TURBINE =
            BLOCKS.registerBlock("xl_plasma_turbine",
                    p -> new LargeTurbineBlock(p, TurbineKind.XL_PLASMA),
                    PowerRegistry::steelProperties);
    // The items are listed in a fixed order, the two casings first and then the seven turbines in
    // declaration order; List.of makes the list unmodifiable.
    public static final List<DeferredItem<BlockItem>> TURBINE_TIER_ITEMS = List.of(
            ITEMS.registerSimpleBlockItem(TITANIUM_TURBINE_CASING),
            ITEMS.registerSimpleBlockItem(TUNGSTENSTEEL_TURBINE_CASING),
            ITEMS.registerSimpleBlockItem(HIGH_PRESSURE_STEAM_TURBINE),
            ITEMS.registerSimpleBlockItem(SUPERCRITICAL_STEAM_TURBINE),
            ITEMS.registerSimpleBlockItem(TITANIUM_GAS_TURBINE),
            ITEMS.registerSimpleBlockItem(TUNGSTENSTEEL_GAS_TURBINE),
            ITEMS.registerSimpleBlockItem(XL_STEAM_TURBINE),
            ITEMS.registerSimpleBlockItem(XL_GAS_TURBINE),
            ITEMS.registerSimpleBlockItem(XL_PLASMA_TURBINE));

    // --- Solar panels: EV and IV, peak output by tier --------------------
    public static final Map<VoltageTier, DeferredBlock<SolarPanelBlock>> SOLAR_PANELS =
            new EnumMap<>(VoltageTier.class);
    // Items keyed by the same two tiers as SOLAR_PANELS.
    public static final Map<VoltageTier, DeferredItem<BlockItem>> SOLAR_PANEL_ITEMS =
            new EnumMap<>(VoltageTier.class);
    static {
        for (VoltageTier tier : List.of(VoltageTier.EV, VoltageTier.IV)) {
            // Only EV and IV go through this loop, so the else branch means IV: EV gets 512 and IV
            // 2048 as the peak value passed to SolarPanelBlock.
            int peak = tier == VoltageTier.EV ? 512 : 2048;
            // For tier EV the id becomes "ev_solar_panel".
            DeferredBlock<SolarPanelBlock> block = BLOCKS.registerBlock(
                    tier.name().toLowerCase(Locale.ROOT) + "_solar_panel",
                    p -> new SolarPanelBlock(p, tier, peak),
                    PowerRegistry::steelProperties);
            SOLAR_PANELS.put(tier, block);
            SOLAR_PANEL_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(block));
        }
    }

    // --- Energy orb, lapotron crystal, energy cluster -------------------
    public static final DeferredItem<BatteryItem> ENERGY_ORB = ITEMS.registerItem("energy_orb",
            p -> new BatteryItem(p, VoltageTier.EV, 25_600_000L));
    // The three fixed batteries grow fourfold per step: 25_600_000 at EV, 102_400_000 at IV and
    // 409_600_000 at LuV, each passed as a long to BatteryItem.
    public static final DeferredItem<BatteryItem> LAPOTRON_CRYSTAL = ITEMS.registerItem("lapotron_crystal",
            p -> new BatteryItem(p, VoltageTier.IV, 102_400_000L));
    public static final DeferredItem<BatteryItem> ENERGY_CLUSTER = ITEMS.registerItem("energy_cluster",
            p -> new BatteryItem(p, VoltageTier.LuV, 409_600_000L));

    // --- Item buffers: LV..HV --------------------------------------------
    public static final Map<VoltageTier, DeferredBlock<ItemBufferBlock>> ITEM_BUFFERS =
            new EnumMap<>(VoltageTier.class);
    // Item buffer items, keyed by the same three tiers as ITEM_BUFFERS.
    public static final Map<VoltageTier, DeferredItem<BlockItem>> ITEM_BUFFER_ITEMS =
            new EnumMap<>(VoltageTier.class);
    static {
        // The three tiers LV, MV and HV are listed by hand; ids follow the pattern
        // "lv_item_buffer".
        for (VoltageTier tier : List.of(VoltageTier.LV, VoltageTier.MV, VoltageTier.HV)) {
            DeferredBlock<ItemBufferBlock> block = BLOCKS.registerBlock(
                    tier.name().toLowerCase(Locale.ROOT) + "_item_buffer",
                    p -> new ItemBufferBlock(p, tier),
                    PowerRegistry::steelProperties);
            ITEM_BUFFERS.put(tier, block);
            ITEM_BUFFER_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(block));
        }
    }

    // All item buffer tiers share one type, built from the map values in tier ordinal order.
    @SuppressWarnings({"DataFlowIssue", "unchecked"})
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ItemBufferBlockEntity>>
            ITEM_BUFFER = BLOCK_ENTITIES.register("item_buffer",
            () -> new BlockEntityType<>(ItemBufferBlockEntity::new,
                    ITEM_BUFFERS.values().stream().map(DeferredBlock::get).toArray(Block[]::new)));

    // The item buffer menu uses the plain constructor, so its factory takes only a container id
    // and inventory.
    public static final DeferredHolder<MenuType<?>, MenuType<ItemBufferMenu>>
            ITEM_BUFFER_MENU = MENUS.register("item_buffer",
            () -> new MenuType<>(ItemBufferMenu::new, FeatureFlags.VANILLA_SET));

    // A plain item with no behaviour set here.
    public static final DeferredItem<Item> EMPTY_SPRAY_CAN =
            ITEMS.registerSimpleItem("empty_spray_can");
    public static final DeferredItem<Item> RESONANT_EYE =
            ITEMS.registerSimpleItem("resonant_eye");
    public static final DeferredItem<Item> RESONANT_STAR =
            ITEMS.registerSimpleItem("resonant_star");
    public static final DeferredItem<Item> GRAVITON_STAR =
            ITEMS.registerSimpleItem("graviton_star");
    // The ids are registered in the stream's order, nickel, cobalt and gadolinium; toList forces
    // the stream during class initialization, so all three ids are added at that point.
    public static final List<DeferredItem<Item>> MAGNETIC_RODS =
            java.util.stream.Stream.of("nickel", "cobalt", "gadolinium")
                    .map(metal -> ITEMS.registerSimpleItem("magnetic_" + metal + "_rod"))
                    .toList();
    // Explosives and the geophone.
    public static final DeferredBlock<ChargeBlock> DYNAMITE =
            BLOCKS.registerBlock("dynamite", p -> new ChargeBlock(p, 2.5F, false, 3, 60),
                    p -> p.mapColor(MapColor.FIRE).instabreak().sound(SoundType.GRASS));
    // Dynamite and the mining charge share ChargeBlock and differ only in constructor values and
    // block properties; dynamite breaks instantly and sounds like grass.
    public static final DeferredItem<BlockItem> DYNAMITE_ITEM =
            ITEMS.registerSimpleBlockItem(DYNAMITE);
    public static final DeferredBlock<ChargeBlock> MINING_CHARGE =
            BLOCKS.registerBlock("mining_charge", p -> new ChargeBlock(p, 1.5F, true, 6, 80),
                    p -> p.mapColor(MapColor.METAL).strength(0.5F).sound(SoundType.METAL));
    // The mining charge passes true as its boolean where dynamite passes false, and has a strength
    // of 0.5 with metal sounds.
    public static final DeferredItem<BlockItem> MINING_CHARGE_ITEM =
            ITEMS.registerSimpleBlockItem(MINING_CHARGE);
    // The geophone is a plain block that drops itself only when mined with the correct tool.
    public static final DeferredBlock<Block> GEOPHONE =
            BLOCKS.registerSimpleBlock("geophone", p -> p.mapColor(MapColor.STONE)
                    .strength(2.0F).requiresCorrectToolForDrops());
    // The geophone item shares its block's id.
    public static final DeferredItem<BlockItem> GEOPHONE_ITEM =
            ITEMS.registerSimpleBlockItem(GEOPHONE);

    // --- Transmission: wooden shaft, steel shaft, gearbox ---------------
    public static final DeferredBlock<ShaftBlock> WOODEN_SHAFT =
            BLOCKS.registerBlock("wooden_shaft", p -> new ShaftBlock(p, 32),
                    p -> p.mapColor(MapColor.WOOD).strength(1.5F)
                            .sound(SoundType.WOOD).noOcclusion());
    // Both shafts are ShaftBlock and differ in the integer passed, 32 for wood and 256 for steel,
    // and in their properties.
    public static final DeferredItem<BlockItem> WOODEN_SHAFT_ITEM =
            ITEMS.registerSimpleBlockItem(WOODEN_SHAFT);
    public static final DeferredBlock<ShaftBlock> STEEL_SHAFT =
            BLOCKS.registerBlock("steel_shaft", p -> new ShaftBlock(p, 256),
                    p -> p.mapColor(MapColor.METAL).strength(3.0F, 6.0F)
                            .requiresCorrectToolForDrops().sound(SoundType.METAL).noOcclusion());
    // The steel shaft needs the correct tool for drops and takes strength 3.0 with resistance 6.0;
    // the wooden shaft does neither.
    public static final DeferredItem<BlockItem> STEEL_SHAFT_ITEM =
            ITEMS.registerSimpleBlockItem(STEEL_SHAFT);
    public static final DeferredBlock<GearboxBlock> GEARBOX =
            BLOCKS.registerBlock("gearbox", GearboxBlock::new,
                    p -> p.mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD));
    // The gearbox item shares its block's id; the block uses wood colour, strength 2.0 and wood
    // sounds.
    public static final DeferredItem<BlockItem> GEARBOX_ITEM =
            ITEMS.registerSimpleBlockItem(GEARBOX);

    // Hand crank.
    public static final DeferredBlock<HandCrankBlock> HAND_CRANK =
            BLOCKS.registerBlock("hand_crank", HandCrankBlock::new,
                    p -> p.mapColor(MapColor.WOOD).strength(1.0F)
                            .sound(SoundType.WOOD).noOcclusion());
    // The hand crank item shares its block's id.
    public static final DeferredItem<BlockItem> HAND_CRANK_ITEM =
            ITEMS.registerSimpleBlockItem(HAND_CRANK);
    // A single-block type for the hand crank.
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HandCrankBlockEntity>>
            HAND_CRANK_ENTITY = BLOCK_ENTITIES.register("hand_crank",
            () -> new BlockEntityType<>(HandCrankBlockEntity::new, HAND_CRANK.get()));

    // --- Rotary machines -------------------------------------------------
    public static final DeferredBlock<RotaryMachineBlock> STEAM_ENGINE =
            BLOCKS.registerBlock("steam_engine",
                    p -> new RotaryMachineBlock(p, RotaryMachineBlock.Kind.STEAM_ENGINE),
                    p -> p.mapColor(MapColor.COLOR_ORANGE).strength(3.5F, 6.0F)
                            .requiresCorrectToolForDrops().sound(SoundType.COPPER));
    // The steam engine is a RotaryMachineBlock of kind STEAM_ENGINE with copper sounds and needs
    // the correct tool for drops.
    public static final DeferredItem<BlockItem> STEAM_ENGINE_ITEM =
            ITEMS.registerSimpleBlockItem(STEAM_ENGINE);

    public static final DeferredBlock<RotaryMachineBlock> MILLSTONE =
            BLOCKS.registerBlock("millstone",
                    p -> new RotaryMachineBlock(p, RotaryMachineBlock.Kind.MILLSTONE),
                    p -> p.mapColor(MapColor.STONE).strength(2.5F, 6.0F)
                            .requiresCorrectToolForDrops().sound(SoundType.STONE));
    // The millstone uses stone colour and sounds and needs the correct tool for drops.
    public static final DeferredItem<BlockItem> MILLSTONE_ITEM =
            ITEMS.registerSimpleBlockItem(MILLSTONE);

    public static final DeferredBlock<RotaryMachineBlock> ROTARY_DYNAMO =
            BLOCKS.registerBlock("rotary_dynamo",
                    p -> new RotaryMachineBlock(p, RotaryMachineBlock.Kind.ROTARY_DYNAMO),
                    PowerRegistry::steelProperties);
    // The rotary dynamo uses the shared steel properties instead of inline ones.
    public static final DeferredItem<BlockItem> ROTARY_DYNAMO_ITEM =
            ITEMS.registerSimpleBlockItem(ROTARY_DYNAMO);

    public static final DeferredBlock<RotaryMachineBlock> WINDMILL =
            BLOCKS.registerBlock("windmill",
                    p -> new RotaryMachineBlock(p, RotaryMachineBlock.Kind.WINDMILL),
                    p -> p.mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD));
    // The windmill and water mill have identical properties and differ only in their Kind.
    public static final DeferredItem<BlockItem> WINDMILL_ITEM =
            ITEMS.registerSimpleBlockItem(WINDMILL);

    public static final DeferredBlock<RotaryMachineBlock> WATER_MILL =
            BLOCKS.registerBlock("water_mill",
                    p -> new RotaryMachineBlock(p, RotaryMachineBlock.Kind.WATER_MILL),
                    p -> p.mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD));
    // The water mill item shares its block's id.
    public static final DeferredItem<BlockItem> WATER_MILL_ITEM =
            ITEMS.registerSimpleBlockItem(WATER_MILL);

    // The windmill and water mill share one block entity type.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NaturalMillBlockEntity>>
            NATURAL_MILL_ENTITY = BLOCK_ENTITIES.register("natural_mill",
            () -> new BlockEntityType<>(NaturalMillBlockEntity::new,
                    WINDMILL.get(), WATER_MILL.get()));

    // The rotary pump uses the same wood properties as the mills but gets a type of its own below.
    public static final DeferredBlock<RotaryMachineBlock> ROTARY_PUMP =
            BLOCKS.registerBlock("rotary_pump",
                    p -> new RotaryMachineBlock(p, RotaryMachineBlock.Kind.ROTARY_PUMP),
                    p -> p.mapColor(MapColor.WOOD).strength(2.0F).sound(SoundType.WOOD));
    // The rotary pump item shares its block's id.
    public static final DeferredItem<BlockItem> ROTARY_PUMP_ITEM =
            ITEMS.registerSimpleBlockItem(ROTARY_PUMP);
    // A single-block type for the rotary pump.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RotaryPumpBlockEntity>>
            ROTARY_PUMP_ENTITY = BLOCK_ENTITIES.register("rotary_pump",
            () -> new BlockEntityType<>(RotaryPumpBlockEntity::new, ROTARY_PUMP.get()));

    // The steam engine, millstone and rotary dynamo each get a separate single-block type, even
    // though all three blocks are RotaryMachineBlock.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SteamEngineBlockEntity>>
            STEAM_ENGINE_ENTITY = BLOCK_ENTITIES.register("steam_engine",
            () -> new BlockEntityType<>(SteamEngineBlockEntity::new, STEAM_ENGINE.get()));
    // The millstone type accepts only MILLSTONE.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MillstoneBlockEntity>>
            MILLSTONE_ENTITY = BLOCK_ENTITIES.register("millstone",
            () -> new BlockEntityType<>(MillstoneBlockEntity::new, MILLSTONE.get()));
    // The rotary dynamo type accepts only ROTARY_DYNAMO.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RotaryDynamoBlockEntity>>
            ROTARY_DYNAMO_ENTITY = BLOCK_ENTITIES.register("rotary_dynamo",
            () -> new BlockEntityType<>(RotaryDynamoBlockEntity::new, ROTARY_DYNAMO.get()));

    // The torque coupler has its own block class, with properties matching the steam engine's
    // except for a strength of 2.5.
    public static final DeferredBlock<TorqueCouplerBlock> TORQUE_COUPLER =
            BLOCKS.registerBlock("torque_coupler", TorqueCouplerBlock::new,
                    p -> p.mapColor(MapColor.COLOR_ORANGE).strength(2.5F, 6.0F)
                            .requiresCorrectToolForDrops().sound(SoundType.COPPER));
    // The torque coupler item shares its block's id.
    public static final DeferredItem<BlockItem> TORQUE_COUPLER_ITEM =
            ITEMS.registerSimpleBlockItem(TORQUE_COUPLER);
    // A single-block type for the torque coupler.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TorqueCouplerBlockEntity>>
            TORQUE_COUPLER_ENTITY = BLOCK_ENTITIES.register("torque_coupler",
            () -> new BlockEntityType<>(TorqueCouplerBlockEntity::new, TORQUE_COUPLER.get()));

    // --- Logistics, auto crafting table, programmable redstone ----------
    public static final Map<LogisticsKind, DeferredBlock<LogisticsBlock>> LOGISTICS =
            new EnumMap<>(LogisticsKind.class);
    // Logistics items, keyed by the same LogisticsKind constants as LOGISTICS.
    public static final Map<LogisticsKind, DeferredItem<BlockItem>> LOGISTICS_ITEMS =
            new EnumMap<>(LogisticsKind.class);
    static {
        // One block per LogisticsKind, with the id from kind.id(); all kinds share the
        // LogisticsBlock class.
        for (LogisticsKind kind : LogisticsKind.values()) {
            DeferredBlock<LogisticsBlock> block = BLOCKS.registerBlock(
                    kind.id(), p -> new LogisticsBlock(p, kind),
                    PowerRegistry::steelProperties);
            LOGISTICS.put(kind, block);
            LOGISTICS_ITEMS.put(kind, ITEMS.registerSimpleBlockItem(block));
        }
    }
    // The map values are resolved with DeferredHolder::get, which works like DeferredBlock::get
    // because DeferredBlock extends DeferredHolder; every logistics block shares this type.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LogisticsBlockEntity>>
            LOGISTICS_ENTITY = BLOCK_ENTITIES.register("logistics",
            () -> new BlockEntityType<>(LogisticsBlockEntity::new,
                    LOGISTICS.values().stream()
                            .map(DeferredHolder::get).toArray(Block[]::new)));
    // IMenuTypeExtension.create builds a menu type whose client-side factory also receives a
    // buffer, so the server can send extra data when opening it; LogisticsMenu::new must accept
    // that buffer.
    public static final DeferredHolder<MenuType<?>, MenuType<LogisticsMenu>>
            LOGISTICS_MENU = MENUS.register("logistics",
            () -> IMenuTypeExtension.create(LogisticsMenu::new));

    // The auto crafting table has one block, one item, one block entity type and one menu, all
    // under "auto_crafting_table".
    public static final DeferredBlock<AutoCraftingTableBlock> AUTO_CRAFTING_TABLE =
            BLOCKS.registerBlock("auto_crafting_table", AutoCraftingTableBlock::new,
                    PowerRegistry::steelProperties);
    // The auto crafting table item shares its block's id.
    public static final DeferredItem<BlockItem> AUTO_CRAFTING_TABLE_ITEM =
            ITEMS.registerSimpleBlockItem(AUTO_CRAFTING_TABLE);
    // A single-block type for the auto crafting table.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AutoCraftingTableBlockEntity>>
            AUTO_CRAFTING_TABLE_ENTITY = BLOCK_ENTITIES.register("auto_crafting_table",
            () -> new BlockEntityType<>(AutoCraftingTableBlockEntity::new, AUTO_CRAFTING_TABLE.get()));
    // The menu uses the plain constructor with no extra data.
    public static final DeferredHolder<MenuType<?>, MenuType<AutoCraftingMenu>>
            AUTO_CRAFTING_MENU = MENUS.register("auto_crafting_table",
            () -> new MenuType<>(AutoCraftingMenu::new, FeatureFlags.VANILLA_SET));

    // The programmable redstone block uses stone colour and metal sounds and no tool requirement.
    public static final DeferredBlock<ProgrammableRedstoneBlock> PROGRAMMABLE_REDSTONE =
            BLOCKS.registerBlock("programmable_redstone", ProgrammableRedstoneBlock::new,
                    p -> p.mapColor(MapColor.STONE).strength(1.5F).sound(SoundType.METAL));
    // The programmable redstone item shares its block's id.
    public static final DeferredItem<BlockItem> PROGRAMMABLE_REDSTONE_ITEM =
            ITEMS.registerSimpleBlockItem(PROGRAMMABLE_REDSTONE);
    // A single-block type for programmable redstone.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ProgrammableRedstoneBlockEntity>>
            PROGRAMMABLE_REDSTONE_ENTITY = BLOCK_ENTITIES.register("programmable_redstone",
            () -> new BlockEntityType<>(ProgrammableRedstoneBlockEntity::new, PROGRAMMABLE_REDSTONE.get()));
    // The programmable redstone menu uses the plain constructor.
    public static final DeferredHolder<MenuType<?>, MenuType<ProgrammableRedstoneMenu>>
            PROGRAMMABLE_REDSTONE_MENU = MENUS.register("programmable_redstone",
            () -> new MenuType<>(ProgrammableRedstoneMenu::new, FeatureFlags.VANILLA_SET));

    // --- Radioisotope generator -----------------------------------------
    public static final DeferredBlock<IsotopeGeneratorBlock> ISOTOPE_GENERATOR =
            BLOCKS.registerBlock("radioisotope_generator", IsotopeGeneratorBlock::new,
                    PowerRegistry::steelProperties);
    // The block id is "radioisotope_generator", while the Java fields use the ISOTOPE_GENERATOR
    // prefix.
    public static final DeferredItem<BlockItem> ISOTOPE_GENERATOR_ITEM =
            ITEMS.registerSimpleBlockItem(ISOTOPE_GENERATOR);
    // A single-block type for the radioisotope generator.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<IsotopeGeneratorBlockEntity>>
            ISOTOPE_GENERATOR_ENTITY = BLOCK_ENTITIES.register("radioisotope_generator",
            () -> new BlockEntityType<>(IsotopeGeneratorBlockEntity::new, ISOTOPE_GENERATOR.get()));
    // The isotope generator menu uses the plain constructor.
    public static final DeferredHolder<MenuType<?>, MenuType<IsotopeGeneratorMenu>>
            ISOTOPE_GENERATOR_MENU = MENUS.register("radioisotope_generator",
            () -> new MenuType<>(IsotopeGeneratorMenu::new, FeatureFlags.VANILLA_SET));

    // --- Chunk loader ----------------------------------------------------
    public static final DeferredBlock<ChunkLoaderBlock> CHUNK_LOADER =
            BLOCKS.registerBlock("chunk_loader", ChunkLoaderBlock::new,
                    PowerRegistry::steelProperties);
    // The chunk loader item shares its block's id; its block entity type is registered after the
    // draw bus below.
    public static final DeferredItem<BlockItem> CHUNK_LOADER_ITEM =
            ITEMS.registerSimpleBlockItem(CHUNK_LOADER);

    // --- Draw bus --------------------------------------------------------
    public static final DeferredBlock<DrawBusBlock> DRAW_BUS =
            BLOCKS.registerBlock("draw_bus", DrawBusBlock::new,
                    PowerRegistry::steelProperties);
    // The draw bus item shares its block's id.
    public static final DeferredItem<BlockItem> DRAW_BUS_ITEM =
            ITEMS.registerSimpleBlockItem(DRAW_BUS);
    // A single-block type for the draw bus.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DrawBusBlockEntity>>
            DRAW_BUS_ENTITY = BLOCK_ENTITIES.register("draw_bus",
            () -> new BlockEntityType<>(DrawBusBlockEntity::new, DRAW_BUS.get()));

    // A single-block type for the chunk loader.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChunkLoaderBlockEntity>>
            CHUNK_LOADER_ENTITY = BLOCK_ENTITIES.register("chunk_loader",
            () -> new BlockEntityType<>(ChunkLoaderBlockEntity::new, CHUNK_LOADER.get()));

    // --- Misc electrics: magnet, boots -----------------------------------
    public static final DeferredItem<ElectricMagnetItem> ELECTRIC_MAGNET =
            ITEMS.registerItem("electric_magnet", ElectricMagnetItem::new,
                    p -> p.stacksTo(1));
    // The magnet is limited to a stack of one; the boots take their properties from
    // ToggleGearItem.wearable for the feet slot with the id "electric_boots".
    public static final DeferredItem<ElectricBootsItem> ELECTRIC_BOOTS =
            ITEMS.registerItem("electric_boots", ElectricBootsItem::new,
                    p -> ToggleGearItem.wearable(p, EquipmentSlot.FEET, "electric_boots"));

    // The scanning monocle, worn in the head slot.
    public static final DeferredItem<Item> SCANNING_MONOCLE =
            ITEMS.registerSimpleItem("scanning_monocle",
                    p -> p.stacksTo(1).component(DataComponents.EQUIPPABLE,
                            Equippable.builder(EquipmentSlot.HEAD).build()));

    // Early fluid containers: a wooden bucket and a ceramic jug.
    public static final DeferredItem<EarlyFluidItem> WOODEN_BUCKET =
            ITEMS.registerItem("wooden_bucket", p -> new EarlyFluidItem(p, 1_000, false, false));
    // The wooden bucket and ceramic jug share EarlyFluidItem and differ in all three values: 1_000
    // with two falses for the bucket, 2_000 with two trues for the jug.
    public static final DeferredItem<EarlyFluidItem> CERAMIC_JUG =
            ITEMS.registerItem("ceramic_jug", p -> new EarlyFluidItem(p, 2_000, true, true));
    // The unfired jug is a plain item with no container behaviour of its own.
    public static final DeferredItem<Item> UNFIRED_JUG =
            ITEMS.registerSimpleItem("unfired_jug");

    // --- Primitive fire: fuels and fire starters ------------------------
    public static final DeferredItem<Item> DRY_GRASS =
            ITEMS.registerSimpleItem("dry_grass", p -> NatureBlocks.fuel(p, 50));
    // Dry grass and dry bark pass their properties through NatureBlocks.fuel with 50 and 100.
    public static final DeferredItem<Item> DRY_BARK =
            ITEMS.registerSimpleItem("dry_bark", p -> NatureBlocks.fuel(p, 100));
    // Durability is set on the properties before they reach FireStarterItem; the bow drill takes
    // 32, and its float and three booleans differ from the other starters.
    public static final DeferredItem<FireStarterItem> BOW_DRILL =
            ITEMS.registerItem("bow_drill", p -> new FireStarterItem(p.durability(32), 0.3F, true, false, false));
    // The single match has no durability, so it stays a stackable item; the match box takes 16
    // uses with the same float and booleans.
    public static final DeferredItem<FireStarterItem> MATCH =
            ITEMS.registerItem("match", p -> new FireStarterItem(p, 0.9F, false, true, false));
    public static final DeferredItem<FireStarterItem> MATCH_BOX =
            ITEMS.registerItem("match_box", p -> new FireStarterItem(p.durability(16), 0.9F, false, true, false));
    // The lighter takes durability 101 and a float of 1.0, with only the last boolean true.
    public static final DeferredItem<FireStarterItem> LIGHTER =
            ITEMS.registerItem("lighter", p -> new FireStarterItem(p.durability(101), 1.0F, false, false, true));
    // Plain items with no properties changed.
    public static final DeferredItem<Item> PARAFFIN_WAX =
            ITEMS.registerSimpleItem("paraffin_wax");
    public static final DeferredItem<Item> DUCT_TAPE =
            ITEMS.registerSimpleItem("duct_tape");

    // Sheaths.
    public static final List<String> SHEATH_METALS =
            List.of("tin", "steel", "stainless_steel");
    // Ids are metal plus "_sheath" in SHEATH_METALS order, so SHEATHS.get(i) belongs to
    // SHEATH_METALS.get(i).
    public static final List<DeferredItem<Item>> SHEATHS = SHEATH_METALS.stream()
            .map(metal -> ITEMS.registerSimpleItem(metal + "_sheath")).toList();

    // Coins.
    public static final List<String> COIN_METALS =
            List.of("copper", "silver", "gold", "platinum", "osmium", "naquadah");
    // Coins pair with COIN_METALS the same way; index 0 is "copper_coin" and index 5
    // "naquadah_coin".
    public static final List<DeferredItem<Item>> COINS = COIN_METALS.stream()
            .map(metal -> ITEMS.registerSimpleItem(metal + "_coin")).toList();

    // --- Composites ------------------------------------------------------
    public static final List<DeferredItem<Item>> COMPOSITES =
            Stream.of("carbon_strands", "carbon_weave", "carbon_composite_plate",
                            "layered_alloy_ingot", "reinforced_alloy_plate", "iridium_clad_plate")
                    .map(ITEMS::registerSimpleItem).toList();

    // Spray cans: one per dye colour, plus a solvent can.
    public static final Map<DyeColor, DeferredItem<SprayCanItem>> SPRAY_CANS =
            new EnumMap<>(DyeColor.class);
    // The solvent can is a SprayCanItem with a null colour; its field initializer runs before the
    // static block below, so it is registered ahead of the coloured cans.
    public static final DeferredItem<SprayCanItem> SOLVENT_SPRAY_CAN =
            ITEMS.registerItem("solvent_spray_can", p -> new SprayCanItem(p, null));
    static {
        // Every DyeColor gets a can; the id uses color.getName(), so red gives "red_spray_can".
        for (DyeColor color : DyeColor.values()) {
            SPRAY_CANS.put(color, ITEMS.registerItem(color.getName() + "_spray_can",
                    p -> new SprayCanItem(p, color)));
        }
    }

    // --- FE bridge -------------------------------------------------------
    public static final Map<VoltageTier, DeferredBlock<FeConverterBlock>> FE_CONVERTERS =
            new EnumMap<>(VoltageTier.class);
    // Converter items in MACHINE_TIERS order.
    public static final List<DeferredItem<BlockItem>> FE_CONVERTER_ITEMS = new ArrayList<>();
    static {
        // Unlike the power transformers there is no MV floor: each machine tier that passes
        // fitsInt at POWER_AMPS gets a converter, and the rest are skipped.
        for (ElectricBalance.TierStats stats : ElectricBalance.MACHINE_TIERS) {
            VoltageTier tier = stats.tier();
            if (!ElectricBalance.fitsInt(tier.voltage, POWER_AMPS)) {
                continue;
            }
            // For tier LV the id becomes "lv_fe_converter"; FeConverterBlock receives only the
            // tier.
            DeferredBlock<FeConverterBlock> block = BLOCKS.registerBlock(
                    tier.name().toLowerCase(Locale.ROOT) + "_fe_converter",
                    p -> new FeConverterBlock(p, tier),
                    PowerRegistry::steelProperties);
            FE_CONVERTERS.put(tier, block);
            FE_CONVERTER_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
        }
    }

    // Every converter tier shares one type, built from the map values in tier ordinal order.
    @SuppressWarnings({"DataFlowIssue", "unchecked"})
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FeConverterBlockEntity>>
            FE_CONVERTER = BLOCK_ENTITIES.register("fe_converter",
            () -> new BlockEntityType<>(FeConverterBlockEntity::new,
                    FE_CONVERTERS.values().stream().map(DeferredBlock::get).toArray(Block[]::new)));

    // --- Doped boules and wafers, chip wafers and chips ------------------
    public static final Map<WaferGrade, DeferredItem<Item>> DOPED_BOULES =
            new EnumMap<>(WaferGrade.class);
    // Wafers are keyed like DOPED_BOULES and added in the same branch.
    public static final Map<WaferGrade, DeferredItem<Item>> DOPED_WAFERS =
            new EnumMap<>(WaferGrade.class);
    // Chip wafers and chips are keyed by ChipFamily and added together, so both maps hold the same
    // keys.
    public static final Map<ChipFamily, DeferredItem<Item>> CHIP_WAFERS =
            new EnumMap<>(ChipFamily.class);
    public static final Map<ChipFamily, DeferredItem<Item>> CHIPS =
            new EnumMap<>(ChipFamily.class);
    static {
        // SILICON is left out of both doped maps, so a SILICON lookup returns null.
        for (WaferGrade grade : WaferGrade.values()) {
            if (grade != WaferGrade.SILICON) {
                DOPED_BOULES.put(grade, ITEMS.registerSimpleItem(grade.bouleId()));
                DOPED_WAFERS.put(grade, ITEMS.registerSimpleItem(grade.waferId()));
            }
        }
        // Every ChipFamily gets a wafer and a chip, named by family.waferId() and family.chipId().
        for (ChipFamily family : ChipFamily.values()) {
            CHIP_WAFERS.put(family, ITEMS.registerSimpleItem(family.waferId()));
            CHIPS.put(family, ITEMS.registerSimpleItem(family.chipId()));
        }
    }

    // --- Pressure suit ---------------------------------------------------
    public static final Map<net.minecraft.world.item.equipment.ArmorType, DeferredItem<PressureSuitItem>> PRESSURE_SUIT =
            new EnumMap<>(net.minecraft.world.item.equipment.ArmorType.class);
    static {
        // The four armour types are listed by hand, so any other ArmorType constant gets no
        // pressure suit piece.
        for (var type : List.of(net.minecraft.world.item.equipment.ArmorType.HELMET,
                net.minecraft.world.item.equipment.ArmorType.CHESTPLATE,
                net.minecraft.world.item.equipment.ArmorType.LEGGINGS,
                net.minecraft.world.item.equipment.ArmorType.BOOTS)) {
            // PressureSuitItem.itemId(type) names the piece, and PressureSuitItem.armor prepares
            // its properties for that type before the item is built.
            PRESSURE_SUIT.put(type, ITEMS.registerItem(PressureSuitItem.itemId(type),
                    p -> new PressureSuitItem(p, type), p -> PressureSuitItem.armor(p, type)));
        }
    }

    // --- Oxygen tanks + canning recipe + distributor machine ------------
    public static final DeferredItem<OxygenTankItem> OXYGEN_TANK =
            ITEMS.registerItem("oxygen_tank", p -> new OxygenTankItem(p, 6000));
    // The two oxygen tanks differ only in the value passed to OxygenTankItem, 6000 and 16000.
    public static final DeferredItem<OxygenTankItem> LARGE_OXYGEN_TANK =
            ITEMS.registerItem("large_oxygen_tank", p -> new OxygenTankItem(p, 16000));
    // Oxygen tank canning recipes are read and synced through OxygenTankCanningRecipe's codecs.
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ProcessingRecipe>>
            OXYGEN_TANK_CANNING = RECIPE_SERIALIZERS.register("oxygen_tank_canning",
            () -> new RecipeSerializer<>(OxygenTankCanningRecipe.MAP_CODEC,
                    OxygenTankCanningRecipe.STREAM_CODEC));
    // The distributor block's id is "oxygen_distributor", without the BLOCK suffix of its field
    // name.
    public static final DeferredBlock<OxygenDistributorBlock> OXYGEN_DISTRIBUTOR_BLOCK =
            BLOCKS.registerBlock("oxygen_distributor", OxygenDistributorBlock::new,
                    PowerRegistry::steelProperties);
    // The distributor item shares its block's id.
    public static final DeferredItem<BlockItem> OXYGEN_DISTRIBUTOR_ITEM =
            ITEMS.registerSimpleBlockItem(OXYGEN_DISTRIBUTOR_BLOCK);
    // A single-block type for the oxygen distributor.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OxygenDistributorBlockEntity>>
            OXYGEN_DISTRIBUTOR = BLOCK_ENTITIES.register("oxygen_distributor",
            () -> new BlockEntityType<>(OxygenDistributorBlockEntity::new,
                    OXYGEN_DISTRIBUTOR_BLOCK.get()));

    // --- Pipelines: segment, inlet and outlet per kind -------------------
    public static final Map<PipelineKind, DeferredBlock<PipelineBlock>> PIPELINES =
            new EnumMap<>(PipelineKind.class);
    // Inlets and outlets are both PipelineEndBlock, told apart by the boolean passed: true for an
    // inlet, false for an outlet.
    public static final Map<PipelineKind, DeferredBlock<PipelineEndBlock>> PIPELINE_INLETS =
            new EnumMap<>(PipelineKind.class);
    public static final Map<PipelineKind, DeferredBlock<PipelineEndBlock>> PIPELINE_OUTLETS =
            new EnumMap<>(PipelineKind.class);
    // Three items per kind in the order inlet, segment, outlet, so for the kind with ordinal k
    // they sit at indices 3k, 3k+1 and 3k+2.
    public static final List<DeferredItem<BlockItem>> PIPELINE_ITEMS = new ArrayList<>();
    static {
        // Every PipelineKind gets a segment, an inlet and an outlet, so the three maps always hold
        // the same keys.
        for (PipelineKind kind : PipelineKind.values()) {
            // Ids come from kind.segmentId(), inletId() and outletId(), which must all differ for
            // every kind.
            DeferredBlock<PipelineBlock> segment = BLOCKS.registerBlock(kind.segmentId(),
                    p -> new PipelineBlock(p, kind), PowerRegistry::steelProperties);
            DeferredBlock<PipelineEndBlock> inlet = BLOCKS.registerBlock(kind.inletId(),
                    p -> new PipelineEndBlock(p, kind, true), PowerRegistry::steelProperties);
            DeferredBlock<PipelineEndBlock> outlet = BLOCKS.registerBlock(kind.outletId(),
                    p -> new PipelineEndBlock(p, kind, false), PowerRegistry::steelProperties);
            // The three maps are filled before the items, but both happen in the same iteration.
            PIPELINES.put(kind, segment);
            PIPELINE_INLETS.put(kind, inlet);
            PIPELINE_OUTLETS.put(kind, outlet);
            // Per kind: inlet, segment, outlet.
            PIPELINE_ITEMS.addAll(List.of(ITEMS.registerSimpleBlockItem(inlet),
                    ITEMS.registerSimpleBlockItem(segment),
                    ITEMS.registerSimpleBlockItem(outlet)));
        }
    }

    // Inlets stream first, then outlets; the filter drops ENERGY ends, which belong to
    // POWER_LINE_END below, so each pipeline end block lands in exactly one of the two types. The
    // filter calls get, so it too relies on blocks being registered before this supplier runs.
    @SuppressWarnings({"DataFlowIssue", "unchecked"})
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PipelineEndBlockEntity>>
            PIPELINE_END = BLOCK_ENTITIES.register("pipeline_end",
            () -> new BlockEntityType<>(PipelineEndBlockEntity::new,
                    Stream.concat(PIPELINE_INLETS.values().stream(), PIPELINE_OUTLETS.values().stream())
                            .filter(d -> d.get().kind != PipelineKind.ENERGY)
                            .map(DeferredBlock::get).toArray(Block[]::new)));

    // The energy pipeline ends get their own block entity type.
    @SuppressWarnings({"DataFlowIssue", "unchecked"})
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PowerLineEndBlockEntity>>
            POWER_LINE_END = BLOCK_ENTITIES.register("power_line_end",
            () -> new BlockEntityType<>(PowerLineEndBlockEntity::new,
                    PIPELINE_INLETS.get(PipelineKind.ENERGY).get(),
                    PIPELINE_OUTLETS.get(PipelineKind.ENERGY).get()));

    // --- Pumps + miner chain ---------------------------------------------
    public static final Map<VoltageTier, DeferredBlock<TieredPumpBlock>> PUMPS =
            new EnumMap<>(VoltageTier.class);
    // Pump items, keyed by the same three tiers as PUMPS.
    public static final Map<VoltageTier, DeferredItem<BlockItem>> PUMP_ITEMS =
            new EnumMap<>(VoltageTier.class);
    static {
        // LV, MV and HV are listed by hand; ids follow the pattern "mv_pump".
        for (VoltageTier tier : List.of(VoltageTier.LV, VoltageTier.MV, VoltageTier.HV)) {
            DeferredBlock<TieredPumpBlock> block = BLOCKS.registerBlock(
                    tier.name().toLowerCase(Locale.ROOT) + "_pump",
                    p -> new TieredPumpBlock(p, tier), PowerRegistry::steelProperties);
            PUMPS.put(tier, block);
            PUMP_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(block));
        }
    }

    // Every pump tier shares one type, built from the map values in tier ordinal order.
    @SuppressWarnings({"DataFlowIssue", "unchecked"})
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TieredPumpBlockEntity>>
            TIERED_PUMP = BLOCK_ENTITIES.register("tiered_pump",
            () -> new BlockEntityType<>(TieredPumpBlockEntity::new,
                    PUMPS.values().stream().map(DeferredBlock::get).toArray(Block[]::new)));

    // A plain item with no properties changed.
    public static final DeferredItem<Item> MINING_PIPE =
            ITEMS.registerSimpleItem("mining_pipe");

    // Miners cover the same three hand-listed tiers as the pumps.
    public static final Map<VoltageTier, DeferredBlock<MinerBlock>> MINERS =
            new EnumMap<>(VoltageTier.class);
    public static final Map<VoltageTier, DeferredItem<BlockItem>> MINER_ITEMS =
            new EnumMap<>(VoltageTier.class);
    static {
        // Ids follow the pattern "hv_miner"; MinerBlock receives only the tier.
        for (VoltageTier tier : List.of(VoltageTier.LV, VoltageTier.MV, VoltageTier.HV)) {
            DeferredBlock<MinerBlock> block = BLOCKS.registerBlock(
                    tier.name().toLowerCase(Locale.ROOT) + "_miner",
                    p -> new MinerBlock(p, tier), PowerRegistry::steelProperties);
            MINERS.put(tier, block);
            MINER_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(block));
        }
    }

    // Every miner tier shares one type.
    @SuppressWarnings({"DataFlowIssue", "unchecked"})
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MinerBlockEntity>>
            MINER = BLOCK_ENTITIES.register("miner",
            () -> new BlockEntityType<>(MinerBlockEntity::new,
                    MINERS.values().stream().map(DeferredBlock::get).toArray(Block[]::new)));

    // --- Ore drilling plant ----------------------------------------------
    public static final DeferredBlock<MultiblockControllerBlock> ORE_DRILLING_PLANT_BLOCK =
            BLOCKS.registerBlock("ore_drilling_plant",
                    p -> new MultiblockControllerBlock(p, PowerRegistry.ORE_DRILLING_PLANT),
                    PowerRegistry::steelProperties);
    // Like the void miner, the controller block reads ORE_DRILLING_PLANT by qualified name so it
    // can refer to the type declared below it.
    public static final DeferredItem<BlockItem> ORE_DRILLING_PLANT_ITEM =
            ITEMS.registerSimpleBlockItem(ORE_DRILLING_PLANT_BLOCK);

    // A single-block type for the ore drilling plant controller.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OreDrillingPlantBlockEntity>>
            ORE_DRILLING_PLANT = BLOCK_ENTITIES.register("ore_drilling_plant",
            () -> new BlockEntityType<>(OreDrillingPlantBlockEntity::new,
                    ORE_DRILLING_PLANT_BLOCK.get()));

    // --- Large naquadah reactor ------------------------------------------
    public static final DeferredBlock<Block> REACTOR_CASING =
            BLOCKS.registerSimpleBlock("reactor_containment_casing",
                    PowerRegistry::steelProperties);
    // The casing block id is "reactor_containment_casing", while its field is named
    // REACTOR_CASING.
    public static final DeferredItem<BlockItem> REACTOR_CASING_ITEM =
            ITEMS.registerSimpleBlockItem(REACTOR_CASING);
    // As with the large boilers, the light function needs MachineBlock.LIT in the block's states;
    // lit gives level 12 here instead of 14.
    public static final DeferredBlock<MultiblockControllerBlock> LARGE_NAQUADAH_REACTOR_BLOCK =
            BLOCKS.registerBlock("large_naquadah_reactor",
                    p -> new MultiblockControllerBlock(p, PowerRegistry.LARGE_NAQUADAH_REACTOR),
                    // Gives off light while lit.
                    p -> steelProperties(p).lightLevel(state ->
                            state.getValue(MachineBlock.LIT) ? 12 : 0));
    // The reactor item shares its controller's id.
    public static final DeferredItem<BlockItem> LARGE_NAQUADAH_REACTOR_ITEM =
            ITEMS.registerSimpleBlockItem(LARGE_NAQUADAH_REACTOR_BLOCK);
    // A single-block type for the naquadah reactor controller.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LargeNaquadahReactorBlockEntity>>
            LARGE_NAQUADAH_REACTOR = BLOCK_ENTITIES.register("large_naquadah_reactor",
            () -> new BlockEntityType<>(LargeNaquadahReactorBlockEntity::new,
                    LARGE_NAQUADAH_REACTOR_BLOCK.get()));

    // --- Large fuel cell -------------------------------------------------
    public static final DeferredBlock<MultiblockControllerBlock> LARGE_FUEL_CELL_BLOCK =
            BLOCKS.registerBlock("large_fuel_cell",
                    p -> new MultiblockControllerBlock(p, PowerRegistry.LARGE_FUEL_CELL),
                    PowerRegistry::steelProperties);
    // The fuel cell item shares its controller's id.
    public static final DeferredItem<BlockItem> LARGE_FUEL_CELL_ITEM =
            ITEMS.registerSimpleBlockItem(LARGE_FUEL_CELL_BLOCK);
    // The factory reads its own holder, LARGE_FUEL_CELL, each time it creates a block entity,
    // which is safe because that only happens after the type is registered; it hands
    // LargeFluidGeneratorBlockEntity the FUEL_CELL mode, while the semi-fluid burner below reuses
    // the same class with SEMI_FLUID.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LargeFluidGeneratorBlockEntity>>
            LARGE_FUEL_CELL = BLOCK_ENTITIES.register("large_fuel_cell",
            () -> new BlockEntityType<>((pos, state) -> new LargeFluidGeneratorBlockEntity(
                    PowerRegistry.LARGE_FUEL_CELL.get(), pos, state, LargeFluidGeneratorBlockEntity.FUEL_CELL),
                    LARGE_FUEL_CELL_BLOCK.get()));

    // --- Thermal boiler --------------------------------------------------
    public static final DeferredBlock<MultiblockControllerBlock> THERMAL_BOILER_BLOCK =
            BLOCKS.registerBlock("thermal_boiler",
                    p -> new MultiblockControllerBlock(p, PowerRegistry.THERMAL_BOILER),
                    PowerRegistry::steelProperties);
    // The thermal boiler item shares its controller's id.
    public static final DeferredItem<BlockItem> THERMAL_BOILER_ITEM =
            ITEMS.registerSimpleBlockItem(THERMAL_BOILER_BLOCK);
    // A single-block type for the thermal boiler controller.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ThermalBoilerBlockEntity>>
            THERMAL_BOILER = BLOCK_ENTITIES.register("thermal_boiler",
            () -> new BlockEntityType<>(ThermalBoilerBlockEntity::new,
                    THERMAL_BOILER_BLOCK.get()));

    // --- Lava filter, trash can ------------------------------------------
    public static final DeferredItem<Item> LAVA_FILTER =
            ITEMS.registerItem("lava_filter", Item::new, p -> p.durability(64));
    // The lava filter above is a plain item with 64 durability; the trash can block uses the
    // shared steel properties.
    public static final DeferredBlock<TrashCanBlock> TRASH_CAN =
            BLOCKS.registerBlock("trash_can", TrashCanBlock::new,
                    PowerRegistry::steelProperties);
    // The trash can item shares its block's id.
    public static final DeferredItem<BlockItem> TRASH_CAN_ITEM =
            ITEMS.registerSimpleBlockItem(TRASH_CAN);

    // A single-block type for the trash can.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TrashCanBlockEntity>>
            TRASH_CAN_ENTITY = BLOCK_ENTITIES.register("trash_can",
            () -> new BlockEntityType<>(TrashCanBlockEntity::new,
                    TRASH_CAN.get()));

    // The block id is "industrial_fishing_pond", and the type below reuses it.
    public static final DeferredBlock<MultiblockControllerBlock> FISHING_POND_BLOCK =
            BLOCKS.registerBlock("industrial_fishing_pond",
                    p -> new MultiblockControllerBlock(p, PowerRegistry.FISHING_POND),
                    PowerRegistry::steelProperties);
    // The fishing pond item shares its controller's id.
    public static final DeferredItem<BlockItem> FISHING_POND_ITEM =
            ITEMS.registerSimpleBlockItem(FISHING_POND_BLOCK);

    // A single-block type for the fishing pond controller.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FishingPondBlockEntity>>
            FISHING_POND = BLOCK_ENTITIES.register("industrial_fishing_pond",
            () -> new BlockEntityType<>(FishingPondBlockEntity::new,
                    FISHING_POND_BLOCK.get()));

    // --- Solar tower -----------------------------------------------------
    public static final DeferredBlock<Block> SOLAR_RECEIVER =
            BLOCKS.registerSimpleBlock("solar_receiver", PowerRegistry::steelProperties);
    // The solar receiver is a plain steel-property block.
    public static final DeferredItem<BlockItem> SOLAR_RECEIVER_ITEM =
            ITEMS.registerSimpleBlockItem(SOLAR_RECEIVER);
    // Heliostats use steel properties but do not block the view into neighbouring faces.
    public static final DeferredBlock<Block> HELIOSTAT =
            BLOCKS.registerSimpleBlock("heliostat", p -> steelProperties(p).noOcclusion());
    // The heliostat item shares its block's id.
    public static final DeferredItem<BlockItem> HELIOSTAT_ITEM =
            ITEMS.registerSimpleBlockItem(HELIOSTAT);
    // The solar tower controller reads SOLAR_TOWER by qualified name, like the other controllers.
    public static final DeferredBlock<MultiblockControllerBlock> SOLAR_TOWER_BLOCK =
            BLOCKS.registerBlock("solar_tower",
                    p -> new MultiblockControllerBlock(p, PowerRegistry.SOLAR_TOWER),
                    PowerRegistry::steelProperties);
    // The solar tower item shares its controller's id.
    public static final DeferredItem<BlockItem> SOLAR_TOWER_ITEM =
            ITEMS.registerSimpleBlockItem(SOLAR_TOWER_BLOCK);
    // A single-block type for the solar tower controller.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SolarTowerBlockEntity>>
            SOLAR_TOWER = BLOCK_ENTITIES.register("solar_tower",
            () -> new BlockEntityType<>(SolarTowerBlockEntity::new, SOLAR_TOWER_BLOCK.get()));

    // --- Tesla tower -----------------------------------------------------
    public static final DeferredBlock<Block> TESLA_COIL =
            BLOCKS.registerSimpleBlock("tesla_coil", PowerRegistry::steelProperties);
    // The tesla coil is a plain steel-property block with its own item.
    public static final DeferredItem<BlockItem> TESLA_COIL_ITEM =
            ITEMS.registerSimpleBlockItem(TESLA_COIL);
    // The tesla tower controller reads TESLA_TOWER by qualified name.
    public static final DeferredBlock<MultiblockControllerBlock> TESLA_TOWER_BLOCK =
            BLOCKS.registerBlock("tesla_tower",
                    p -> new MultiblockControllerBlock(p, PowerRegistry.TESLA_TOWER),
                    PowerRegistry::steelProperties);
    // The tesla tower item shares its controller's id.
    public static final DeferredItem<BlockItem> TESLA_TOWER_ITEM =
            ITEMS.registerSimpleBlockItem(TESLA_TOWER_BLOCK);
    // A single-block type for the tesla tower controller.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TeslaTowerBlockEntity>>
            TESLA_TOWER = BLOCK_ENTITIES.register("tesla_tower",
            () -> new BlockEntityType<>(TeslaTowerBlockEntity::new, TESLA_TOWER_BLOCK.get()));

    // --- Energy infuser, large semi-fluid burner, large rocket engine ---
    public static final DeferredBlock<MultiblockControllerBlock> ENERGY_INFUSER_BLOCK =
            BLOCKS.registerBlock("energy_infuser",
                    p -> new MultiblockControllerBlock(p, PowerRegistry.ENERGY_INFUSER),
                    PowerRegistry::steelProperties);
    // The energy infuser item shares its controller's id.
    public static final DeferredItem<BlockItem> ENERGY_INFUSER_ITEM =
            ITEMS.registerSimpleBlockItem(ENERGY_INFUSER_BLOCK);
    // A single-block type for the energy infuser.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EnergyInfuserBlockEntity>>
            ENERGY_INFUSER = BLOCK_ENTITIES.register("energy_infuser",
            () -> new BlockEntityType<>(EnergyInfuserBlockEntity::new, ENERGY_INFUSER_BLOCK.get()));

    // The semi-fluid burner controller reads its type by qualified name, and that type's factory
    // reuses LargeFluidGeneratorBlockEntity.
    public static final DeferredBlock<MultiblockControllerBlock> LARGE_SEMI_FLUID_BURNER_BLOCK =
            BLOCKS.registerBlock("large_semi_fluid_burner",
                    p -> new MultiblockControllerBlock(p, PowerRegistry.LARGE_SEMI_FLUID_BURNER),
                    PowerRegistry::steelProperties);
    // The semi-fluid burner item shares its controller's id.
    public static final DeferredItem<BlockItem> LARGE_SEMI_FLUID_BURNER_ITEM =
            ITEMS.registerSimpleBlockItem(LARGE_SEMI_FLUID_BURNER_BLOCK);
    // Same pattern as LARGE_FUEL_CELL: the factory fetches its own holder when each block entity
    // is created and passes the SEMI_FLUID mode.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LargeFluidGeneratorBlockEntity>>
            LARGE_SEMI_FLUID_BURNER = BLOCK_ENTITIES.register("large_semi_fluid_burner",
            () -> new BlockEntityType<>((pos, state) -> new LargeFluidGeneratorBlockEntity(
                    PowerRegistry.LARGE_SEMI_FLUID_BURNER.get(), pos, state, LargeFluidGeneratorBlockEntity.SEMI_FLUID),
                    LARGE_SEMI_FLUID_BURNER_BLOCK.get()));

    // The air intake is a plain steel-property block with its own item.
    public static final DeferredBlock<Block> AIR_INTAKE =
            BLOCKS.registerSimpleBlock("air_intake", PowerRegistry::steelProperties);
    public static final DeferredItem<BlockItem> AIR_INTAKE_ITEM =
            ITEMS.registerSimpleBlockItem(AIR_INTAKE);
    // The rocket engine controller reads LARGE_ROCKET_ENGINE by qualified name.
    public static final DeferredBlock<MultiblockControllerBlock> LARGE_ROCKET_ENGINE_BLOCK =
            BLOCKS.registerBlock("large_rocket_engine",
                    p -> new MultiblockControllerBlock(p, PowerRegistry.LARGE_ROCKET_ENGINE),
                    PowerRegistry::steelProperties);
    // The rocket engine item shares its controller's id.
    public static final DeferredItem<BlockItem> LARGE_ROCKET_ENGINE_ITEM =
            ITEMS.registerSimpleBlockItem(LARGE_ROCKET_ENGINE_BLOCK);
    // A single-block type for the rocket engine controller.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LargeRocketEngineBlockEntity>>
            LARGE_ROCKET_ENGINE = BLOCK_ENTITIES.register("large_rocket_engine",
            () -> new BlockEntityType<>(LargeRocketEngineBlockEntity::new, LARGE_ROCKET_ENGINE_BLOCK.get()));

    // --- Inline energy: a diode per tier + the power monitor ----------
    public static final Map<VoltageTier, DeferredBlock<InlineEnergyBlock>> DIODES =
            new EnumMap<>(VoltageTier.class);
    // Diode items, keyed by the same machine tiers as DIODES.
    public static final Map<VoltageTier, DeferredItem<BlockItem>> DIODE_ITEMS =
            new EnumMap<>(VoltageTier.class);
    static {
        // One diode per tier in MACHINE_TIERS, each an InlineEnergyBlock of kind DIODE with its
        // tier.
        for (ElectricBalance.TierStats stats : ElectricBalance.MACHINE_TIERS) {
            VoltageTier tier = stats.tier();
            // Ids follow the pattern "ev_diode".
            DeferredBlock<InlineEnergyBlock> block = BLOCKS.registerBlock(
                    tier.name().toLowerCase(Locale.ROOT) + "_diode",
                    p -> new InlineEnergyBlock(p, InlineEnergyBlockEntity.Kind.DIODE, tier),
                    PowerRegistry::steelProperties);
            DIODES.put(tier, block);
            DIODE_ITEMS.put(tier, ITEMS.registerSimpleBlockItem(block));
        }
        // The old single diode id maps to the HV diode.
        var oldDiode = Identifier.fromNamespaceAndPath("belvatix", "diode");
        // Both ids are built in the belvatix namespace.
        var hvDiode = Identifier.fromNamespaceAndPath("belvatix", "hv_diode");
        // An alias makes lookups of the old id resolve to the new one; it is added to the block
        // and the item register so both kinds of saved reference resolve.
        BLOCKS.addAlias(oldDiode, hvDiode);
        ITEMS.addAlias(oldDiode, hvDiode);
    }
    // The power monitor is the same block class with kind POWER_MONITOR and a null tier, so
    // InlineEnergyBlock must accept a missing tier.
    public static final DeferredBlock<InlineEnergyBlock> POWER_MONITOR =
            BLOCKS.registerBlock("power_monitor",
                    p -> new InlineEnergyBlock(p, InlineEnergyBlockEntity.Kind.POWER_MONITOR, null),
                    PowerRegistry::steelProperties);
    // The power monitor item shares its block's id.
    public static final DeferredItem<BlockItem> POWER_MONITOR_ITEM =
            ITEMS.registerSimpleBlockItem(POWER_MONITOR);

    // Diodes stream first, then the single power monitor; all share the inline_energy type.
    @SuppressWarnings({"DataFlowIssue", "unchecked"})
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InlineEnergyBlockEntity>>
            INLINE_ENERGY = BLOCK_ENTITIES.register("inline_energy",
            () -> new BlockEntityType<>(InlineEnergyBlockEntity::new,
                    Stream.concat(DIODES.values().stream(), Stream.of(POWER_MONITOR))
                            .map(DeferredBlock::get).toArray(Block[]::new)));

    // --- Cables and bare wires at every gauge ----------------------------
    public static final int[] GAUGES = {1, 2, 4, 8, 16};
    // Keyed by the generated id in registration order: per cable type the insulated gauges come
    // first, then the bare ones.
    public static final Map<String, DeferredBlock<CableBlock>> GAUGED_CABLES = new LinkedHashMap<>();
    // Items in the same order as GAUGED_CABLES.
    public static final List<DeferredItem<BlockItem>> GAUGED_CABLE_ITEMS = new ArrayList<>();
    static {
        // Per cable type this makes four insulated entries, for gauges 2, 4, 8 and 16, and five
        // bare ones, for gauges 1 to 16, so nine per type.
        for (CableType type : CableType.values()) {
            for (boolean insulated : new boolean[]{true, false}) {
                for (int gauge : GAUGES) {
                    // The insulated one-gauge cable is skipped, so GAUGED_CABLES has no entry
                    // under the plain type.blockId that cableId returns for that case.
                    if (insulated && gauge == 1) continue;
                    // The id is computed once and used as both registry id and map key.
                    String id = cableId(type, gauge, insulated);
                    // CableBlock receives the type, the gauge and the insulation flag; every
                    // gauged cable shares the same metal properties.
                    DeferredBlock<CableBlock> block = BLOCKS.registerBlock(id,
                            p -> new CableBlock(p, type, gauge, insulated),
                            p -> p.mapColor(MapColor.METAL).strength(0.6F)
                                    .sound(SoundType.METAL).noOcclusion());
                    GAUGED_CABLES.put(id, block);
                    GAUGED_CABLE_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
                }
            }
        }
    }

    // For an insulated cable of gauge 1 the result is type.blockId itself, and for gauge 4
    // type.blockId plus "_4x". A bare wire of gauge 2 gives materialId plus "_wire_2x", so bare
    // and insulated ids of one type start from different fields.
    public static String cableId(CableType type, int gauge, boolean insulated) {
        if (insulated) {
            return gauge == 1 ? type.blockId : type.blockId + "_" + gauge + "x";
        }
        return type.materialId + "_wire_" + gauge + "x";
    }

    // --- Hi-amp energy/dynamo hatches: LV+ at 4/16/64/256A where it fits -
    public static final int[] HATCH_AMPS = {4, 16, 64, 256};
    // Keyed by the id from hiAmpHatchId in order of tier, then kind, then amps.
    public static final Map<String, DeferredBlock<HatchBlock>> HI_AMP_HATCHES =
            new LinkedHashMap<>();
    // Items in the same order as HI_AMP_HATCHES.
    public static final List<DeferredItem<BlockItem>> HI_AMP_HATCH_ITEMS = new ArrayList<>();
    static {
        // Tiers are visited in declaration order; those declared before LV are skipped.
        for (VoltageTier tier : VoltageTier.values()) {
            if (tier.ordinal() < VoltageTier.LV.ordinal()) continue;
            // Energy hatches come before dynamo hatches within each tier.
            for (HatchKind kind : List.of(HatchKind.ENERGY_HATCH, HatchKind.DYNAMO_HATCH)) {
                for (int amps : HATCH_AMPS) {
                    // An amp count that fitsInt rejects for this tier's voltage is skipped on its
                    // own; the other amp counts of the same tier can still register.
                    if (!ElectricBalance.fitsInt(tier.voltage, amps)) continue;
                    // The id comes from hiAmpHatchId, so callers can rebuild it from kind, tier
                    // and amps.
                    String id = hiAmpHatchId(kind, tier, amps);
                    DeferredBlock<HatchBlock> block = BLOCKS.registerBlock(id,
                            p -> new HatchBlock(p, kind, tier, amps),
                            PowerRegistry::steelProperties);
                    HI_AMP_HATCHES.put(id, block);
                    HI_AMP_HATCH_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
                }
            }
        }
    }

    // Appends the amp count and "a" to the kind's block id for the tier name; for 16 amps the id
    // ends in "_16a".
    public static String hiAmpHatchId(HatchKind kind, VoltageTier tier, int amps) {
        return kind.blockId(tier.name()) + "_" + amps + "a";
    }

    // --- Exhaust ports: from LV, one per exhaust-port percentage step ---
    public static final Map<VoltageTier, DeferredBlock<HatchBlock>> EXHAUST_PORTS =
            new EnumMap<>(VoltageTier.class);
    // Items in tier order for each registered exhaust port.
    public static final List<DeferredItem<BlockItem>> EXHAUST_PORT_ITEMS = new ArrayList<>();
    static {
        for (VoltageTier tier : VoltageTier.values()) {
            // step counts tiers from LV: LV is step 0 and the tier declared just after it step 1.
            int step = tier.ordinal() - VoltageTier.LV.ordinal();
            // A tier registers only if its step is a valid index into
            // PowerBalance.EXHAUST_PORT_PERCENT, so with three entries only LV and the two tiers
            // after it get a port.
            if (step < 0 || step >= PowerBalance.EXHAUST_PORT_PERCENT.length) continue;
            // Each port is a HatchBlock of kind MUFFLER_HATCH for its tier.
            DeferredBlock<HatchBlock> block = BLOCKS.registerBlock(exhaustPortId(tier),
                    p -> new HatchBlock(p, HatchKind.MUFFLER_HATCH, tier),
                    PowerRegistry::steelProperties);
            EXHAUST_PORTS.put(tier, block);
            EXHAUST_PORT_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
        }
    }

    // For tier LV the id is "lv_exhaust_port".
    public static String exhaustPortId(VoltageTier tier) {
        return tier.name().toLowerCase(Locale.ROOT) + "_exhaust_port";
    }

    // --- Laser hatches + Laser Tunnel block ------------------------------
    public static final Map<String, DeferredBlock<HatchBlock>> LASER_HATCHES =
            new LinkedHashMap<>();
    // Items in the same order as LASER_HATCHES.
    public static final List<DeferredItem<BlockItem>> LASER_HATCH_ITEMS = new ArrayList<>();
    static {
        // Tiers declared before IV are skipped; the rest are visited in declaration order.
        for (VoltageTier tier : VoltageTier.values()) {
            if (tier.ordinal() < VoltageTier.IV.ordinal()) continue;
            // Dynamo hatches come first here, the reverse of the hi-amp hatch loop.
            for (HatchKind kind : List.of(HatchKind.DYNAMO_HATCH, HatchKind.ENERGY_HATCH)) {
                for (int amps : PowerBalance.LASER_AMPS) {
                    // Each amp count in PowerBalance.LASER_AMPS is tested separately against the
                    // tier voltage, as in the hi-amp loop.
                    if (!ElectricBalance.fitsInt(tier.voltage, amps)) continue;
                    String id = laserHatchId(kind, tier, amps);
                    // The trailing true passed to HatchBlock sets these hatches apart from the
                    // hi-amp hatches, which use the four-argument form.
                    DeferredBlock<HatchBlock> block = BLOCKS.registerBlock(id,
                            p -> new HatchBlock(p, kind, tier, amps, true),
                            PowerRegistry::steelProperties);
                    LASER_HATCHES.put(id, block);
                    LASER_HATCH_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
                }
            }
        }
    }

    // The laser tunnel uses steel properties but does not block the view into neighbouring faces.
    public static final DeferredBlock<LaserTunnelBlock> LASER_TUNNEL =
            BLOCKS.registerBlock("laser_tunnel", LaserTunnelBlock::new,
                    p -> steelProperties(p).noOcclusion());
    // The laser tunnel item shares its block's id.
    public static final DeferredItem<BlockItem> LASER_TUNNEL_ITEM =
            ITEMS.registerSimpleBlockItem(LASER_TUNNEL);

    // A dynamo hatch becomes a source and any other kind a target; IV, ENERGY_HATCH and 256 amps
    // give "iv_laser_target_hatch_256a".
    public static String laserHatchId(HatchKind kind, VoltageTier tier, int amps) {
        return tier.name().toLowerCase(Locale.ROOT)
                + (kind == HatchKind.DYNAMO_HATCH ? "_laser_source_hatch_" : "_laser_target_hatch_")
                + amps + "a";
    }

    // --- Active transformer multiblock: coil + controller ----------------
    public static final DeferredBlock<Block> ACTIVE_TRANSFORMER_COIL =
            BLOCKS.registerSimpleBlock("active_transformer_coil", PowerRegistry::steelProperties);
    // The coil item shares its block's id.
    public static final DeferredItem<BlockItem> ACTIVE_TRANSFORMER_COIL_ITEM =
            ITEMS.registerSimpleBlockItem(ACTIVE_TRANSFORMER_COIL);
    // The active transformer controller reads ACTIVE_TRANSFORMER by qualified name.
    public static final DeferredBlock<MultiblockControllerBlock> ACTIVE_TRANSFORMER_BLOCK =
            BLOCKS.registerBlock("active_transformer",
                    p -> new MultiblockControllerBlock(p, PowerRegistry.ACTIVE_TRANSFORMER),
                    PowerRegistry::steelProperties);
    // The active transformer item shares its controller's id.
    public static final DeferredItem<BlockItem> ACTIVE_TRANSFORMER_ITEM =
            ITEMS.registerSimpleBlockItem(ACTIVE_TRANSFORMER_BLOCK);
    // A single-block type for the active transformer controller.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ActiveTransformerBlockEntity>>
            ACTIVE_TRANSFORMER = BLOCK_ENTITIES.register("active_transformer",
            () -> new BlockEntityType<>(ActiveTransformerBlockEntity::new, ACTIVE_TRANSFORMER_BLOCK.get()));

    // --- Atmospheric purifier --------------------------------------------
    public static final DeferredBlock<AtmosphericPurifierBlock> ATMOSPHERIC_PURIFIER =
            BLOCKS.registerBlock("atmospheric_purifier", AtmosphericPurifierBlock::new,
                    PowerRegistry::steelProperties);
    // The purifier item shares its block's id.
    public static final DeferredItem<BlockItem> ATMOSPHERIC_PURIFIER_ITEM =
            ITEMS.registerSimpleBlockItem(ATMOSPHERIC_PURIFIER);
    // A single-block type for the atmospheric purifier.
    @SuppressWarnings("DataFlowIssue")
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AtmosphericPurifierBlockEntity>>
            ATMOSPHERIC_PURIFIER_ENTITY = BLOCK_ENTITIES.register("atmospheric_purifier",
            () -> new BlockEntityType<>(AtmosphericPurifierBlockEntity::new, ATMOSPHERIC_PURIFIER.get()));

    // Memoizing defers building the pattern until the first get and then returns the same instance
    // each time, so the block holders it names are read only when needed. Three layers of three
    // rows are given; every X may be a solid steel casing or a hatch.
    public static final java.util.function.Supplier<MultiblockPattern> ATMOSPHERIC_PURIFIER_PATTERN =
            com.google.common.base.Suppliers.memoize(() -> new MultiblockPattern("atmospheric_purifier",
            "3 wide, 3 tall and 3 deep of Solid Steel Casings with the controller in the middle of the front's bottom row. Needs an Energy Hatch (MV or better) in place of a casing, and a turbine rotor in the controller.",
            ATMOSPHERIC_PURIFIER, java.util.Map.of('X',
            MultiblockPattern.Part.casingOrHatch(ModBlocks.SOLID_STEEL_CASING)),
            new String[]{"XKX", "XXX", "XXX"}, new String[]{"XXX", "XXX", "XXX"},
            new String[]{"XXX", "XXX", "XXX"}));

    // --- Battery buffers ×2 + charger at every machine tier -------------
    public static final Map<String, DeferredBlock<BatteryBufferBlock>> BATTERY_BLOCKS =
            new LinkedHashMap<>();
    // Items in the same order as BATTERY_BLOCKS.
    public static final List<DeferredItem<BlockItem>> BATTERY_BLOCK_ITEMS = new ArrayList<>();
    static {
        // Tiers come from MACHINE_TIERS in table order, mapped to plain VoltageTier values first.
        for (VoltageTier tier : ElectricBalance.MACHINE_TIERS.stream()
                .map(ElectricBalance.TierStats::tier).toList()) {
            String name = tier.name().toLowerCase(Locale.ROOT);
            // Each row is id, slot count and a flag: the 9x and 16x buffers pass false, the
            // charger passes 4 and true. The casts below need that exact order and those types.
            for (Object[] variant : new Object[][]{
                    {name + "_battery_buffer_9x", 9, false},
                    {name + "_battery_buffer_16x", 16, false},
                    {name + "_battery_charger", 4, true}}) {
                // For tier MV the three ids are "mv_battery_buffer_9x", "mv_battery_buffer_16x"
                // and "mv_battery_charger".
                String id = (String) variant[0];
                // The factory captures the row and reads its values only when the block is built;
                // it unboxes the Integer and Boolean with casts.
                DeferredBlock<BatteryBufferBlock> block = BLOCKS.registerBlock(id,
                        p -> new BatteryBufferBlock(p, tier, (int) variant[1], (boolean) variant[2]),
                        PowerRegistry::steelProperties);
                BATTERY_BLOCKS.put(id, block);
                BATTERY_BLOCK_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
            }
        }
    }

    // The factory reads BUFFER_9_MENU through its qualified name to hand each menu its own type;
    // this runs only when a menu opens, after the type exists.
    public static final DeferredHolder<MenuType<?>, MenuType<BatteryBufferMenu>>
            BUFFER_9_MENU = MENUS.register("battery_buffer_9",
            () -> new MenuType<>((id, inv) -> new BatteryBufferMenu(PowerRegistry.BUFFER_9_MENU.get(), id, inv, 9),
                    FeatureFlags.VANILLA_SET));
    // Same as the 9-slot menu with 16 slots and its own holder.
    public static final DeferredHolder<MenuType<?>, MenuType<BatteryBufferMenu>>
            BUFFER_16_MENU = MENUS.register("battery_buffer_16",
            () -> new MenuType<>((id, inv) -> new BatteryBufferMenu(PowerRegistry.BUFFER_16_MENU.get(), id, inv, 16),
                    FeatureFlags.VANILLA_SET));

    // A count of 9 gives the 9-slot type; any other count gives the 16-slot type.
    public static MenuType<BatteryBufferMenu> bufferMenu(int slots) {
        return slots == 9 ? BUFFER_9_MENU.get() : BUFFER_16_MENU.get();
    }

    // --- Conduit bundles -------------------------------------------------
    public static final DeferredBlock<ConduitBundleBlock> CONDUIT_BUNDLE =
            BLOCKS.registerBlock("conduit_bundle", ConduitBundleBlock::new,
                    p -> p.mapColor(MapColor.METAL).strength(0.8F, 6.0F)
                            .sound(SoundType.METAL).noOcclusion().dynamicShape());
    // One type for the conduit bundle, whose block uses dynamicShape because its shape depends on
    // its contents.
    @SuppressWarnings("DataFlowIssue")
    public static final net.neoforged.neoforge.registries.DeferredHolder<BlockEntityType<?>,
            BlockEntityType<ConduitBundleBlockEntity>> CONDUIT_BUNDLE_ENTITY =
            BLOCK_ENTITIES.register("conduit_bundle",
                    () -> new BlockEntityType<>(ConduitBundleBlockEntity::new, CONDUIT_BUNDLE.get()));

    // --- Sized fluid pipes: every non-normal size of each pipe type -----
    public static final Map<String, DeferredBlock<FluidPipeBlock>> SIZED_PIPES = new LinkedHashMap<>();
    // Items in the same order as SIZED_PIPES.
    public static final List<DeferredItem<BlockItem>> SIZED_PIPE_ITEMS = new ArrayList<>();
    static {
        // Pipe types form the outer loop and sizes the inner one.
        for (PipeType type : PipeType.values()) {
            for (PipeSize size : PipeSize.values()) {
                // NORMAL is skipped for every type, so SIZED_PIPES holds only the other sizes.
                if (size == PipeSize.NORMAL) continue;
                // size.blockId(type) is computed twice, for the registry id and the map key, and
                // both calls must match.
                DeferredBlock<FluidPipeBlock> block = BLOCKS.registerBlock(
                        size.blockId(type),
                        p -> new FluidPipeBlock(p, type, size),
                        p -> p.mapColor(MapColor.METAL).strength(1.5F, 6.0F)
                                .sound(SoundType.METAL).noOcclusion());
                SIZED_PIPES.put(size.blockId(type), block);
                SIZED_PIPE_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
            }
        }
    }

    // --- Multi fluid pipes: 4 or 9 channels, none for wood ---------------
    public static final Map<String, DeferredBlock<MultiFluidPipeBlock>> MULTI_PIPES = new LinkedHashMap<>();
    // Items in the same order as MULTI_PIPES.
    public static final List<DeferredItem<BlockItem>> MULTI_PIPE_ITEMS = new ArrayList<>();
    static {
        for (PipeType type : PipeType.values()) {
            // WOOD gets no multi pipe; every other type gets a 4-channel and a 9-channel pipe.
            if (type == PipeType.WOOD) continue;
            for (int channels : new int[]{4, 9}) {
                String id = MultiFluidPipeBlock.blockId(type, channels);
                // The supplier defers the lookup of ModBlocks.PIPES for this type until the block
                // asks for it, so that lookup happens after blocks are built.
                DeferredBlock<MultiFluidPipeBlock> block = BLOCKS.registerBlock(id,
                        p -> new MultiFluidPipeBlock(p, type, channels,
                                () -> ModBlocks.PIPES.get(type).get()),
                        p -> p.mapColor(MapColor.METAL).strength(1.5F, 6.0F)
                                .sound(SoundType.METAL).noOcclusion());
                MULTI_PIPES.put(id, block);
                MULTI_PIPE_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
            }
        }
    }

    // Every multi pipe shares one type, built in registration order.
    @SuppressWarnings({"DataFlowIssue", "unchecked"})
    public static final net.neoforged.neoforge.registries.DeferredHolder<BlockEntityType<?>,
            BlockEntityType<MultiFluidPipeBlockEntity>> MULTI_FLUID_PIPE_ENTITY =
            BLOCK_ENTITIES.register("multi_fluid_pipe",
                    () -> new BlockEntityType<>(MultiFluidPipeBlockEntity::new,
                            MULTI_PIPES.values().stream().map(DeferredBlock::get).toArray(Block[]::new)));

    // --- Tiered item buses + fluid hatches, MV and up --------------------
    public static final Map<String, DeferredBlock<HatchBlock>> TIERED_HATCHES = new LinkedHashMap<>();
    // Items in the same order as TIERED_HATCHES.
    public static final List<DeferredItem<BlockItem>> TIERED_HATCH_ITEMS = new ArrayList<>();
    static {
        for (VoltageTier tier : VoltageTier.values()) {
            // The test uses <=, so LV itself is skipped and hatches start at the first tier
            // declared after it.
            if (tier.ordinal() <= VoltageTier.LV.ordinal()) continue;
            // Four kinds per tier, in the order input bus, output bus, input hatch, output hatch.
            for (HatchKind kind : List.of(HatchKind.INPUT_BUS, HatchKind.OUTPUT_BUS,
                    HatchKind.INPUT_HATCH, HatchKind.OUTPUT_HATCH)) {
                // For tier MV and a kind whose id is "input_bus" the id becomes "mv_input_bus".
                String id = tier.name().toLowerCase(Locale.ROOT) + "_" + kind.id;
                DeferredBlock<HatchBlock> block = BLOCKS.registerBlock(id,
                        p -> new HatchBlock(p, kind, tier),
                        PowerRegistry::steelProperties);
                TIERED_HATCHES.put(id, block);
                TIERED_HATCH_ITEMS.add(ITEMS.registerSimpleBlockItem(block));
            }
        }
    }

    // The factory reads its own holder by qualified name and gives each menu a new 9-slot
    // SimpleContainer.
    public static final DeferredHolder<MenuType<?>, MenuType<ItemBusMenu>>
            BUS_9_MENU = MENUS.register("item_bus_9",
            () -> new MenuType<>((id, inv) -> new ItemBusMenu(PowerRegistry.BUS_9_MENU.get(), id, inv,
                    new net.minecraft.world.SimpleContainer(9)), FeatureFlags.VANILLA_SET));
    // Same as the 9-slot bus with 16 slots and its own holder.
    public static final DeferredHolder<MenuType<?>, MenuType<ItemBusMenu>>
            BUS_16_MENU = MENUS.register("item_bus_16",
            () -> new MenuType<>((id, inv) -> new ItemBusMenu(PowerRegistry.BUS_16_MENU.get(), id, inv,
                    new net.minecraft.world.SimpleContainer(16)), FeatureFlags.VANILLA_SET));

    // A count of 9 gives the 9-slot type; any other count gives the 16-slot type.
    public static MenuType<ItemBusMenu> busMenu(int slots) {
        return slots == 9 ? BUS_9_MENU.get() : BUS_16_MENU.get();
    }

    // Shared block properties: metal map colour and sounds, 4.0 destroy time, 6.0 explosion
    // resistance, and drops only with the correct tool.
    private static BlockBehaviour.Properties steelProperties(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.METAL).strength(4.0F, 6.0F)
                .requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    // Shared factory for the LV hand tools, giving each LV, 100_000, 50 and steel durability, so
    // only the id and job vary.
    private static DeferredItem<ElectricHandToolItem> electricHandTool(
            String id, ElectricHandToolItem.Job job) {
        return ITEMS.registerItem(id,
                p -> new ElectricHandToolItem(p, job, VoltageTier.LV, 100_000, 50),
                p -> p.durability(ToolHead.STEEL.durability));
    }

    // Calling this static method first initializes the class, which runs every static initializer
    // and so adds every entry before the registers attach. Each register may be attached to an
    // event bus only once.
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        COMPONENTS.register(modEventBus);
        RECIPE_SERIALIZERS.register(modEventBus);
        INGREDIENT_TYPES.register(modEventBus);
    }

    // Private, because the class only holds static registrations and is never instantiated.
    private PowerRegistry() {
    }

    // --- Radioactive exposure ----------------------------------------------
    /**
     * The radioactive items and their levels on the geiger scale.
     */
    public static Map<net.minecraft.world.item.Item, Integer> radioactiveItems() {
        // A new HashMap is built on each call, so callers can change it without affecting later
        // calls; every get needs the items registered.
        Map<net.minecraft.world.item.Item, Integer> map = new java.util.HashMap<>();
        // Uranium dust, waste and the uranium rod get 2, the thorium rod 1 and the MOX rod 3.
        map.put(ENRICHED_URANIUM_DUST.get(), 2);
        map.put(NUCLEAR_WASTE.get(), 2);
        map.put(FUEL_RODS.get(FissionBalance.FuelRod.URANIUM).get(), 2);
        map.put(FUEL_RODS.get(FissionBalance.FuelRod.THORIUM).get(), 1);
        map.put(FUEL_RODS.get(FissionBalance.FuelRod.MOX).get(), 3);
        // Every depleted rod gets 3, whatever its fresh rod's level; if a depleted rod were the
        // same item as an entry above, this later put would replace it.
        DEPLETED_FUEL_RODS.values().forEach(rod -> map.put(rod.get(), 3));
        return map;
    }

    // --- Compute modules ---------------------------------------------------

    /** Register the compute/cooling modules into {@link ComputeModules}. */
    public static void registerComputeModules() {
        // Compute modules fill the first two values and the last two from the module, with zeros
        // in between.
        COMPUTE_MODULES.forEach((module, item) -> ComputeModules.register(item,
                new ComputeModules.Module(module.cuPerTick, module.heat, 0, 0, 0,
                        module.euPerTick, module.durability)));
        // Cooling modules put the cooling value in the third slot when liquid() is false and in
        // the fourth when it is true, the other one getting 0. A module with cooling 8 and
        // liquid() true passes 0, 8.
        COOLING_MODULES.forEach((module, item) -> ComputeModules.register(item,
                new ComputeModules.Module(0, 0,
                        module.liquid() ? 0 : module.cooling,
                        module.liquid() ? module.cooling : 0,
                        module.coolantPerTick, module.euPerTick, module.durability)));
    }

    /**
     * The compute module a stack is, if any.
     *
     * @param stack the stack to test
     * @return which module, or {@code null}
     */
    public static ComputeBalance.@Nullable ComputeModule computeModule(
            net.minecraft.world.item.ItemStack stack) {
        // The scan follows CompModule ordinal order and returns the first match; get on each
        // holder means items must be registered first.
        for (var entry : COMPUTE_MODULES.entrySet()) {
            if (stack.is(entry.getValue().get())) {
                return entry.getKey();
            }
        }
        // Reached for any stack, including an empty one, whose item is not a compute module.
        return null;
    }

    /**
     * The cooling module a stack is, if any.
     *
     * @param stack the stack to test
     * @return which module, or {@code null}
     */
    public static ComputeBalance.@Nullable CoolingModule coolingModule(
            net.minecraft.world.item.ItemStack stack) {
        // Same scan over the cooling modules in ordinal order.
        for (var entry : COOLING_MODULES.entrySet()) {
            if (stack.is(entry.getValue().get())) {
                return entry.getKey();
            }
        }
        // Reached when no cooling module matches the stack.
        return null;
    }
}
