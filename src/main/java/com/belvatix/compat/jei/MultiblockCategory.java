package com.belvatix.compat.jei;

import com.belvatix.client.guide.MultiblockPreview;
import com.belvatix.compat.JeiLayout;
import com.belvatix.multiblock.MultiblockPattern;
import com.belvatix.multiblock.MultiblockPatterns;
import com.belvatix.multiblock.Multiblocks;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.inputs.IJeiInputHandler;
import mezz.jei.api.gui.inputs.IJeiUserInput;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * JEI page showing a multiblock machine: a 3D preview of the structure on top,
 * the controller in the output slot, and below the preview the parts list.
 * Scrolling walks the layers; clicking rotates or steps a layer.
 */
public class MultiblockCategory extends AbstractRecipeCategory<MultiblockPattern> {
    public static final IRecipeType<MultiblockPattern> TYPE =
            IRecipeType.create("belvatix", "multiblock", MultiblockPattern.class);

    private static final int WIDTH = 170;
    private static final int SLOT = 18;
    private static final int PER_ROW = 9;

    /**
     * Preview height in pixels. The parts grid starts one pixel below it.
     */
    private final int view;
    /**
     * Keyed by identity, so each pattern instance keeps its own preview state. Entries are never
     * removed, so one preview stays for every pattern shown.
     */
    private final Map<MultiblockPattern, MultiblockPreview> previews = new IdentityHashMap<>();

    public MultiblockCategory(IGuiHelper guiHelper, List<MultiblockPattern> patterns) {
        super(TYPE, Component.translatable("jei.belvatix.multiblock"),
                guiHelper.createDrawableItemLike(Multiblocks.ELECTRIC_BLAST_FURNACE.controller()),
                WIDTH, 142);
        // the preview height leaves room for as many part rows as the largest pattern needs
        this.view = JeiLayout.multiblockView(rows(patterns));
    }

    private static int rows(List<MultiblockPattern> patterns) {
        int most = patterns.stream().mapToInt(p -> p.blockCounts().size()).max().orElse(1);
        // Rows needed is parts divided by 9, rounded up, then held between 1 and 3. For example,
        // 10 parts give 2 rows and 40 give 3. An empty pattern list counts as one part.
        return Math.max(1, Math.min(3, (most + PER_ROW - 1) / PER_ROW));
    }

    /** Every machine with a pattern. */
    public static List<MultiblockPattern> all() {
        return MultiblockPatterns.everything();
    }

    // previews are stateful (layers, rotation), so each page keeps its own
    private MultiblockPreview preview(MultiblockPattern pattern) {
        return previews.computeIfAbsent(pattern, p -> new MultiblockPreview().withoutParts());
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, MultiblockPattern pattern, IFocusGroup focuses) {
        // the machine produces no item: the controller fills the output slot
        builder.addSlot(RecipeIngredientRole.OUTPUT, 129 + 22, 3)
                .setOutputSlotBackground().add(new ItemStack(pattern.controller()));
        int index = 0;
        for (var entry : pattern.blockCounts().entrySet()) {
            // Stops after 27 parts, matching the three-row limit used to size the preview.
            if (index >= PER_ROW * 3) {
                break; // at most three rows of parts
            }
            // Parts fill rows of nine below the preview. For example, index 10 lands at x 19, y
            // view + 19.
            int x = 1 + (index % PER_ROW) * SLOT;
            int y = view + 1 + (index / PER_ROW) * SLOT;
            builder.addSlot(RecipeIngredientRole.INPUT, x, y)
                    .setStandardSlotBackground().add(new ItemStack(entry.getKey(), Math.max(1, entry.getValue())));
            index++;
        }
    }

    @Override
    public void draw(MultiblockPattern pattern, IRecipeSlotsView slots, GuiGraphicsExtractor graphics,
                     double mouseX, double mouseY) {
        // Drawn one pixel inside the card, above the parts grid.
        preview(pattern).draw(graphics, Minecraft.getInstance().font, pattern,
                1, 1, WIDTH - 2, view - 3, (int) mouseX, (int) mouseY);
    }

    @Override
    public void getTooltip(ITooltipBuilder tooltip, MultiblockPattern pattern, IRecipeSlotsView slots,
                           double mouseX, double mouseY) {
        // over the preview: the machine's name, description and the controls
        if (mouseY < view - 2 && mouseX < 150) {
            tooltip.add(new ItemStack(pattern.controller()).getHoverName());
            tooltip.add(Component.literal(pattern.description()));
            tooltip.add(Component.translatable("jei.belvatix.multiblock_controls"));
        }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, MultiblockPattern pattern, IFocusGroup focuses) {
        MultiblockPreview preview = preview(pattern);
        // input over the preview area only, so the rest of the card stays clickable
        builder.addInputHandler(new IJeiInputHandler() {
            @Override
            public ScreenRectangle getArea() {
                return new ScreenRectangle(1, 1, 148, view - 3);
            }

            @Override
            public boolean handleInput(double mouseX, double mouseY, IJeiUserInput input) {
                // A simulated input only reports that the area would take it, and leaves the
                // preview unchanged.
                if (input.isSimulate()) {
                    return true;
                }
                // key 3 turns the structure; any other click steps a layer up
                if (input.getKey().getValue() == 3) {
                    preview.rotate();
                } else {
                    preview.layerUp(pattern);
                }
                return true;
            }

            @Override
            public boolean handleMouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
                // Scrolling up raises a layer. Scrolling down, or a zero vertical scroll, lowers
                // one.
                if (scrollY > 0) {
                    preview.layerUp(pattern);
                } else {
                    preview.layerDown();
                }
                return true;
            }
        });
    }
}
