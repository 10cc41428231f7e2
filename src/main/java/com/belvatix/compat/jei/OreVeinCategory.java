package com.belvatix.compat.jei;

import com.belvatix.compat.OreCharts;
import com.belvatix.registry.MachineMultiblocks;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;

/**
 * JEI category showing one ore vein page of {@link OreCharts}: its ores, the world and
 * height span it spawns in, and its weight relative to the other veins of that world.
 */
public class OreVeinCategory extends AbstractRecipeCategory<OreCharts.VeinPage> {

    public static final IRecipeType<OreCharts.VeinPage> TYPE =
            IRecipeType.create("belvatix", "ore_vein", OreCharts.VeinPage.class);
    private static final int WIDTH = 176;
    private static final int HEIGHT = 134;
    private static final int TEXT = 0xFF404040;

    public OreVeinCategory(IGuiHelper helper) {
        super(TYPE,
                Component.translatable("jei.belvatix.ore_vein"),
                helper.createDrawableItemLike(MachineMultiblocks.PROSPECTOR.get()),
                WIDTH, HEIGHT);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, OreCharts.VeinPage vein, IFocusGroup focuses) {
        // One slot per ore kind, its role in the vein shown on the tooltip.
        for (int i = 0; i < vein.ores().size(); i++) {
            final int role = i;
            builder.addSlot(RecipeIngredientRole.OUTPUT, 5 + i * 20, 18)
                    .setOutputSlotBackground()
                    .addItemStacks(vein.ores().get(i))
                    .addRichTooltipCallback((slot, tip) ->
                            tip.add(Component.translatable("jei.belvatix.vein_" + OreCharts.ROLES[role])));
        }
        // Up to eight of the vein's rocks, for display only.
        for (int i = 0; i < Math.min(8, vein.rocks().size()); i++) {
            builder.addSlot(RecipeIngredientRole.RENDER_ONLY, 3 + i * 18, 114)
                    .setStandardSlotBackground()
                    .add(vein.rocks().get(i));
        }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, OreCharts.VeinPage vein, IFocusGroup focuses) {
        text(builder, Component.literal(vein.name()), 2, 2, 172, 10, TEXT);

        text(builder, Component.translatable("jei.belvatix.vein_world",
                worldName(vein.world())), 88, 13, 86, 20, TEXT);
        text(builder, Component.translatable("jei.belvatix.vein_heights",
                vein.minY(), vein.maxY()), 88, 33, 86, 10, TEXT);

        int y = 46;
        text(builder, Component.translatable("jei.belvatix.vein_weight",
                vein.weight(), Math.round(100.0 * vein.weight() / Math.max(1, vein.worldWeight()))),
                2, y, 172, 20, TEXT);
        y += 20;
        if (vein.biomes() != null) {
            text(builder, Component.translatable("jei.belvatix.vein_biomes", vein.biomes()),
                    2, y, 172, 20, TEXT);
            y += 20;
        }
        if (vein.datapack()) {
            text(builder, Component.translatable("jei.belvatix.vein_datapack"), 2, y, 172, 10, 0xFF805F40);
        }
        if (!vein.rocks().isEmpty()) {
            text(builder, Component.translatable("jei.belvatix.vein_rocks"), 2, 103, 172, 10, TEXT);
        }
    }

    static void text(IRecipeExtrasBuilder builder, Component text, int x, int y, int w, int h, int color) {
        builder.addText(text, w, h).setPosition(x, y).setColor(color).setTooltip(text);
    }

    /**
     * A dimension as a person would call it — <em>The Nether</em>, not
     * {@code minecraft:the_nether}. A vanilla or own dimension without a lang key of its
     * own degrades to a capitalisation of its path; any other dimension shows its raw id.
     */
    static Component worldName(String id) {
        int colon = id.indexOf(':');
        String path = id.substring(colon + 1).replaceFirst("^the_", "");
        if (id.startsWith("minecraft:") || id.startsWith("belvatix:")) {
            StringBuilder fallback = new StringBuilder();
            for (String word : path.split("_")) {
                if (word.isEmpty()) continue;
                if (!fallback.isEmpty()) fallback.append(' ');
                fallback.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            return Component.translatableWithFallback("jei.belvatix.dimension." + path,
                    fallback.toString());
        }
        return Component.literal(id);
    }
}
