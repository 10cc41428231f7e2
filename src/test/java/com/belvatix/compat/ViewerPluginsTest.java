package com.belvatix.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.client.ClientMachineRecipes;
import com.belvatix.compat.jei.MachineRecipeCategory;
import com.belvatix.machine.ProcessKind;
import com.belvatix.recipe.MachineRecipe;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ViewerPlugins;
import org.junit.jupiter.api.Test;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.ITooltip;

/** The client start finds the mod's JEI and Jade plugins and calls them; the macerating page lists a recipe from the data. */
class ViewerPluginsTest {
    @Test
    void pluginsAreCalledAndMachinePagesListTheData() {
        TestHost.console();
        if (ViewerPlugins.jeiPlugins().isEmpty()) {
            // The host started without the client: the recipes reach the client's copy and the viewers start as at login.
            ClientMachineRecipes.set(TestHost.level().getServer().getRecipeManager().recipeMap());
            ViewerPlugins.start();
        }
        List<String> jei = ViewerPlugins.jeiPlugins().stream().map(p -> p.getClass().getSimpleName()).sorted().toList();
        assertEquals(List.of("JeiRecipeViewer", "KnappingJeiPlugin", "MachinesJeiPlugin", "PowerJeiPlugin", "TechyJeiPlugin"), jei);
        assertEquals(1, ViewerPlugins.jadePlugins().size());

        var macerating = MachineRecipeCategory.type(ProcessKind.MACERATING);
        assertTrue(ViewerPlugins.categories().stream().anyMatch(c -> c.getRecipeType().equals(macerating)));
        List<Object> listed = ViewerPlugins.recipes().getOrDefault(macerating, List.of());
        assertTrue(listed.stream().anyMatch(r -> ((MachineRecipe) r).result().create().getItem()
                == BuiltInRegistries.ITEM.getValue(net.minecraft.resources.Identifier.parse("belvatix:crushed_tin_ore"))), listed.toString());
        // The millstone (power plugin) and the steam macerator (main plugin) are its stations.
        assertTrue(ViewerPlugins.catalysts().getCraftingStations().get(macerating).size() >= 2);

        // Jade: the server data of a placed boiler becomes lines of the look-at tooltip.
        TestHost.run("setblock 800 64 0 belvatix:small_coal_boiler");
        BlockPos pos = new BlockPos(800, 64, 0);
        CompoundTag data = new CompoundTag();
        var provider = ViewerPlugins.jadeCommon().getBlockDataProviders().getFirst();
        assertTrue(provider.getKey().isInstance(TestHost.level().getBlockEntity(pos)));
        provider.getValue().appendServerData(data, new BlockAccessor(TestHost.level(), pos, TestHost.player(), new CompoundTag()));
        ITooltip tooltip = new ITooltip();
        ViewerPlugins.jadeClient().getBlockComponents().getFirst().getValue()
                .appendTooltip(tooltip, new BlockAccessor(TestHost.level(), pos, TestHost.player(), data), null);
        assertFalse(tooltip.getLines().isEmpty(), data.toString());
    }
}
