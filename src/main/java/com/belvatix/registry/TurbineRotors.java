package com.belvatix.registry;

import com.belvatix.item.TurbineRotorItem;
import com.belvatix.machine.RotorMaterial;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;

import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * One turbine rotor per eligible metal material, skipping materials that already
 * have a rotor in {@link RotorMaterial}.
 */
public final class TurbineRotors {
    private TurbineRotors() {}

    /**
     * Static fields initialise in textual order. ITEMS and BY_MATERIAL are declared above the
     * static block, so they already exist when it runs. Moving them below it would make the block
     * hit null.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("belvatix");

    /** Registered material → rotor, in registry order. */
    public static final Map<TechMaterial, DeferredItem<TurbineRotorItem>> BY_MATERIAL = new LinkedHashMap<>();

    static {
        for (TechMaterial m : Materials.ALL) {
            // Only metals that are not polymers get a rotor, and only if RotorMaterial does not
            // already cover them, so each material gets at most one rotor.
            if (!hasRotor(m) || older(m)) continue;
            BY_MATERIAL.put(m, ITEMS.registerItem(itemId(m),
                    props -> new TurbineRotorItem(props, stats(m))));
        }
    }

    /** Metals only, polymers excluded. */
    public static boolean hasRotor(TechMaterial m) {
        return m.type() == TechMaterial.Type.METAL && !m.polymer();
    }

    /** Whether the material already has a rotor in {@link RotorMaterial}; not duplicated here. */
    public static boolean older(TechMaterial m) {
        for (RotorMaterial rotor : RotorMaterial.values()) {
            // A match is RotorMaterial's material string equal to the material id.
            if (rotor.material.equals(m.id())) return true;
        }
        return false;
    }

    public static String itemId(TechMaterial m) {
        return m.id() + "_turbine_rotor";
    }

    /**
     * The stat band for a material, from its blast-furnace heat: 0 heat is band 0,
     * then bands 1 to 5 by rising heat. Steel is always band 1.
     */
    public static int band(TechMaterial m) {
        // Steel is pinned to band 1 whatever its heat.
        if (m.id().equals("steel")) return 1;
        int heat = m.blastHeat();
        // Upper bounds are inclusive: heat 2000 gives band 1, 2800 gives 2, 2801 gives 3, and 7000
        // gives 5.
        return heat == 0 ? 0
                : heat <= 2000 ? 1 : heat <= 2800 ? 2 : heat <= 4500 ? 3 : heat <= 6000 ? 4 : 5;
    }

    /** Flow and efficiency from the band's table entries; durability doubles per band from 36000. */
    public static TurbineRotorItem.Stats stats(TechMaterial m) {
        int band = band(m);
        // The band indexes both arrays, so it must stay between 0 and 5. Durability examples: band
        // 0 is 36000, band 3 is 288000, band 5 is 1152000, which fits in an int.
        return new TurbineRotorItem.Stats(FLOW[band], EFFICIENCY[band], 36000 << band);
    }

    /**
     * Both tables need exactly six entries, one per band that band() can return.
     */
    private static final double[] FLOW = {1.00, 1.25, 1.50, 2.00, 2.50, 3.00};
    private static final double[] EFFICIENCY = {0.80, 0.90, 0.95, 1.00, 1.00, 1.00};

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        modEventBus.addListener(TurbineRotors::addToCreativeTab);
    }

    private static void addToCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() != ModCreativeTabs.MAIN.getKey()) return;
        // The LinkedHashMap keeps the Materials.ALL order, so rotors appear in the tab in that
        // order.
        BY_MATERIAL.values().forEach(item -> event.accept(item.get()));
    }
}
