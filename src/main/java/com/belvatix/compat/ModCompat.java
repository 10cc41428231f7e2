package com.belvatix.compat;

import com.belvatix.BelvaTix;
import com.belvatix.lib.integration.Integrations;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/**
 * The integration layer: the module declarations, registered through the shared
 * {@link Integrations} index, which runs each module's setup.
 */
public final class ModCompat {

    /** {@code setup} is {@link #NOTHING} when the module has no code of its own. */
    public record Module(String modId, String covers, Runnable setup) {}

    private static final Runnable NOTHING = () -> {};

    /**
     * List.of keeps this order, and setup() adds the modules to the index in it.
     */
    public static final List<Module> MODULES = List.of(
            // --- flow bridges ---------------------------------------------------
            new Module("mekanism", "pipes, tanks and energy through NeoForge capabilities; "
                    + "c: fluid tags (steam, hydrogen, oxygen...)", NOTHING),
            new Module("ae2", "import/export buses and storage buses through NeoForge "
                    + "item and fluid capabilities", NOTHING),
            new Module("refinedstorage", "importers, exporters and external storage "
                    + "through NeoForge capabilities", NOTHING),
            new Module("pipez", "item, fluid and energy pipes through NeoForge capabilities", NOTHING),
            new Module("create", "c: item and fluid tags for its recipes; "
                    + "c:relocation_not_supported keeps contraptions off machines; its "
                    + "rotation into our shafts through the Torque Coupler once Create "
                    + "exists for this version (CreateBridge)", CreateBridge::setup),
            new Module("thermal", "c: material and fluid tags; FE through Power "
                    + "Converters and Battery Bank fronts", NOTHING),
            new Module("immersiveengineering", "c: material tags, c:plantoil / "
                    + "c:creosote / c:biodiesel fluid tags", NOTHING),
            // --- recipe viewers and tooltips -------------------------------------
            // our own JEI plugin
            new Module("jei", "our JEI plugin (machine recipe tabs, info pages)", NOTHING),
            // EMI reads JEI plugins, so without JEI it cannot show our recipes: warn
            new Module("emi", "EMI shows our recipes through its JEI plugin support "
                    + "(JEI installed beside it)", () -> warnWithoutJeiBridge("EMI", "JEI", "jei")),
            // the same shape: REI needs its plugin compatibility layer, or JEI beside it
            new Module("roughlyenoughitems", "REI shows our recipes through REI Plugin "
                    + "Compatibilities (or JEI beside it)",
                    () -> warnWithoutJeiBridge("REI", "REI Plugin Compatibilities (or JEI)",
                            "jei", "rei_plugin_compatibilities")),
            // our own Jade plugin: machine status in the look-at tooltip
            new Module("jade", "our Jade plugin (machine status in the look-at tooltip)", NOTHING),
            // the Ferrant Codex is our own guide book
            new Module("patchouli", "nothing needed: the Ferrant Codex is our own guide book", NOTHING),
            // script authors reach recipe types, data maps and datapack registries
            // through their own plugins
            new Module("kubejs", "recipe types in docs/API.md; data maps and datapack "
                    + "registries; events in com.belvatix.api.event", NOTHING),
            new Module("crafttweaker", "recipe types in docs/API.md; data maps and "
                    + "datapack registries", NOTHING),
            // stated, not ignored: our wearables are armour pieces only
            new Module("curios", "none yet: our wearables only work in armour slots", NOTHING),
            new Module("accessories", "none yet: our wearables only work in armour slots", NOTHING));

    /** Warns when the viewer is installed without any bridge that lets it show our recipes. */
    static void warnWithoutJeiBridge(String viewer, String missing, String... bridges) {
        // EMI needs jei. REI needs jei or rei_plugin_compatibilities.
        if (hasJeiBridge(Integrations::isLoaded, bridges)) return;
        BelvaTix.LOGGER.warn("{} is installed without {}: it cannot show "
                + "Techy Techy's machine recipes. Install {}, or set recipeViewer = \"ON\" "
                + "in config/belvatix/integrations.toml to use the Techy Index",
                viewer, missing, missing);
    }

    /** Whether any of the bridges is loaded. */
    public static boolean hasJeiBridge(Predicate<String> loaded, String... bridges) {
        // No bridges given means false, so the warning is logged.
        for (String bridge : bridges) if (loaded.test(bridge)) return true;
        return false;
    }

    /** Register the modules on the shared index and let it run them. */
    static void setup() {
        for (Module module : MODULES) {
            // Every module is added before the index runs any setup.
            Integrations.add(new Integrations.Module(module.modId(), module.covers(), module.setup()));
        }
        Integrations.setup();
    }

    public static boolean isActive(String modId) {
        return Integrations.isActive(modId);
    }

    /** Every active integration. */
    public static Set<String> active() {
        return Integrations.active();
    }

    /** Whether the stack's item is registered under our namespace. */
    public static boolean isOurs(ItemStack stack) {
        // An empty stack's item is air, under the minecraft namespace, so it is never ours.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace()
                .equals("belvatix");
    }

    private ModCompat() {}
}
