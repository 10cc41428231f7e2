/*
 * Registers eight simple biotech items through a second item register in the "belvatix" namespace
 * and adds two JEI info pages. Those pages pair BioBlocks cultures with items from this class. ALL
 * fixes the order of the creative-tab entries. register() attaches the register, the tab listener
 * and the page builder. The pages call BioBlocks.culture, so they work only when BioBlocks' items
 * are registered as well.
 */
package com.belvatix.bio;

import com.belvatix.index.IndexInfo;
import com.belvatix.registry.ModCreativeTabs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Simple biotech items. This is a second item register under the same "belvatix" namespace, so
 * names must not clash with BioBlocks' items.
 */
public final class BiotechItems {

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");

    // The consumables.
    public static final DeferredItem<Item> PETRI_DISH = ITEMS.registerSimpleItem("petri_dish");
    public static final DeferredItem<Item> AGAR = ITEMS.registerSimpleItem("agar");
    public static final DeferredItem<Item> AGAR_PLATE = ITEMS.registerSimpleItem("agar_plate");
    public static final DeferredItem<Item> NEURAL_DNA_SAMPLE = ITEMS.registerSimpleItem("neural_dna_sample");
    public static final DeferredItem<Item> PLASMID_VECTOR = ITEMS.registerSimpleItem("plasmid_vector");
    public static final DeferredItem<Item> NEURAL_PLASMID = ITEMS.registerSimpleItem("neural_plasmid");
    public static final DeferredItem<Item> NEURAL_STEM_CELLS = ITEMS.registerSimpleItem("neural_stem_cells");
    public static final DeferredItem<Item> NEURAL_ORGANOID = ITEMS.registerSimpleItem("neural_organoid");

    /**
     * Immutable list in creative-tab order. A new item registered above shows in the tab only if
     * it is also added here.
     */
    public static final List<DeferredItem<Item>> ALL = List.of(PETRI_DISH, AGAR, AGAR_PLATE,
            NEURAL_DNA_SAMPLE, PLASMID_VECTOR, NEURAL_PLASMID, NEURAL_STEM_CELLS, NEURAL_ORGANOID);

    // ----------------------------------------------------------------------
    // JEI pages
    // ----------------------------------------------------------------------

    private static List<IndexInfo.Entry> infoPages() {
        List<IndexInfo.Entry> pages = new ArrayList<>();
        // Math.round(4.0) passes the long 4 as the lang string's only format argument.
        pages.add(new IndexInfo.Entry(List.of(BioBlocks.culture(Culture.NEURAL_STEM), NEURAL_PLASMID.get()),
                List.of(Component.translatable("jei.belvatix.neural_stem_culture",
                        Math.round(4.0)))));
        // This page's lang string takes no format arguments.
        pages.add(new IndexInfo.Entry(List.of(BioBlocks.culture(Culture.CELLULOLYTIC), AGAR_PLATE.get()),
                List.of(Component.translatable("jei.belvatix.culture_catalyst"))));
        return pages;
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) {
            return;
        }
        // Reads each holder only while the tab is being built, after registration.
        for (DeferredItem<Item> item : ALL) {
            event.accept(item.get());
        }
    }

    // ----------------------------------------------------------------------
    // Registration
    // ----------------------------------------------------------------------

    public static void register(IEventBus modEventBus) {
        // The listener and page builder depend on these items being registered, which needs this
        // register attached to the bus.
        ITEMS.register(modEventBus);
        modEventBus.addListener(BiotechItems::addToCreativeTab);
        IndexInfo.register(recipes -> infoPages());
    }

    /**
     * Holds only static members and is never instantiated.
     */
    private BiotechItems() {
    }
}
