package com.belvatix.matter;

import com.belvatix.DevHooks;
import com.belvatix.index.IndexInfo;
import com.belvatix.registry.ModCreativeTabs;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the Matter Manipulator, the tool for copying structures and cloning machine settings. */
public final class MatterItems {

    /**
     * Every item here is registered under the "belvatix" namespace; this register must be
     * attached to the mod bus in register(), or the manipulator never exists.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("belvatix");

    public static final DeferredItem<MatterManipulatorItem> MATTER_MANIPULATOR = ITEMS.registerItem(
            "matter_manipulator",
            MatterManipulatorItem::new
    );

    public static void register(final IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        MatterSettings.register();
        MatterManipulator.register(modEventBus);
        modEventBus.addListener(MatterItems::addToCreativeTab);
        // The entry ignores the recipes it is handed and always lists just the manipulator with
        // its one description text.
        IndexInfo.register(recipes -> List.of(new IndexInfo.Entry(
                List.of((Item) MATTER_MANIPULATOR.get()),
                List.of(Component.translatable("jei.belvatix.matter_manipulator"))
        )));
        DevHooks.register("com.belvatix.test.MatterTests", modEventBus);
    }

    private static void addToCreativeTab(final BuildCreativeModeTabContentsEvent event) {
        // Only the main tab gets the manipulator; build events for every other tab pass through
        // untouched.
        if (event.getTabKey() == ModCreativeTabs.MAIN.getKey()) {
            event.accept((ItemLike) MATTER_MANIPULATOR.get());
        }
    }

    private MatterItems() {
    }
}
