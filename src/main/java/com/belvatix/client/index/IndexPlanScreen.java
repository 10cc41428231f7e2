/*
 * Shows a crafting plan for one recipe and lets the player change it. replan asks CraftPlan.of for
 * the plan, passing the run count, the index's recipe lookup, preferred as the chooser and the
 * held stock, then builds one location label per step. init then works out how many step rows,
 * missing cells and fluid lines fit the current height, and cuts labels to width.
 * extractRenderState draws the panel from that layout, and mouseClicked repeats its vertical
 * offsets for hit tests. Changing the count or right-clicking a step updates state and the static
 * CHOSEN map, then calls replan and init in that order, because init reads the new plan and
 * labels.
 */
package com.belvatix.client.index;

import com.belvatix.client.FluidColors;
import com.belvatix.energy.VoltageTier;
import com.belvatix.index.CraftPlan;
import com.belvatix.index.IndexRecipe;
import com.belvatix.index.RecipeIndex;
import com.belvatix.index.RecipeInfo;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The full crafting tree for one recipe: each step with its run count and where its recipe lives, what is
 * still missing from the held stock, and the fluids the plan needs. The body scrolls; right-clicking a step
 * picks another way to make it.
 */
public final class IndexPlanScreen extends Screen {
    private static final int WIDTH = 220;
    private static final int ROW = 18;
    private static final int PAD = 8;
    private static final int TEXT = 0xFFD8DEE4;
    private static final int DIM = 0xFFA8B0B8;
    private static final int ACCENT = 0xFF62C4E6;
    private static final int SHORT = 0xFFFF6A6A;
    /** Missing items shown per row before a {@code +n} spills into the tooltip. */
    private static final int PER_ROW = 11;
    /**
     * Cap on rows in the missing grid; whatever does not fit goes into the last cell's "+n"
     * tooltip.
     */
    private static final int MISSING_ROWS = 3;

    private final @Nullable Screen parent;
    private final IndexRecipe recipe;
    /**
     * Fetched once from the root screen in the constructor; every later replan reuses this list.
     */
    private final List<ItemStack> held;
    private CraftPlan.Plan plan;
    /** How many times the recipe is planned. */
    private int sets = 1;
    /**
     * Rebuilt by replan; its drawn width decides where the minus button sits.
     */
    private String setsLabel = "x1";
    /**
     * Index of the first step shown, kept between 0 and steps minus rows.
     */
    private int scroll;
    private int x;
    private int y;
    private int panelHeight;
    /**
     * Step rows that fit on screen, set in init; render and click handling both loop over this
     * many.
     */
    private int rows;
    private int missingRows;
    private int fluidLines;
    /** Where each step's recipe lives, built once a plan is made rather than per frame. */
    private String[] where;

    /** Highest run count. */
    public static final int MAX_SETS = 9999;

    /**
     * Must call replan before init runs, since init reads plan and where.
     */
    IndexPlanScreen(@Nullable Screen parent, IndexRecipe recipe) {
        super(Component.translatable("index.belvatix.plan_title", output(recipe).getHoverName()));
        this.parent = parent;
        this.recipe = recipe;
        this.held = IndexExtras.have(IndexRecipeScreen.rootOf(parent));
        replan();
    }

    /** Recipe picked per item by right-clicking a step. */
    static final Map<Item, Identifier> CHOSEN = new IdentityHashMap<>();

    /** Which recipe {@code item} should be planned through: the chosen one, else the last craft used. */
    static @Nullable IndexRecipe preferred(Item item) {
        // A chosen id that no longer resolves falls through to the last craft used.
        Identifier chosen = CHOSEN.get(item);
        if (chosen != null) {
            IndexRecipe found = IndexBookmarks.find(chosen);
            if (found != null) return found;
        }
        Identifier last = IndexActions.lastUsed(new ItemStack(item));
        return last == null ? null : IndexBookmarks.find(last);
    }

    private void replan() {
        // With no index loaded, an empty plan with cut false is shown, giving zero steps and the
        // ready line.
        RecipeIndex index = TechyIndexClient.recipes();
        plan = index == null
                ? new CraftPlan.Plan(List.of(), List.of(), List.of(), false)
                : CraftPlan.of(recipe, sets, index::recipesFor, IndexPlanScreen::preferred, held);
        setsLabel = "×" + sets;
        where = new String[plan.steps().size()];
        // Each label is the category page title, plus a tier label when RecipeInfo.tier finds one
        // for the recipe's EU per tick.
        for (int i = 0; i < where.length; i++) {
            IndexRecipe step = plan.steps().get(i).recipe();
            VoltageTier tier = RecipeInfo.tier(step.euPerTick());
            String page = Component.translatable(step.category().titleKey()).getString();
            where[i] = tier == null ? page : page + " · " + IndexRecipeScreen.tierLabel(step, tier);
        }
    }

    /** The screen this plan opened from. */
    @Nullable Screen parent() { return parent; }

    /**
     * Gives an empty stack when the recipe has no outputs or its first output lists no items.
     */
    private static ItemStack output(IndexRecipe recipe) {
        if (recipe.outputs().isEmpty() || recipe.outputs().getFirst().items().isEmpty()) return ItemStack.EMPTY;
        return recipe.outputs().getFirst().items().getFirst();
    }

    @Override
    protected void init() {
        // Ceiling division, capped at MISSING_ROWS: 12 missing gives (12+10)/11 = 2 rows, and 40
        // missing gives 4, capped to 3.
        missingRows = Math.min(MISSING_ROWS, (plan.missing().size() + PER_ROW - 1) / PER_ROW);
        // Height of everything below the steps: the missing grid or the ready line, plus spacing.
        int fixed = 6 + (plan.missing().isEmpty() ? 12 : 12 + missingRows * ROW) + 12;
        // Fluid lines take 10 px each, at least one when any exist. The height also keeps space
        // for one step row.
        fluidLines = plan.fluids().isEmpty() ? 0 : Math.max(1, Math.min(plan.fluids().size(),
                (height - PAD - 16 - 24 - ROW - fixed) / 10));
        int below = fixed + fluidLines * 10;
        // The steps fill whatever is left, so a big plan scrolls in the body instead of running off the
        // bottom.
        rows = Math.max(1, Math.min(plan.steps().size(), (height - PAD - 16 - 24 - below) / ROW));
        panelHeight = 40 + rows * ROW + below;
        this.x = (this.width - WIDTH) / 2;
        this.y = Math.max(4, (this.height - panelHeight) / 2);
        // Re-clamped because a resize or a new plan can shrink rows or the step count.
        scroll = Math.clamp(scroll, 0, Math.max(0, plan.steps().size() - rows));

        // Labels too wide for the row are cut with an ellipsis.
        int room = WIDTH - PAD - 60 - PAD;
        for (int i = 0; i < where.length; i++) {
            // Cuts in place. A label that was already cut fits, so running init again on resize
            // leaves it unchanged.
            if (this.font.width(where[i]) > room) {
                where[i] = this.font.plainSubstrByWidth(where[i], room - this.font.width("…")) + "…";
            }
        }
    }

    /** Left edge of the {@code -} button; {@code +} sits at {@link #plusX()}. */
    private int minusX() { return x + WIDTH - PAD - 6 - font.width(setsLabel) - 12; }
    private int plusX() { return x + WIDTH - PAD - 6; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        IndexOverlay.panel(graphics, x, y, WIDTH, panelHeight);
        int ty = y + PAD;
        graphics.text(this.font, this.title, x + PAD, ty, ACCENT, false);
        // [-] ×n [+] beside the title sets how many times the recipe is planned.
        boolean overMinus = mouseX >= minusX() - 2 && mouseX < minusX() + 8 && mouseY >= ty - 2 && mouseY < ty + 10;
        boolean overPlus = mouseX >= plusX() - 2 && mouseX < plusX() + 8 && mouseY >= ty - 2 && mouseY < ty + 10;
        graphics.text(this.font, "-", minusX(), ty, overMinus ? TEXT : DIM, false);
        graphics.text(this.font, setsLabel, minusX() + 10, ty, TEXT, false);
        graphics.text(this.font, "+", plusX(), ty, overPlus ? TEXT : DIM, false);
        if (overMinus || overPlus) {
            graphics.setTooltipForNextFrame(
                    Component.translatable("index.belvatix.plan_amount_hint"), mouseX, mouseY);
        }

        // The title and the step-count line take 12 px each; mouseClicked assumes the same 24 px
        // before the first step row.
        ty += ROW - 6;
        graphics.text(this.font,
                Component.translatable(plan.cut() ? "index.belvatix.plan_steps_more"
                        : "index.belvatix.plan_steps", plan.steps().size()), x + PAD, ty, DIM, false);
        ty += ROW - 6;

        // Stops early when scrolling leaves fewer steps than rows.
        for (int r = 0; r < rows && scroll + r < plan.steps().size(); r++) {
            CraftPlan.Step step = plan.steps().get(scroll + r);
            int ry = ty + r * ROW;
            boolean over = mouseX >= x + PAD && mouseX < x + WIDTH - PAD && mouseY >= ry && mouseY < ry + ROW;
            if (over) graphics.fill(x + PAD - 2, ry, x + WIDTH - PAD + 2, ry + ROW, 0x30FFFFFF);
            graphics.item(output(step.recipe()), x + PAD, ry + 1);
            graphics.text(this.font, "×" + step.times(), x + PAD + 20, ry + 5, TEXT, false);
            // Labels are indexed by absolute step, so scroll is added.
            graphics.text(this.font, where[scroll + r], x + PAD + 60, ry + 5, DIM, false);
            if (over) {
                graphics.setComponentTooltipForNextFrame(this.font, List.of(
                        Component.translatable("index.belvatix.plan_step_hint"),
                        Component.translatable("index.belvatix.plan_step_choose").withStyle(ChatFormatting.GRAY)
                ), mouseX, mouseY);
            }
        }
        // The 6 px gap matches the leading 6 in init's fixed height.
        ty += rows * ROW + 6;

        if (!plan.missing().isEmpty()) {
            graphics.text(this.font, Component.translatable("index.belvatix.plan_missing"),
                    x + PAD, ty, IndexColors.bad(SHORT), false);
            ty += 12;
            int room = missingRows * PER_ROW;
            int count = plan.missing().size();
            // Cell i shows a missing item; when not everything fits, the last cell becomes a "+n" tile
            // that lists the rest in its tooltip.
            for (int i = 0, lastAt = room - 1; i < count && i <= lastAt; i++) {
                int ix = x + PAD + (i % PER_ROW) * ROW;
                int iy = ty + (i / PER_ROW) * ROW;
                // When everything fits, the last cell draws a normal item.
                if (i == lastAt && count > room) {
                    String more = "+" + (count - lastAt);
                    graphics.text(this.font, more, ix + 8 - this.font.width(more) / 2, iy + 4, DIM, false);
                    if (mouseX >= ix && mouseX < ix + 16 && mouseY >= iy && mouseY < iy + 16) {
                        List<Component> rest = new ArrayList<>();
                        // The tooltip lists at most 20 of the remaining items.
                        for (int k = i; k < count && rest.size() < 20; k++) {
                            CraftPlan.Line line = plan.missing().get(k);
                            rest.add(Component.literal(line.need() + " × ").append(line.item().getHoverName()));
                        }
                        graphics.setComponentTooltipForNextFrame(this.font, rest, mouseX, mouseY);
                    }
                    break;
                }
                CraftPlan.Line line = plan.missing().get(i);
                drawMissing(graphics, line, ix, iy, mouseX, mouseY);
            }
            ty += missingRows * ROW;
        } else {
            graphics.text(this.font, Component.translatable("index.belvatix.plan_ready"),
                    x + PAD, ty, 0xFF7CE07C, false);
        }
        // Spacing after the grid, or the height of the ready line; init's fixed height counts it
        // either way.
        ty += 12;

        // The fluids the plan needs; when they do not all fit, the last line counts the rest and lists
        // them in its tooltip.
        for (int f = 0; f < fluidLines; f++) {
            if (f == fluidLines - 1 && plan.fluids().size() > fluidLines) {
                int more = plan.fluids().size() - f;
                graphics.text(this.font,
                        Component.translatable("index.belvatix.plan_fluids_more", more), x + PAD, ty, DIM, false);
                if (mouseX >= x + PAD && mouseX < x + WIDTH - PAD && mouseY >= ty && mouseY < ty + 10) {
                    List<Component> rest = new ArrayList<>();
                    for (int k = f; k < plan.fluids().size() && rest.size() < 20; k++) {
                        CraftPlan.Line fluid = plan.fluids().get(k);
                        rest.add(Component.translatable("index.belvatix.plan_fluid",
                                FluidColors.name(fluid.fluid()), fluid.need()));
                    }
                    graphics.setComponentTooltipForNextFrame(this.font, rest, mouseX, mouseY);
                }
                break;
            }
            CraftPlan.Line fluid = plan.fluids().get(f);
            graphics.text(this.font, Component.translatable("index.belvatix.plan_fluid",
                            FluidColors.name(fluid.fluid()), fluid.need()),
                    x + PAD, ty, DIM, false);
            ty += 10;
        }
    }

    /** One missing cell: the item, and its needed count drawn at half size in the corner. */
    private void drawMissing(GuiGraphicsExtractor graphics, CraftPlan.Line line, int ix, int ty, int mouseX, int mouseY) {
        graphics.item(line.item(), ix, ty);
        String count = Long.toString(line.need());
        // Push and pop keep the half scale from reaching later drawing.
        graphics.pose().pushMatrix();
        // Moves to just past the item's right edge, near the bottom of the cell.
        graphics.pose().translate(ix + 16 + 1, ty + 12);
        graphics.pose().scale(0.5f, 0.5f);
        // Drawing at minus the text width right-aligns the count against the translated point.
        graphics.text(this.font, count, -this.font.width(count), 0, 0xFFFFFFFF, true);
        graphics.pose().popMatrix();
        // Uses the shared item tooltip with no extra lines.
        if (mouseX >= ix && mouseX < ix + 16 && mouseY >= ty && mouseY < ty + 16) {
            IndexTooltips.show(graphics, this.font, line.item(), List.of(), mouseX, mouseY);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int titleY = y + PAD;
        if (event.y() >= titleY - 2 && event.y() < titleY + 10) {
            if (event.x() >= minusX() - 2 && event.x() < minusX() + 8) return changeSets(-1);
            if (event.x() >= plusX() - 2 && event.x() < plusX() + 8) return changeSets(1);
        }
        // Must match the 24 px that extractRenderState advances before drawing steps.
        int ty = y + PAD + 12 + 12;
        for (int r = 0; r < rows && scroll + r < plan.steps().size(); r++) {
            int ry = ty + r * ROW;
            if (event.x() >= x + PAD && event.x() < x + WIDTH - PAD && event.y() >= ry && event.y() < ry + ROW) {
                IndexRecipe step = plan.steps().get(scroll + r).recipe();
                // Right-click picks between ways to make this step, left goes and reads about it.
                if (MouseButtons.isRight(event.button())) return chooseNext(step);
                // A left click opens the recipe screen limited to this one step.
                IndexNavigation.open(parent -> new IndexRecipeScreen(parent, output(step), false, List.of(step)));
                return true;
            }
        }
        // Clicks that hit nothing here go to the base screen.
        return super.mouseClicked(event, doubleClick);
    }

    private boolean changeSets(int direction) {
        // Shift steps by 10. Example: 9995 plus 10 clamps to 9999, and 1 minus 1 stays at 1, so
        // nothing is replanned.
        int by = minecraft.hasShiftDown() ? 10 : 1;
        int now = Math.clamp(sets + direction * by, 1, MAX_SETS);
        if (now != sets) {
            sets = now;
            // replan comes first so init lays out the new step, missing and fluid counts and cuts
            // the fresh labels.
            replan();
            init();
        }
        return true;
    }

    /** Rotates the craft chosen for this step's item to the next of its ways. */
    private boolean chooseNext(IndexRecipe step) {
        RecipeIndex index = TechyIndexClient.recipes();
        ItemStack made = output(step);
        if (index == null || made.isEmpty()) return true;
        // Only recipes that CraftPlan.canMake accepts for this item count as ways.
        List<IndexRecipe> ways = new ArrayList<>();
        for (IndexRecipe way : index.recipesFor(made.getItem())) {
            if (CraftPlan.canMake(way, made.getItem())) ways.add(way);
        }
        if (ways.size() < 2) {
            // Only one way to make it: say so instead of doing nothing silently.
            if (minecraft.player != null) {
                minecraft.player.sendOverlayMessage(Component.translatable(
                        "index.belvatix.plan_one_way", made.getHoverName()));
            }
            return true;
        }
        Identifier chosen = CHOSEN.get(made.getItem());
        // Starts from the step's own recipe, but a stored choice that appears in the list takes
        // over. If neither is found, at stays -1 and the next way is the first.
        int at = ways.indexOf(step);
        for (int i = 0; chosen != null && i < ways.size(); i++) {
            if (ways.get(i).id().equals(chosen)) at = i;
        }
        // Wraps around: with 3 ways and at 2, (2+1)%3 picks way 0.
        IndexRecipe next = ways.get((at + 1) % ways.size());
        // CHOSEN is static, so this pick stays after the screen closes and feeds preferred in
        // later plans.
        CHOSEN.put(made.getItem(), next.id());
        replan();
        IndexPinned.replanned();
        init();
        if (minecraft.player != null) {
            minecraft.player.sendOverlayMessage(Component.translatable(
                    "index.belvatix.plan_chose", made.getHoverName(),
                    Component.translatable(next.category().titleKey())));
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // One row per wheel event whatever the delta; positive dy moves toward the top.
        scroll = Math.clamp(scroll - (int) Math.signum(dy), 0, Math.max(0, plan.steps().size() - rows));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The back key returns to the parent screen, whereas onClose leaves the whole chain.
        if (IndexExtras.pressed(IndexExtras.BACK, event)) { minecraft.gui.setScreen(parent); return true; }
        // '.' (46) or 'W' (87) raise the count, '-' (45) lowers it.
        int key = event.key();
        if (key == 46 || key == 87) return changeSets(1);
        if (key == 45) return changeSets(-1);
        return super.keyPressed(event);
    }

    @Override
    public void onClose() {
        // A root container screen is closed through the player; any other root is shown again
        // directly.
        Screen root = IndexRecipeScreen.rootOf(parent);
        if (root instanceof AbstractContainerScreen<?> && minecraft.player != null) minecraft.player.closeContainer();
        else minecraft.gui.setScreen(root);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the plan is open.
        return false;
    }
}
