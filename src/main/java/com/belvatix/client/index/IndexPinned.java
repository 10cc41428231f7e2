package com.belvatix.client.index;

import com.belvatix.client.lens.LensHud;
import com.belvatix.client.toolkit.GearHud;
import com.belvatix.index.CraftPlan;
import com.belvatix.index.IndexRecipe;
import com.belvatix.index.RecipeAvailability;
import com.belvatix.index.RecipeIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.jspecify.annotations.Nullable;

/** A recipe pinned in the top-left corner — its output, a live have/need count for
 *  each input, and a green line when every input is in the player's inventory. */
@EventBusSubscriber(modid = "belvatix", value = Dist.CLIENT)
public final class IndexPinned {
    /** Records how far down the boss bars reach this frame. */
    @SubscribeEvent
    static void onBossBar(final net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent.BossEventProgress event) {
        // Several bars can be drawn, so keep the lowest edge; render resets this to 0 once per
        // frame.
        bossBottomSeen = Math.max(bossBottomSeen, event.getY() + event.getIncrement());
    }

    /** How often the counts refresh, in ticks. */
    private static final int COUNT_TICKS = 10;
    /** Slot size with padding, in pixels. */
    private static final int CELL = 18;
    /** Most inputs drawn; a bigger recipe gets the first nine. */
    private static final int MAX_SHOWN = 9;

    private static final int ENOUGH = 0xFF7CE07C;
    private static final int SHORT = 0xFFFF6A6A;
    /** Gold: short of the pin, but crafting can bridge the gap. */
    private static final int CAN_MAKE = 0xFFFFD84A;

    /** The pinned recipe, or null when nothing is pinned. */
    private static @Nullable IndexRecipe pinned;
    /** The output it makes — for the label. */
    private static ItemStack output = ItemStack.EMPTY;
    /** The input icons to draw, left to right. */
    private static final List<ItemStack> icons = new ArrayList<>();
    /** The alternatives behind each icon; any of them counts toward it. */
    private static final List<List<ItemStack>> choices = new ArrayList<>();
    /** Item count each icon covers: one slot can stand for several inputs. */
    private static int[] need = new int[0];
    /** How many of each are held right now. */
    private static int[] have = new int[0];
    /** Whether every input is covered — paints the green line. */
    private static boolean ready;
    /** Per icon: short of the pin, but crafting can make the rest — the label
     *  paints gold instead of red. */
    private static boolean[] makeable = new boolean[0];
    /** Fingerprint of the held items the makeable flags were computed for. */
    private static int heldPrint;
    /** Each icon's "have/need" label, built once per scan instead of per frame. */
    private static String[] labels = new String[0];
    /** Boss-bar bottom edge from the last frame. */
    private static int bossBottom;
    /** Bottom edge the boss bar reached this frame, 0 when none is drawn. */
    private static int bossBottomSeen;
    /** Ticks since we last counted. */
    private static int ticks;

    /** Prefix on the saved recipe id marking it as a pinned plan. */
    private static final String PLAN_PREFIX = "plan:";
    /** Whether the pin is a plan. */
    private static boolean planned;
    /** Steps in the plan; 0 when pinned as a plain recipe. */
    private static int planSteps;
    private static @Nullable Component stepsLabel;

    private IndexPinned() {}

    /** Pin a recipe — or unpin it when it already is. */
    static void toggle(final IndexRecipe recipe, final boolean plan) {
        final Minecraft mc = Minecraft.getInstance();
        TechyIndexClient.save();
        // Unpins only on the same id in the same mode; pinning the same recipe in the other mode
        // replaces the pin.
        if (pinned != null && pinned.id().equals(recipe.id()) && planned == plan) {
            pinned = null;
            // Clears the saved pin so it is not restored next session.
            IndexClientSettings.PINNED.set("");
            if (mc.player != null) mc.player.sendOverlayMessage(Component.translatable("index.belvatix.unpinned"));
            return;
        }
        // Persist as well as show.
        IndexClientSettings.PINNED.set((plan ? PLAN_PREFIX : "") + recipe.id());
        pin(recipe, plan);
        if (mc.player != null) {
            if (plan) {
                mc.player.sendOverlayMessage(Component.translatable("index.belvatix.pinned_plan", output.getHoverName(), planSteps));
            } else {
                mc.player.sendOverlayMessage(Component.translatable("index.belvatix.pinned", output.getHoverName()));
            }
        }
    }

    /** Pin as a plain recipe. */
    static void toggle(final IndexRecipe recipe) {
        toggle(recipe, false);
    }

    /** Show a recipe in the pinned widget, as a plain recipe or as a plan. */
    private static void pin(final IndexRecipe recipe, final boolean plan) {
        pinned = recipe;
        planned = plan;
        output = !recipe.outputs().isEmpty() && !recipe.outputs().getFirst().items().isEmpty()
                ? recipe.outputs().getFirst().items().getFirst() : ItemStack.EMPTY;
        icons.clear();
        choices.clear();
        // A plan pins the plan's missing items instead of the recipe's inputs.
        final List<Integer> needs = new ArrayList<>();
        List<IndexRecipe.Slot> slots = recipe.inputs();
        planSteps = 0;
        if (plan) {
            final RecipeIndex index = TechyIndexClient.recipes();
            if (index != null) {
                final CraftPlan.Plan made = CraftPlan.of(recipe, 1, index::recipesFor,
                        tab -> IndexPlanScreen.preferred(tab), List.of());
                planSteps = made.steps().size();
                stepsLabel = Component.translatable(made.cut() ? "index.belvatix.plan_steps_more" : "index.belvatix.plan_steps", planSteps);
                slots = made.missing().stream().map(line -> IndexRecipe.Slot.items(List.of(line.item()
                        .copyWithCount((int) Math.min(line.need(), Integer.MAX_VALUE))))).toList();
            }
        }
        for (final IndexRecipe.Slot slot : slots) {
            if (slot.fluid() != null) continue; // fluids are not counted
            // Once nine icons exist, every later slot is skipped, including ones that would merge
            // into an existing icon.
            if (slot.items().isEmpty() || icons.size() >= MAX_SHOWN) continue;
            final ItemStack stack = slot.items().getFirst();
            // Slots showing the same item share one icon; their counts add up.
            int at = -1;
            for (int i = 0; i < icons.size(); i++) {
                if (ItemStack.isSameItemSameComponents(icons.get(i), stack)) at = i;
            }
            if (at >= 0) {
                // A zero-count stack still needs one item.
                needs.set(at, needs.get(at) + Math.max(1, stack.getCount()));
                continue;
            }
            // The icon is kept at count 1; the needed amount lives in need.
            icons.add(stack.copyWithCount(1));
            choices.add(slot.items());
            needs.add(Math.max(1, stack.getCount()));
        }
        need = needs.stream().mapToInt(Integer::intValue).toArray();
        have = new int[need.length];
        labels = new String[need.length];
        for (int i = 0; i < need.length; i++) {
            labels[i] = "0/" + need[i]; // refreshed on the first count
        }
        // A recipe with no countable inputs, for example only fluids, is ready at once.
        ready = need.length == 0;
        makeable = new boolean[need.length];
        heldPrint = 0; // the first count must build it
        // The next tick's ++ticks reaches COUNT_TICKS, so the first count runs straight away.
        ticks = COUNT_TICKS;
    }

    /** Whether this recipe is the pinned one. */
    static boolean isPinned(final IndexRecipe recipe) {
        return pinned != null && pinned.id().equals(recipe.id());
    }

    @SubscribeEvent
    static void onRegisterLayers(final RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CROSSHAIR,
                Identifier.fromNamespaceAndPath("belvatix", "index_pinned"),
                IndexPinned::render);
    }

    /** Recipe reload: the recipes the pin points at are gone. */
    @SubscribeEvent
    static void onRecipesReceived(final RecipesReceivedEvent event) {
        // Clearing restored lets onClientTick re-pin from the saved id once the rebuilt recipes
        // exist.
        pinned = null;
        restored = false;
    }

    /** Re-derive a plan pin. */
    static void replanned() {
        // Plain pins are left as they are; only a plan is rebuilt.
        if (pinned != null && planned) pin(pinned, true);
    }

    /** Whether the remembered pin was already restored; reset on logout and
     *  recipe reload. */
    private static boolean restored;

    @SubscribeEvent
    static void onLoggingOut(final net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        // The saved setting is kept, so the next login restores the pin.
        pinned = null;
        icons.clear();
        choices.clear();
        restored = false;
    }

    @SubscribeEvent
    static void onClientTick(final net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        if (pinned == null && !restored && TechyIndexClient.builtRecipes() != null) {
            // Set before the lookup so a missing or unparsable saved id is tried once, not every
            // tick.
            restored = true;
            final Identifier id = Identifier.tryParse(IndexClientSettings.PINNED.get());
            final String raw = IndexClientSettings.PINNED.get();
            final boolean plan = raw.startsWith(PLAN_PREFIX);
            // The saved form is the id, with "plan:" in front for a plan pin; tryParse gives null
            // for a malformed id.
            final Identifier saved = Identifier.tryParse(plan ? raw.substring(PLAN_PREFIX.length()) : raw);
            final IndexRecipe recipe = saved == null ? null : IndexBookmarks.find(saved);
            if (recipe != null) pin(recipe, plan);
        }
        // Counts every COUNT_TICKS ticks rather than every frame.
        if (pinned == null || ++ticks < COUNT_TICKS) return;
        ticks = 0;
        final LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        java.util.Arrays.fill(have, 0);
        // Each held stack counts toward the first icon it matches.
        stacks:
        for (final ItemStack held : player.getInventory().getNonEquipmentItems()) {
            if (held.isEmpty()) continue;
            for (int i = 0; i < icons.size(); i++) {
                for (final ItemStack choice : choices.get(i)) {
                    // Counting ignores components and accepts any alternative, while merging icons
                    // compares components too. The labelled continue credits each held stack to
                    // one icon only, so an item fitting two icons is not counted twice.
                    if (ItemStack.isSameItem(choice, held)) {
                        have[i] += held.getCount();
                        continue stacks;
                    }
                }
            }
        }
        for (int i = 0; i < icons.size(); i++) {
            labels[i] = have[i] + "/" + need[i];
        }
        ready = true;
        for (int i = 0; i < icons.size(); i++) {
            if (have[i] < need[i]) ready = false;
        }
        // Only recheck craftability when the held items changed.
        final List<ItemStack> held = IndexExtras.have(null);
        final int print = RecipeAvailability.fingerprint(held);
        // The makeable flags are rebuilt only when the fingerprint of the held list changes; have
        // and ready are refreshed on every count.
        if (print != heldPrint) {
            heldPrint = print;
            java.util.Arrays.fill(makeable, false);
            final List<RecipeAvailability.Missing> shortOf = new ArrayList<>();
            for (int i = 0; i < icons.size(); i++) {
                if (have[i] < need[i]) shortOf.add(new RecipeAvailability.Missing(icons.get(i), need[i] - have[i]));
            }
            // Mark the short inputs that crafting could supply.
            final Set<Item> possible = IndexExtras.canMake(shortOf, held);
            for (int i = 0; i < icons.size(); i++) {
                // Only icons still short can be gold; a covered icon stays green even if it is
                // craftable.
                makeable[i] = have[i] < need[i] && possible.contains(icons.get(i).getItem());
            }
        }
    }

    private static void render(final GuiGraphicsExtractor graphics, final DeltaTracker delta) {
        final Minecraft mc = Minecraft.getInstance();
        if (pinned == null || mc.player == null) return;
        // Hidden while any screen is open, the HUD is hidden, or the debug screen shows.
        if (mc.gui.screen() != null || mc.gui.hud.isHidden() || mc.gui.hud.getDebugOverlay().showDebugScreen()) return;
        final int x = 4;
        int y = 4 + Math.max(com.belvatix.client.toolkit.GearHud.topLeftBottom,
                com.belvatix.client.lens.LensHud.topLeftBottom);
        // A centred boss bar can reach this corner: slide the widget below it.
        final int width = CELL * (icons.size() + 1) + 8;
        // Uses the bottom edge gathered from the previous frame's boss-bar events, then resets it
        // so a bar that goes away stops pushing the widget down.
        bossBottom = bossBottomSeen;
        bossBottomSeen = 0;
        // The widget moves only when its right edge passes guiWidth/2 - 91 and a bar was drawn.
        // With a 320-wide GUI the limit is 69, and three icons give x + width = 4 + 80 = 84, so
        // the widget slides down.
        if (graphics.guiWidth() / 2 - 91 < x + width && bossBottom > 0) {
            // Only ever moves the widget down, never above the HUD stack below the gear and lens
            // widgets.
            y = Math.max(y, bossBottom - 4);
        }
        graphics.fill(x - 2, y - 2, x + CELL * (icons.size() + 1) + 8, y + CELL + 2, 0x90101418);
        // Only a pin that is fully covered announces itself in green.
        if (ready) graphics.fill(x - 2, y + CELL + 1, x + CELL * (icons.size() + 1) + 8, y + CELL + 2, IndexColors.good(ENOUGH));

        graphics.item(output, x, y);
        final int ax = x + CELL;
        graphics.text(mc.font, "=", ax + 1, y + 5, ready ? IndexColors.good(ENOUGH) : 0xFFD8DEE4, true);
        for (int i = 0; i < icons.size(); i++) {
            // Icons start 8 pixels after the output cell, leaving room for the "=".
            final int ix = ax + 8 + i * CELL;
            graphics.item(icons.get(i), ix, y);
            // Half scale keeps a longer count inside the slot.
            final String count = labels[i];
            graphics.pose().pushMatrix();
            // Anchors at the slot's bottom-right. Drawing at -width at half scale makes the label
            // end at that corner.
            graphics.pose().translate(ix + CELL - 1, y + 12);
            graphics.pose().scale(0.5f, 0.5f);
            // Green when covered, gold when short but craftable, red otherwise.
            final int color = have[i] >= need[i] ? IndexColors.good(ENOUGH)
                    : makeable[i] ? CAN_MAKE : IndexColors.bad(SHORT);
            graphics.text(mc.font, count, -mc.font.width(count), 0, color, true);
            graphics.pose().popMatrix();
        }
        if (planned && stepsLabel != null) {
            graphics.text(mc.font, stepsLabel, x, y + CELL + 3, 0xFFA8B0B8, true);
        }
    }
}
