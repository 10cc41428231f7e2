/*
 * Gives the player a fluid cell and fills it with 1000 mB of hydrofluoric acid through its
 * fluid-content data component. It then runs 40 ticks and checks that the player both lost health
 * and is poisoned. The after-each hook empties the inventory and heals the player, so the next
 * test starts unharmed.
 */
package com.belvatix.hazard;

import static com.belvatix.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.fluid.FluidKind;
import com.belvatix.fluid.ModFluids;
import com.belvatix.registry.ModDataComponents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.SimpleFluidContent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A carried fluid cell of hydrofluoric acid burns (corrosive) and poisons (toxic) the player carrying it. */
class ChemicalHazardsTest {
    @AfterEach
    void cleanPlayer() {
        ServerPlayer player = TestHost.player();
        player.getInventory().clearContent();
        player.setHealth(player.getMaxHealth());
    }

    @Test
    void carriedAcidBurnsAndPoisons() {
        ServerPlayer player = TestHost.player();
        run("give belvatix:fluid_cell");
        // The cell is read back from the main hand, which relies on give placing it there while
        // the inventory is empty.
        ItemStack cell = player.getMainHandItem();
        // The component is set on the stack that sits in the inventory, so the carried cell itself
        // holds the acid.
        cell.set(ModDataComponents.FLUID_CONTENT.get(),
                SimpleFluidContent.copyOf(new FluidStack(ModFluids.get(FluidKind.HYDROFLUORIC_ACID), 1000)));
        run("tick step 40");
        // The health is put in the message so a failure shows how much damage, if any, was dealt.
        assertTrue(player.getHealth() < player.getMaxHealth(), "health " + player.getHealth());
        assertTrue(player.hasEffect(MobEffects.POISON));
    }
}
