/*
 * Walks the mod's recipe folder on the classpath and fails on any JSON file whose id is not in the
 * level's recipe manager. Two further tests look up single recipes by id with the recipe helper
 * and build test items with the stack helper. They then check the decoded class, type,
 * ingredients, results, duration and energy against the values the files should hold.
 */
package com.belvatix.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.ProcessKind;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import org.junit.jupiter.api.Test;

/** Recipe JSONs of the mod, loaded by the start, decode into their recipe classes with the file's fields. */
class RecipeDataTest {
    @Test
    void everyRecipeFileLoads() throws Exception {
        // This resolves the folder through a URI into a Path, which needs the resources to sit as
        // plain directories on disk.
        Path data = Path.of(RecipeDataTest.class.getClassLoader().getResource("data/belvatix/recipe").toURI());
        List<String> missing;
        try (Stream<Path> files = Files.walk(data)) {
            // Each file's path relative to the folder, with backslashes turned to slashes and
            // .json removed, becomes the id; for example macerating/tin_dust_from_ingot.json
            // becomes belvatix:macerating/tin_dust_from_ingot. Only ids the recipe manager lacks
            // are kept.
            missing = files.filter(f -> f.toString().endsWith(".json"))
                    .map(f -> data.relativize(f).toString().replace('\\', '/').replaceAll("\\.json$", ""))
                    .filter(path -> TestHost.level().recipeAccess()
                            .byKey(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("belvatix", path))).isEmpty())
                    .toList();
        }
        // The message lists every id that failed, not just the first one.
        assertTrue(missing.isEmpty(), "recipe files that did not load: " + missing);
    }

    /**
     * A missing recipe fails the test with an AssertionError naming the id, rather than an empty
     * Optional.
     */
    private static Recipe<?> recipe(String id) {
        return TestHost.level().recipeAccess().byKey(ResourceKey.create(Registries.RECIPE, Identifier.parse(id)))
                .orElseThrow(() -> new AssertionError("no recipe " + id)).value();
    }

    private static ItemStack stack(String id) {
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(id)));
    }

    @Test
    void maceratingJsonDecodesIntoAMachineRecipe() {
        // assertInstanceOf both checks the class and returns the recipe cast to it.
        MachineRecipe r = assertInstanceOf(MachineRecipe.class, recipe("belvatix:macerating/tin_dust_from_ingot"));
        assertEquals(ModRecipes.type(ProcessKind.MACERATING), r.getType());
        assertTrue(r.input().test(stack("belvatix:tin_ingot")));
        // The lead ingot check shows the ingredient rejects other ingots instead of matching
        // anything.
        assertFalse(r.input().test(stack("belvatix:lead_ingot")));
        assertEquals("belvatix:tin_dust", BuiltInRegistries.ITEM.getKey(r.result().item()).toString());
        assertEquals(100, r.duration());
    }

    @Test
    void alloySmeltingJsonDecodesIntoAProcessingRecipe() {
        ProcessingRecipe r = assertInstanceOf(ProcessingRecipe.class, recipe("belvatix:alloy_smelting/bronze_ingot"));
        assertEquals(AdvancedProcess.ALLOY_SMELTING, r.kind());
        // The first of the two inputs needs three copper dust per craft, and the first output
        // gives four bronze ingots.
        assertEquals(2, r.inputs().size());
        assertEquals(3, r.inputs().get(0).count());
        assertTrue(r.inputs().get(0).ingredient().test(stack("belvatix:copper_dust")));
        assertEquals("belvatix:bronze_ingot", BuiltInRegistries.ITEM.getKey(r.outputs().get(0).result().item()).toString());
        assertEquals(4, r.outputs().get(0).result().count());
        assertEquals(400, r.duration());
        assertEquals(8, r.euPerTick());
    }
}
