package com.belvatix.compat.jei;

import com.belvatix.machine.ProcessKind;
import com.belvatix.registry.PowerRegistry;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;

import net.minecraft.resources.Identifier;

/**
 * Catalysts for the power branch's processes: the millstone is shown as a station for
 * macerating recipes.
 */
@JeiPlugin
public class PowerJeiPlugin implements IModPlugin {

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("belvatix", "power");
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addCraftingStation(MachineRecipeCategory.type(ProcessKind.MACERATING), PowerRegistry.MILLSTONE.get());
    }
}
