/*
 * Connects the mod's machines to JEI's recipe viewer. JEI calls each overridden method to register
 * screen areas and ghost-drop targets, one category per ProcessKind and per AdvancedProcess, the
 * recipe lists for those categories, the blocks shown as crafting stations, and the handlers
 * behind the recipe "+" button. The category type keys from MachineRecipeCategory.type and
 * ProcessingRecipeCategory.type link these steps, so a category, its recipes, its stations and its
 * transfer handlers all meet under the same key. The private lookups steamMachine and
 * electricMachine pick the machine kinds used for category icons, availability flags and steam
 * stations.
 */
package com.belvatix.compat.jei;

import com.belvatix.client.AutoCraftingScreen;
import com.belvatix.client.ClientMachineRecipes;
import com.belvatix.client.LogisticsScreen;
import com.belvatix.client.MachineScreen;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.ElectricKind;
import com.belvatix.machine.MachineKind;
import com.belvatix.machine.ProcessKind;
import com.belvatix.machine.ProcessingMachineKind;
import com.belvatix.registry.ModBlocks;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * BelvaTix's JEI integration: one category per {@link ProcessKind} and per {@link AdvancedProcess}
 * (built from the same {@link ClientMachineRecipes} list the machine GUIs use), the machines as
 * crafting stations, and recipe transfer that drops the ingredients of the clicked recipe into an
 * open machine's input slots via {@link KindTransferHandler} and {@link CircuitTransferHandler}.
 */
@JeiPlugin
public class TechyJeiPlugin implements IModPlugin {

    /** Generic GUI hook: the machine screens keep their logic, JEI just reads their reported areas. */
    @Override public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // The generic handler covers MachineScreen and its subclasses; JEI keeps its overlay out
        // of the rectangles that outsideAreas() reports for the open screen.
        registration.addGenericGuiContainerHandler(MachineScreen.class, new IGuiContainerHandler<MachineScreen<?>>() {
            @Override public List<Rect2i> getGuiExtraAreas(MachineScreen<?> screen) {
                return screen.outsideAreas();
            }
        });
        // A separate GhostFilters instance for each screen class lets ingredients be dragged from
        // JEI onto these two screens.
        registration.addGhostIngredientHandler(LogisticsScreen.class, new GhostFilters<>());
        registration.addGhostIngredientHandler(AutoCraftingScreen.class, new GhostFilters<>());
    }

    /**
     * JEI tells plugins apart by this id, so it has to stay fixed and unique.
     */
    @Override public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("belvatix", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One GUI helper is fetched once and shared by every category built below.
        var guiHelper = registration.getJeiHelpers().getGuiHelper();
        for (ProcessKind process : ProcessKind.values()) {
            // Either lookup can come back null when no machine of that family runs the process.
            MachineKind steam = steamMachine(process);
            ElectricKind electric = electricMachine(process);
            // Icon = the machine people actually use (steam where one exists).
            net.minecraft.world.level.ItemLike icon = steam != null ? ModBlocks.STEAM_MACHINES.get(steam).get()
                    : ModBlocks.ELECTRIC_MACHINES.get(com.belvatix.energy.VoltageTier.LV).get(electric).get();
            // The two flags pass on whether a steam machine and an electric machine exist for the
            // process; for example, a process with only an electric machine gives false, true.
            registration.addRecipeCategories(new MachineRecipeCategory(guiHelper, process, icon,
                    steam != null, electric != null));
        }
        // Processing categories take their icon from processingIcon rather than from the lookups
        // above.
        for (AdvancedProcess process : AdvancedProcess.values()) {
            registration.addRecipeCategories(new ProcessingRecipeCategory(guiHelper, process, processingIcon(process)));
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        for (ProcessKind process : ProcessKind.values()) {
            // The recipe list is keyed by the same type the category registered, so its recipes
            // show up on that category's page.
            registration.addRecipes(MachineRecipeCategory.type(process), ClientMachineRecipes.get(process));
        }
        for (AdvancedProcess process : AdvancedProcess.values()) {
            // ClientMachineRecipes.get is called with an AdvancedProcess here, so it supplies the
            // same list the processing GUIs use.
            registration.addRecipes(ProcessingRecipeCategory.type(process), ClientMachineRecipes.get(process));
        }
        // InfoPages adds its own entries once every recipe list has been registered.
        InfoPages.register(registration);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Only processes that have a steam machine get one here; processes without one get their
        // stations from the high-pressure and electric loops further down.
        for (ProcessKind process : ProcessKind.values()) {
            MachineKind steam = steamMachine(process);
            if (steam != null) {
                registration.addCraftingStation(MachineRecipeCategory.type(process),
                        ModBlocks.STEAM_MACHINES.get(steam).get());
            }
        }
        // Each multiblock below is paired by hand with the single process it runs.
        registration.addCraftingStation(ProcessingRecipeCategory.type(AdvancedProcess.BLAST_FURNACE),
                ModBlocks.BLAST_FURNACE.get());
        registration.addCraftingStation(ProcessingRecipeCategory.type(AdvancedProcess.IMPLOSION_COMPRESSING),
                ModBlocks.IMPLOSION_COMPRESSOR.get());
        registration.addCraftingStation(ProcessingRecipeCategory.type(AdvancedProcess.VACUUM_FREEZING),
                ModBlocks.VACUUM_FREEZER.get());
        registration.addCraftingStation(ProcessingRecipeCategory.type(AdvancedProcess.DISTILLATION),
                ModBlocks.DISTILLATION_TOWER.get());
        registration.addCraftingStation(ProcessingRecipeCategory.type(AdvancedProcess.ASSEMBLY_LINE),
                ModBlocks.ASSEMBLY_LINE.get());
        registration.addCraftingStation(ProcessingRecipeCategory.type(AdvancedProcess.PYROLYSIS),
                ModBlocks.PYROLYSE_OVEN.get());
        registration.addCraftingStation(ProcessingRecipeCategory.type(AdvancedProcess.CHEMICAL_REACTION),
                ModBlocks.LARGE_CHEMICAL_REACTOR.get());
        // The multi smelter is a station on JEI's built-in Smelting page, not on one of the mod's
        // categories.
        registration.addCraftingStation(mezz.jei.api.constants.RecipeTypes.SMELTING,
                ModBlocks.MULTI_SMELTER.get());
        registration.addCraftingStation(ProcessingRecipeCategory.type(AdvancedProcess.COKING),
                ModBlocks.COKE_OVEN.get());
        registration.addCraftingStation(ProcessingRecipeCategory.type(AdvancedProcess.PRIMITIVE_BLASTING),
                ModBlocks.PRIMITIVE_BLAST_FURNACE.get());
        registration.addCraftingStation(ProcessingRecipeCategory.type(AdvancedProcess.KILN_FIRING),
                com.belvatix.registry.MachineMultiblocks.BRICK_KILN.get());
        // Alloy smelting lists both the steam and the high-pressure steam alloy smelter as
        // stations.
        registration.addCraftingStation(ProcessingRecipeCategory.type(AdvancedProcess.ALLOY_SMELTING),
                ModBlocks.STEAM_ALLOY_SMELTER.get(), ModBlocks.HIGH_PRESSURE_STEAM_ALLOY_SMELTER.get());
        // The steam oven (and steam furnace) smelt through the vanilla smelting catalogue, so they are
        // the stations for JEI's own Smelting page.
        registration.addCraftingStation(mezz.jei.api.constants.RecipeTypes.SMELTING,
                ModBlocks.STEAM_OVEN.get(), ModBlocks.STEAM_MACHINES.get(MachineKind.FURNACE).get(),
                ModBlocks.HIGH_PRESSURE_STEAM_MACHINES.get(MachineKind.FURNACE).get());
        // The steam grinder is a station for macerating too.
        registration.addCraftingStation(MachineRecipeCategory.type(ProcessKind.MACERATING),
                ModBlocks.STEAM_GRINDER.get());
        // Every MachineKind that has a process also gets its high-pressure steam variant as a
        // station; kinds with a null process are skipped in this loop.
        for (MachineKind kind : MachineKind.values()) {
            if (kind.process != null) {
                registration.addCraftingStation(MachineRecipeCategory.type(kind.process),
                        ModBlocks.HIGH_PRESSURE_STEAM_MACHINES.get(kind).get());
            }
        }
        // The loop runs over each tier in MACHINE_TIERS and adds that tier's processing and
        // electric machines as stations, so one category can list several tiers of the same
        // machine.
        for (com.belvatix.machine.ElectricBalance.TierStats tier : com.belvatix.machine.ElectricBalance.MACHINE_TIERS) {
            ModBlocks.PROCESSING_MACHINES.get(tier.tier()).forEach((kind, block) -> {
                // Only the tiers this machine is actually offered at.
                if (kind.offered(tier.tier())) {
                    registration.addCraftingStation(ProcessingRecipeCategory.type(kind.process),
                            block.get());
                }
            });
            // Unlike the processing machines above, electric machines are added at every tier in
            // the map without an offered() check.
            ModBlocks.ELECTRIC_MACHINES.get(tier.tier()).forEach((kind, block) -> {
                if (kind.process != null) {
                    registration.addCraftingStation(MachineRecipeCategory.type(kind.process), block.get());
                } else {
                    // A plain furnace smelts no matter what powers it.
                    registration.addCraftingStation(mezz.jei.api.constants.RecipeTypes.SMELTING,
                            block.get());
                }
            });
        }
    }

    /** A representative block for a processing category: the simplest machine that runs it. */
    @SuppressWarnings({"deprecation", "null"})
    private static net.minecraft.world.level.ItemLike processingIcon(AdvancedProcess process) {
        // The first ProcessingMachineKind whose process matches wins, and its block is taken at
        // its lowest tier.
        for (ProcessingMachineKind kind : ProcessingMachineKind.values()) {
            if (kind.process == process) {
                return ModBlocks.PROCESSING_MACHINES.get(kind.lowestTier()).get(kind).get();
            }
        }
        // Otherwise the first refining, megastructure or rare-earth station that runs the process.
        var refining = com.belvatix.refining.RefiningBlocks.stations().get(process);
        // A station list that exists is used through its first entry; a missing list falls through
        // to the next family.
        if (refining != null) {
            return refining.getFirst();
        }
        var mega = com.belvatix.megastructure.MegaBlocks.stations().get(process);
        if (mega != null) {
            return mega.getFirst();
        }
        var lanthanide = com.belvatix.rareearth.RareEarthBlocks.stations().get(process);
        if (lanthanide != null) {
            return lanthanide.getFirst();
        }
        AdvancedProcess p = process;
        // Processes with no match in the lookups above end up in this switch, and any process not
        // named in it shows the blast furnace.
        return switch (p) {
            case BLAST_FURNACE -> ModBlocks.BLAST_FURNACE.get();
            case IMPLOSION_COMPRESSING -> ModBlocks.IMPLOSION_COMPRESSOR.get();
            case VACUUM_FREEZING -> ModBlocks.VACUUM_FREEZER.get();
            case DISTILLATION -> ModBlocks.DISTILLATION_TOWER.get();
            case ASSEMBLY_LINE -> ModBlocks.ASSEMBLY_LINE.get();
            case PYROLYSIS -> ModBlocks.PYROLYSE_OVEN.get();
            case ALLOY_BLAST_SMELTING -> com.belvatix.registry.MachineMultiblocks.ALLOY_BLAST_SMELTER.get();
            case COKING -> ModBlocks.COKE_OVEN.get();
            case PRIMITIVE_BLASTING -> com.belvatix.registry.ModBlocks.PRIMITIVE_BLAST_FURNACE.get();
            case KILN_FIRING -> com.belvatix.registry.MachineMultiblocks.BRICK_KILN.get();
            default -> ModBlocks.BLAST_FURNACE.get();
        };
    }

    /**
     * Linear scan over MachineKind that returns the first kind bound to the process, or null if
     * none is.
     */
    private static @Nullable MachineKind steamMachine(ProcessKind process) {
        for (MachineKind kind : MachineKind.values()) {
            if (kind.process == process) {
                return kind;
            }
        }
        return null;
    }

    /**
     * Same scan over ElectricKind, with the same first-match and null-if-none behaviour.
     */
    private static @Nullable ElectricKind electricMachine(ProcessKind process) {
        for (ElectricKind kind : ElectricKind.values()) {
            if (kind.process == process) {
                return kind;
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // 36 is the player's 27 main inventory slots plus the 9 hotbar slots, which every handler
        // below is given.
        int playerSlots = 36;
        for (ProcessKind process : ProcessKind.values()) {
            var helper = registration.getTransferHelper();
            // Electric machines, then steam; each handler only accepts a menu running this process.
            registration.addRecipeTransferHandler(new KindTransferHandler(helper,
                            com.belvatix.menu.ElectricMachineMenu.class,
                            (net.minecraft.world.inventory.MenuType) com.belvatix.registry.ModMenus.ELECTRIC_MACHINE.get(),
                            MachineRecipeCategory.type(process),
                            m -> ((com.belvatix.menu.ElectricMachineMenu) m).process() == process, playerSlots),
                    MachineRecipeCategory.type(process));
            // The steam handler is registered for the same category right after the electric one,
            // so a recipe page serves both menu types.
            registration.addRecipeTransferHandler(new KindTransferHandler(helper,
                            com.belvatix.menu.SteamMachineMenu.class,
                            (net.minecraft.world.inventory.MenuType) com.belvatix.registry.ModMenus.STEAM_MACHINE.get(),
                            MachineRecipeCategory.type(process),
                            m -> ((com.belvatix.menu.SteamMachineMenu) m).process() == process, playerSlots),
                    MachineRecipeCategory.type(process));
        }
        // Furnace recipes are item → item, so "+" works into an electric furnace's input
        registration.addRecipeTransferHandler(new KindTransferHandler(registration.getTransferHelper(),
                        com.belvatix.menu.ElectricMachineMenu.class,
                        (net.minecraft.world.inventory.MenuType) com.belvatix.registry.ModMenus.ELECTRIC_MACHINE.get(),
                        mezz.jei.api.constants.RecipeTypes.SMELTING,
                        m -> ((com.belvatix.menu.ElectricMachineMenu) m).process() == null, playerSlots),
                mezz.jei.api.constants.RecipeTypes.SMELTING);
        // Crafting-table recipes go through the drafting handler.
        registration.addRecipeTransferHandler(new DraftingTransferHandler(registration.getTransferHelper()),
                mezz.jei.api.constants.RecipeTypes.CRAFTING);
        // Six-input processes fill the assembler's grid and circuit slot; the rest fill the plain
        // processing machine's inputs and circuit slot.
        var transfer = registration.getTransferHelper();
        for (AdvancedProcess process : AdvancedProcess.values()) {
            // Only processes with exactly six inputs use the assembler menu; for example, a
            // process with three inputs takes the else branch and targets the processing machine
            // menu with the other slot layout.
            if (process.inputs == 6) {
                registration.addRecipeTransferHandler(
                        new CircuitTransferHandler(transfer, com.belvatix.menu.AssemblerMenu.class,
                                (net.minecraft.world.inventory.MenuType) com.belvatix.registry.ModMenus.ASSEMBLER.get(),
                                ProcessingRecipeCategory.type(process), process,
                                0, 6, 7, playerSlots),
                        ProcessingRecipeCategory.type(process));
            } else {
                registration.addRecipeTransferHandler(
                        new CircuitTransferHandler(transfer, com.belvatix.menu.ProcessingMachineMenu.class,
                                (net.minecraft.world.inventory.MenuType) com.belvatix.registry.ModMenus.PROCESSING_MACHINE.get(),
                                ProcessingRecipeCategory.type(process), process,
                                0, 2, 5, playerSlots),
                        ProcessingRecipeCategory.type(process));
            }
        }
    }
}
