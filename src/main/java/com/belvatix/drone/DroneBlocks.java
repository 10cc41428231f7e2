/*
 * Registers the Drone Centre content with the mod event bus: a casing block, the controller block
 * with its block entity, a maintenance drone item and the multiblock layout. The static deferred
 * registers are filled when the class loads. register() then attaches them to the bus along with
 * the network channel, settings, creative-tab listener, index entry and test hooks.
 */
package com.belvatix.drone;

import com.google.common.base.Suppliers;
import com.belvatix.DevHooks;
import com.belvatix.block.MachineBlock;
import com.belvatix.index.IndexInfo;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.registry.ModCreativeTabs;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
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

public final class DroneBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("belvatix");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "belvatix");

    /**
     * Shared block properties for both drone blocks: metal map colour, hardness 5, blast
     * resistance 6, metal sounds, and drops only with the correct tool.
     */
    private static BlockBehaviour.Properties metal(BlockBehaviour.Properties p) {
        return p.mapColor(MapColor.METAL).strength(5.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.METAL);
    }

    public static final DeferredBlock<Block> DRONE_CENTRE_CASING =
            BLOCKS.registerSimpleBlock("drone_centre_casing", DroneBlocks::metal);
    public static final DeferredItem<BlockItem> DRONE_CENTRE_CASING_ITEM =
            ITEMS.registerSimpleBlockItem(DRONE_CENTRE_CASING);

    public static final DeferredBlock<DroneCentreBlock> DRONE_CENTRE = BLOCKS.registerBlock(
            "drone_centre", DroneCentreBlock::new,
            p -> metal(p).lightLevel(state -> state.getValue(MachineBlock.LIT) ? 6 : 0));
    public static final DeferredItem<BlockItem> DRONE_CENTRE_ITEM = ITEMS.registerSimpleBlockItem(DRONE_CENTRE);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DroneCentreBlockEntity>>
            DRONE_CENTRE_ENTITY = BLOCK_ENTITIES.register("drone_centre",
            () -> new BlockEntityType<>(DroneCentreBlockEntity::new, DRONE_CENTRE.get()));

    public static final DeferredItem<Item> MAINTENANCE_DRONE =
            ITEMS.registerSimpleItem("maintenance_drone", p -> p.stacksTo(16));

    /**
     * Memoized so the pattern is built once, on first get(), after the blocks it references exist.
     * The only key mapped here is 'D', for casing or hatch. Each String array is one three-row
     * layer, and the spaces in the two later layers are the hollow interior.
     */
    public static final Supplier<MultiblockPattern> DRONE_CENTRE_PATTERN = Suppliers.memoize(() -> new MultiblockPattern(
            "drone_centre",
            "A hollow 3 x 3 x 3 hangar of Drone Centre Casings with the controller in the "
                    + "middle of the bottom front row and the middle of the roof left open for the drones. "
                    + "Casings can be swapped for Input Buses (Maintenance Drones, tools and Duct Tape go "
                    + "in them) and Energy Hatches (LuV or better).",
            DRONE_CENTRE,
            Map.of('D', MultiblockPattern.Part.casingOrHatch(DRONE_CENTRE_CASING)),
            new String[]{"DKD", "DDD", "DDD"},
            new String[]{"DDD", "D D", "DDD"},
            new String[]{"DDD", "D D", "DDD"}));

    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        DroneNet.CHANNEL.register(modEventBus);
        DroneSettings.register();
        modEventBus.addListener(DroneBlocks::addToCreativeTab);
        IndexInfo.register(recipes -> List.of(new IndexInfo.Entry(
                List.of(DRONE_CENTRE_ITEM.get(), MAINTENANCE_DRONE.get()),
                List.of(Component.translatable("jei.belvatix.drone_centre")))));
        DevHooks.register("com.belvatix.test.DroneTests", modEventBus);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Compares tab keys by reference, and only the main tab receives these items.
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) return;
        // Items are added in this order: controller, casing, then drone.
        for (DeferredItem<? extends Item> item : List.of(DRONE_CENTRE_ITEM, DRONE_CENTRE_CASING_ITEM, MAINTENANCE_DRONE)) {
            event.accept(item.get());
        }
    }

    private DroneBlocks() {
    }
}
