/*
 * Registers the greenhouse and the mob farm on three deferred registers: their controller and
 * casing blocks, their block items and their block entity types. Each farm's shape is also
 * described as a lazily built multiblock pattern. register must be called with the mod event bus
 * for the registers and the creative tab listener to take effect. Controllers and entity types
 * refer to each other through deferred holders, which lets a block name an entity field declared
 * after it.
 */
package com.belvatix.farm;

import com.google.common.base.Suppliers;
import com.belvatix.block.MachineBlock;
import com.belvatix.block.MultiblockControllerBlock;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.ModCreativeTabs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the greenhouse and the mob farm: controllers, casings, block entities, items and patterns. */
public final class FarmBlocks {
    /**
     * All three registers use the belvatix namespace, so an id like "greenhouse" becomes
     * belvatix:greenhouse.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /**
     * Metal properties shared by casings and controllers: metal map colour, hardness 5 and blast
     * resistance 6, the correct tool needed for drops, and metal sounds.
     */
    private static BlockBehaviour.Properties metal(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.METAL).strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    // Greenhouse

    public static final DeferredBlock<Block> GREENHOUSE_CASING =
            BLOCKS.registerSimpleBlock("greenhouse_casing", FarmBlocks::metal);
    public static final DeferredItem<BlockItem> GREENHOUSE_CASING_ITEM = ITEMS.registerSimpleBlockItem(GREENHOUSE_CASING);

    /** The entity field is named through the class because it is declared below; it is read only when the block is built. */
    public static final DeferredBlock<MultiblockControllerBlock> GREENHOUSE = BLOCKS.registerBlock("greenhouse",
            p -> new MultiblockControllerBlock(p, FarmBlocks.GREENHOUSE_ENTITY),
            p -> metal(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 8 : 0));
    public static final DeferredItem<BlockItem> GREENHOUSE_ITEM = ITEMS.registerSimpleBlockItem(GREENHOUSE);

    /**
     * GREENHOUSE.get() is called inside the supplier, so the block is looked up when the register
     * creates the type rather than when the class loads. The type is valid only on the greenhouse
     * controller.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GreenhouseBlockEntity>> GREENHOUSE_ENTITY =
            BLOCK_ENTITIES.register("greenhouse", () -> new BlockEntityType<>(GreenhouseBlockEntity::new, GREENHOUSE.get()));

    /** Casings round a soil block under glass walls and a glass roof; 'K' is the controller. */
    public static final Supplier<MultiblockPattern> GREENHOUSE_PATTERN = Suppliers.memoize(() -> new MultiblockPattern(
            "greenhouse",
            "3 x 3 wide, 3 tall, built behind the controller. Bottom: 7 Greenhouse Casings round a block of "
                    + "dirt, grass or farmland in the middle (any casing can be an Input Bus for what is "
                    + "planted and its fertilizer, an Input Hatch for water, an Output Bus or an Energy "
                    + "Hatch, MV or better). Above: glass walls (any glass) round an empty middle, and a glass roof.",
            GREENHOUSE,
            Map.of('C', MultiblockPattern.Part.casingOrHatch(GREENHOUSE_CASING),
                    'S', MultiblockPattern.Part.of(() -> Blocks.DIRT, () -> Blocks.GRASS_BLOCK,
                            () -> Blocks.COARSE_DIRT, () -> Blocks.FARMLAND),
                    'G', glass()),
            new String[]{"CKC", "CSC", "CCC"},
            new String[]{"GGG", "G G", "GGG"},
            new String[]{"GGG", "GGG", "GGG"}));

    // Mob farm

    public static final DeferredBlock<Block> MOB_FARM_CASING =
            BLOCKS.registerSimpleBlock("mob_farm_casing", FarmBlocks::metal);
    public static final DeferredItem<BlockItem> MOB_FARM_CASING_ITEM = ITEMS.registerSimpleBlockItem(MOB_FARM_CASING);

    /**
     * Like the greenhouse controller it glows while LIT, but at light level 6 instead of 8.
     */
    public static final DeferredBlock<MultiblockControllerBlock> MOB_FARM = BLOCKS.registerBlock("mob_farm",
            p -> new MultiblockControllerBlock(p, FarmBlocks.MOB_FARM_ENTITY),
            p -> metal(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 6 : 0));
    public static final DeferredItem<BlockItem> MOB_FARM_ITEM = ITEMS.registerSimpleBlockItem(MOB_FARM);

    /**
     * The same lazy lookup as the greenhouse type: MOB_FARM.get() runs only when the type is
     * created.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MobFarmBlockEntity>> MOB_FARM_ENTITY =
            BLOCK_ENTITIES.register("mob_farm", () -> new BlockEntityType<>(MobFarmBlockEntity::new, MOB_FARM.get()));

    /** A hollow 3 x 3 x 3 chamber with the controller in the middle of the bottom front row. */
    public static final Supplier<MultiblockPattern> MOB_FARM_PATTERN = Suppliers.memoize(() -> new MultiblockPattern(
            "mob_farm",
            "A hollow 3 x 3 x 3 chamber of Mob Farm Casings with the controller in the middle of the bottom "
                    + "front row. Casings can be swapped for an Input Bus (the spawn egg), an Output Bus and an "
                    + "Energy Hatch (HV or better).",
            MOB_FARM,
            Map.of('M', MultiblockPattern.Part.casingOrHatch(MOB_FARM_CASING)),
            new String[]{"MKM", "MMM", "MMM"},
            new String[]{"MMM", "M M", "MMM"},
            new String[]{"MMM", "MMM", "MMM"}));

    /** Plain, tinted and all stained glass. */
    private static MultiblockPattern.Part glass() {
        // The list is copied into an ArrayList so that the stained colours can be added to it
        // below.
        List<Supplier<? extends Block>> windows = new ArrayList<>(List.of(() -> Blocks.GLASS,
                (Supplier<Block>) () -> Blocks.TINTED_GLASS));
        // One supplier is added per dye colour, so the window part accepts 2 + 16 = 18 glass
        // blocks.
        for (DyeColor colour : DyeColor.values()) {
            // colour is a fresh variable on each pass, so each lambda keeps its own dye.
            windows.add(() -> Blocks.STAINED_GLASS.pick(colour));
        }
        return new MultiblockPattern.Part(windows, false);
    }

    public static void register(IEventBus modEventBus) {
        // Each register must be attached to the mod event bus before registration runs, or its
        // entries are never created.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        modEventBus.addListener(FarmBlocks::addToCreativeTab);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the main mod tab gets these items, and every other tab event returns at once.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) return;
        // The items appear in the tab in the order of this list, with each controller before its
        // casing.
        for (DeferredItem<? extends Item> item : List.of(GREENHOUSE_ITEM, GREENHOUSE_CASING_ITEM, MOB_FARM_ITEM, MOB_FARM_CASING_ITEM)) {
            event.accept(item.get());
        }
    }

    private FarmBlocks() {
    }
}
