/*
 * Builds the recipe viewer's info boxes from a list of sources, each of which turns a recipe
 * lookup into entries. The class registers its own source when it loads, and others may add more
 * through register. The all method runs every registered source, in registration order, with the
 * same lookup and joins their entries. The built-in source makes four boxes: the crucible with its
 * molds, the forging anvil, oil, and pollution. The crucible text is computed from the live
 * melting-point table and the alloy smelting recipes.
 */
package com.belvatix.index;

import com.belvatix.blockentity.CrucibleBlockEntity;
import com.belvatix.item.CeramicMoldItem;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.AnvilWork;
import com.belvatix.machine.CrucibleMetals;
import com.belvatix.material.Materials;
import com.belvatix.material.TechMaterial;
import com.belvatix.recipe.ProcessingRecipe;
import com.belvatix.registry.MachineMultiblocks;
import com.belvatix.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

/**
 * What the recipe viewer's info boxes say: real items, and lines of text under them.
 *
 * <p>Crucible alloys are taken from the alloy smelting recipes and melting points from
 * the crucible's metal table, so those lines follow the running game.
 */
public final class IndexInfo {

    /** One box: the real items it shows, and the lines under their names. */
    public record Entry(List<Item> items, List<Component> lines) {}

    /** Looks up the recipes of one process. */
    public interface Recipes extends Function<AdvancedProcess, List<ProcessingRecipe>> {}

    /**
     * Copy-on-write, so a register call made while all is iterating does not throw; that loop
     * walks a snapshot taken when it began.
     */
    private static final List<Function<Recipes, List<Entry>>> SOURCES = new CopyOnWriteArrayList<>();

    static {
        // Registering here, in the static initializer, puts the built-in entries ahead of any
        // addon's, since an addon's register call loads this class first.
        register(IndexInfo::ours);
    }

    /** An index addon can answer for machines of its own. */
    public static void register(Function<Recipes, List<Entry>> source) {
        SOURCES.add(source);
    }

    /**
     * Entries from different sources are not merged or deduplicated; two sources naming the same
     * item give two boxes.
     */
    public static List<Entry> all(Recipes recipes) {
        List<Entry> all = new ArrayList<>();
        for (Function<Recipes, List<Entry>> source : SOURCES) {
            all.addAll(source.apply(recipes));
        }
        return all;
    }

    private static List<Entry> ours(Recipes recipes) {
        List<Entry> entries = new ArrayList<>();
        // Lists the crucible first, then for each mold shape, in enum order, the unfired mold
        // followed by its fired ceramic one.
        List<Item> crucible = new ArrayList<>(List.of(
                MachineMultiblocks.CRUCIBLE_ITEM.get()));
        for (CeramicMoldItem.Shape shape : CeramicMoldItem.Shape.values()) {
            crucible.add(MachineMultiblocks.UNFIRED_MOLDS.get(shape).get());
            crucible.add(MachineMultiblocks.CERAMIC_MOLDS.get(shape).get());
        }
        entries.add(new Entry(crucible, crucible(recipes)));

        entries.add(new Entry(
                List.of(MachineMultiblocks.FORGING_ANVIL_ITEM.get()), anvil()));

        entries.add(new Entry(
                List.of(ModItems.OIL_BUCKET.get(), ModItems.OIL_SCANNER.get(),
                        ModItems.OIL_DRILLING_RIG.get()),
                List.of(
                        Component.translatable("jei.belvatix.fluid_deposits"),
                        Component.translatable("jei.belvatix.oil_how"))));

        entries.add(new Entry(
                List.of(ModItems.POLLUTION_SCANNER.get(), ModItems.AIR_SCRUBBER.get()),
                List.of(Component.translatable("jei.belvatix.pollution"))));
        return entries;
    }

    private static List<Component> crucible(Recipes recipes) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("jei.belvatix.crucible_heat",
                4,
                1600,
                1,
                2304));

        // Sorted by melting point, then by id, so metals with equal points appear in id order, not
        // display-name order.
        List<Map.Entry<String, Integer>> metals =
                CrucibleMetals.meltingPoints().entrySet().stream()
                        .sorted(Map.Entry.<String, Integer>comparingByValue()
                                .thenComparing(Map.Entry.comparingByKey()))
                        .toList();
        List<String> melts = new ArrayList<>();
        List<String> tooHot = new ArrayList<>();
        for (Map.Entry<String, Integer> metal : metals) {
            // Inclusive threshold: a metal at exactly 1600 K is listed as meltable, one at 1601 K
            // as too hot.
            if (metal.getValue() <= 1600) {
                melts.add(name(metal.getKey()) + " " + metal.getValue() + " K");
            } else {
                tooHot.add(name(metal.getKey()));
            }
        }
        // Always added, even when no metal qualifies; the list then joins to an empty string.
        lines.add(Component.translatable("jei.belvatix.crucible_melts",
                String.join(", ", melts)));
        if (!tooHot.isEmpty()) {
            lines.add(Component.translatable("jei.belvatix.crucible_too_hot",
                    String.join(", ", tooHot)));
        }

        List<CrucibleBlockEntity.Alloy> alloys = new ArrayList<>(
                CrucibleBlockEntity.alloysOf(recipes.apply(AdvancedProcess.ALLOY_SMELTING)));
        // Keeps only alloys whose two inputs both pass melts, so an alloy is never shown for a
        // metal the crucible cannot liquefy.
        alloys.removeIf(alloy -> !(melts(alloy.a()) && melts(alloy.b())));
        alloys.sort(Comparator.comparing(alloy -> alloy.result().displayName()));
        if (!alloys.isEmpty()) {
            // Math.round(10.0) yields 10, so the text receives "10%".
            lines.add(Component.translatable("jei.belvatix.crucible_alloys",
                    Math.round(10.0) + "%"));
            List<String> seen = new ArrayList<>();
            for (CrucibleBlockEntity.Alloy alloy : alloys) {
                // Reduces the ratio for display: parts 6 and 2 give d 2 and show 3 : 1.
                int d = gcd(alloy.partsA(), alloy.partsB());
                String line = alloy.result().displayName() + ": "
                        + name(alloy.a()) + " " + (alloy.partsA() / d)
                        + " : " + name(alloy.b()) + " " + (alloy.partsB() / d);
                if (seen.contains(line)) continue;   // same pair, two recipes in the book
                seen.add(line);
                lines.add(Component.literal("  " + line));
            }
        }
        lines.add(Component.translatable("jei.belvatix.crucible_molds",
                CeramicMoldItem.Shape.INGOT.mb,
                CeramicMoldItem.Shape.PLATE.mb,
                CeramicMoldItem.Shape.ROD.mb,
                32));
        return lines;
    }

    /**
     * Adds one line per AnvilWork constant in enum order, with a key built from the lower-cased
     * constant name. Locale.ROOT keeps that key independent of the player's locale.
     */
    private static List<Component> anvil() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("jei.belvatix.anvil_how"));
        for (AnvilWork work : AnvilWork.values()) {
            lines.add(Component.translatable(
                    "jei.belvatix.anvil_" + work.name().toLowerCase(Locale.ROOT),
                    work.takes, work.count, work.strikes));
        }
        lines.add(Component.translatable("jei.belvatix.anvil_wear",
                512));
        return lines;
    }

    /**
     * Rejects negative points as well as those above 1600, matching the crucible_melts threshold.
     */
    private static boolean melts(String metal) {
        int point = CrucibleMetals.meltingPoint(metal);
        return point >= 0 && point <= 1600;
    }

    /**
     * Linear scan of Materials.ALL that takes the first id match and falls back to the raw id when
     * none matches.
     */
    private static String name(String id) {
        for (TechMaterial material : Materials.ALL) {
            if (material.id().equals(id)) return material.displayName();
        }
        return id;
    }

    /**
     * Euclid's algorithm: gcd(6, 4) calls gcd(4, 2), then gcd(2, 0), which returns 2.
     */
    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    private IndexInfo() {}
}
