/*
 * Adds a JEI information page to the ore items of each material that has an ore. For each such
 * material it scans every ore vein and adds one line for each vein that names the material as its
 * primary, secondary, between or sporadic member. Each line gives the vein's name, a dimension
 * name, the Y range and the role. A material found in no vein gets no page. Otherwise two fixed
 * lines are appended, and the lines are attached to the item of each of its ore stones.
 */
package com.belvatix.compat.jei;

import com.belvatix.material.Materials;
import com.belvatix.material.OreStone;
import com.belvatix.material.OreVein;
import com.belvatix.material.TechMaterial;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * JEI information pages for ore items: the veins a material appears in, where
 * they generate and the material's role in each.
 */
final class InfoPages {

    private InfoPages() {}

    static void register(IRecipeRegistration registration) {
        for (TechMaterial material : Materials.ALL) {
            if (!material.hasOre()) {
                continue;
            }
            List<Component> lines = new ArrayList<>();
            for (OreVein vein : OreVein.values()) {
                // The checks run in order, so a material listed in several fields of one vein gets
                // only the first role; primary plus sporadic gives "top".
                String role = vein.primary.equals(material.id()) ? "top"
                        : vein.secondary.equals(material.id()) ? "bottom"
                        : vein.between.equals(material.id()) ? "between"
                        : vein.sporadic.equals(material.id()) ? "scattered" : null;
                if (role == null) {
                    continue;
                }
                // The role string is appended to the key prefix to pick its own translation.
                lines.add(Component.translatable("jei.belvatix.vein",
                        vein.displayName,
                        dimension(vein.host().name()), vein.minY, vein.maxY,
                        Component.translatable("jei.belvatix.vein_" + role)));
            }
            if (lines.isEmpty()) {
                continue;
            }
            // Both numeric arguments are fixed at 3 for every material.
            lines.add(Component.translatable("jei.belvatix.vein_rarity", 3, 3));
            lines.add(Component.translatable("jei.belvatix.small_ores"));
            for (OreStone stone : material.oreStones()) {
                // Ore blocks without an item are skipped.
                Item ore = BuiltInRegistries.ITEM.getValue(Identifier.parse(material.oreBlockId(stone)));
                if (ore != Items.AIR) {
                    // The same lines go to each ore stone's item, so every stone variant of a
                    // material shows the same page.
                    registration.addIngredientInfo(ore, lines.toArray(Component[]::new));
                }
            }
        }
    }

    /**
     * A translatable dimension name, falling back to the host name in title case
     * when no translation exists.
     */
    private static Component dimension(String host) {
        // Example: "the_nether" gives the key jei.belvatix.dimension.the_nether and the fallback
        // "The Nether".
        String path = host.toLowerCase(Locale.ROOT);
        StringBuilder name = new StringBuilder();
        // Doubled, leading or trailing underscores give empty words, which are skipped so no extra
        // spaces appear; "_end_" gives "End".
        for (String word : path.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (!name.isEmpty()) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        // The key keeps the lower-cased underscored path; the title-cased fallback shows only when
        // that key has no translation.
        return Component.translatableWithFallback("jei.belvatix.dimension." + path, name.toString());
    }
}
