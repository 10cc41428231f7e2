package com.belvatix.cover;

import com.belvatix.blockentity.MachineBlockEntity;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

/** The storage cover's nine slots, and what the steam valve cover counts as steam. */
public final class CoverStorage {
    private CoverStorage() {}

    /** A 3×3 menu over the storage cover on {@code face}; what is moved is written back to the cover. */
    public static MenuProvider provider(MachineBlockEntity machine, Direction face) {
        return new SimpleMenuProvider((id, inventory, player) -> {
            Cover cover = machine.cover(face);
            SimpleContainer slots = new SimpleContainer(cover.storage.toArray(new ItemStack[0]));
            slots.addListener(changed -> {
                for (int i = 0; i < cover.storage.size(); i++) cover.storage.set(i, changed.getItem(i));
                machine.setChanged();
            });
            return new DispenserMenu(id, inventory, slots);
        }, Component.translatable("item.belvatix." + CoverType.STORAGE.id));
    }

    /** Steam and superheated steam. */
    public static boolean isSteam(FluidResource resource) {
        Fluid fluid = resource.getFluid();
        return fluid == ModFluids.ALL.get(FluidKind.STEAM).get()
                || fluid == ModFluids.ALL.get(FluidKind.SUPERHEATED_STEAM).get();
    }
}
