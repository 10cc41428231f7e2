/*
 * Registers one menu type per machine screen in a single deferred register under the "belvatix"
 * namespace, with a holder for each. Each entry is a supplier that builds a MenuType from the menu
 * class's constructor reference, enabled under the vanilla feature set. The types exist only once
 * MENUS has been attached to the mod event bus and registration has run, so code reads them
 * through each holder's get() afterwards, not while the class is loading.
 */
package com.belvatix.registry;

import com.belvatix.menu.AssemblerMenu;
import com.belvatix.menu.BatteryBufferMenu;
import com.belvatix.menu.BoilerMenu;
import com.belvatix.menu.CombustionGeneratorMenu;
import com.belvatix.menu.ElectricMachineMenu;
import com.belvatix.menu.ItemBusMenu;
import com.belvatix.menu.PrimitiveFurnaceMenu;
import com.belvatix.menu.ProcessingMachineMenu;
import com.belvatix.menu.SteamMachineMenu;
import com.belvatix.menu.SteamTurbineMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Menu types. */
public final class ModMenus {
    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModMenus() {}

    /**
     * Each name passed to register below becomes an id in this namespace, for example
     * belvatix:assembler.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "belvatix");

    /**
     * The registry id here is "small_coal_boiler", not "boiler", so anything that looks this menu
     * up by id must use that string.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<BoilerMenu>> BOILER =
            MENUS.register("small_coal_boiler",
                    () -> new MenuType<>(BoilerMenu::new, FeatureFlags.VANILLA_SET));

    public static final DeferredHolder<MenuType<?>, MenuType<PrimitiveFurnaceMenu>> PRIMITIVE_FURNACE =
            MENUS.register("primitive_furnace",
                    () -> new MenuType<>(PrimitiveFurnaceMenu::new, FeatureFlags.VANILLA_SET));

    public static final DeferredHolder<MenuType<?>, MenuType<SteamMachineMenu>> STEAM_MACHINE =
            MENUS.register("steam_machine",
                    () -> new MenuType<>(SteamMachineMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * Each supplier runs once, at registration time, and the holder then returns that same
     * MenuType instance on every later get().
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ElectricMachineMenu>> ELECTRIC_MACHINE =
            MENUS.register("electric_machine",
                    () -> new MenuType<>(ElectricMachineMenu::new, FeatureFlags.VANILLA_SET));

    public static final DeferredHolder<MenuType<?>, MenuType<BatteryBufferMenu>> BATTERY_BUFFER =
            MENUS.register("battery_buffer",
                    () -> new MenuType<>(BatteryBufferMenu::new, FeatureFlags.VANILLA_SET));

    public static final DeferredHolder<MenuType<?>, MenuType<ProcessingMachineMenu>> PROCESSING_MACHINE =
            MENUS.register("processing_machine",
                    () -> new MenuType<>(ProcessingMachineMenu::new, FeatureFlags.VANILLA_SET));

    public static final DeferredHolder<MenuType<?>, MenuType<CombustionGeneratorMenu>> COMBUSTION_GENERATOR =
            MENUS.register("combustion_generator",
                    () -> new MenuType<>(CombustionGeneratorMenu::new, FeatureFlags.VANILLA_SET));

    public static final DeferredHolder<MenuType<?>, MenuType<AssemblerMenu>> ASSEMBLER =
            MENUS.register("assembler",
                    () -> new MenuType<>(AssemblerMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * The fully qualified name refers to the same ItemBusMenu class that is imported above.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<com.belvatix.menu.ItemBusMenu>> ITEM_BUS =
            MENUS.register("item_bus",
                    () -> new MenuType<>(com.belvatix.menu.ItemBusMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * Adding a screen means adding a holder like this one, with a registry name that no other
     * entry in MENUS uses.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SteamTurbineMenu>> STEAM_TURBINE =
            MENUS.register("steam_turbine",
                    () -> new MenuType<>(SteamTurbineMenu::new, FeatureFlags.VANILLA_SET));
}
