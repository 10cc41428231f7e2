/*
 * Builds a searchable recipe index from a RecipeMap. categoriesFor supplies a fixed list of pages,
 * and build reads each page's recipe type from the map. Each holder is converted by convert, which
 * dispatches on the recipe's class to knapping, processing, machine, brewing, display-based or
 * hand-built special handling, and the resulting lists are stored per category. file then
 * registers each recipe under every item and fluid it makes or uses, so the lookup methods can
 * read those lists straight from the maps. The static HAND_DRAWN set is filled by card during
 * conversion and is shared by every index built.
 */
package com.belvatix.index;

import com.belvatix.BelvaTix;
import com.belvatix.knapping.KnappingRecipe;
import com.belvatix.machine.AdvancedProcess;
import com.belvatix.machine.ProcessKind;
import com.belvatix.recipe.MachineRecipe;
import com.belvatix.recipe.ModRecipes;
import com.belvatix.recipe.ProcessingRecipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.component.predicates.PotionsPredicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.crafting.BrewingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PotionIngredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.item.crafting.display.SmithingRecipeDisplay;
import net.minecraft.world.item.crafting.display.StonecutterRecipeDisplay;
import net.minecraft.world.level.material.Fluid;

import org.jspecify.annotations.Nullable;

/**
 * A browsable index of recipes, built from a {@link RecipeMap}: each category's
 * recipes, and lookups by the items and fluids they make and use.
 *
 * Vanilla crafting, cooking, stonecutting, smithing and brewing are included
 * alongside the mod's own recipes.
 */
public final class RecipeIndex {

    /** The vanilla recipe types the index reads. */
    public static final List<RecipeType<?>> VANILLA = List.of(
            RecipeType.CRAFTING, RecipeType.SMELTING, RecipeType.BLASTING,
            RecipeType.SMOKING, RecipeType.CAMPFIRE_COOKING,
            RecipeType.STONECUTTING, RecipeType.SMITHING, RecipeType.BREWING
    );

    /**
     * Categories in insertion order: the recipe pages from categoriesFor first, then the non-empty
     * documentation pages. If a later page had the same id, put would replace the value but keep
     * the earlier position.
     */
    private final Map<Identifier, IndexCategory> categories = new LinkedHashMap<>();
    /**
     * Each list keeps the RecipeMap's iteration order, minus recipes whose conversion failed or
     * returned null.
     */
    private final Map<IndexCategory, List<IndexRecipe>> recipes = new LinkedHashMap<>();
    /**
     * Keyed by the Item object itself, compared by reference rather than equals. Each list holds a
     * recipe at most once, in the order the recipes were filed.
     */
    private final Map<Item, List<IndexRecipe>> byOutput = new IdentityHashMap<>();
    /**
     * Holds recipes that take the item as an input or a catalyst, plus info pages that show the
     * item.
     */
    private final Map<Item, List<IndexRecipe>> byInput = new IdentityHashMap<>();
    /**
     * Fluid counterparts of byOutput and byInput, filled from slots whose fluid is not null.
     */
    private final Map<Fluid, List<IndexRecipe>> byFluidOutput = new IdentityHashMap<>();
    private final Map<Fluid, List<IndexRecipe>> byFluidInput = new IdentityHashMap<>();

    /**
     * The fixed list of pages: the vanilla types, the mod's machine and processing
     * types, and knapping.
     */
    public static List<IndexCategory> categoriesFor() {
        // Maps each recipe type to its workstation stacks. A type with no entry gets an empty
        // list.
        Map<RecipeType<?>, List<ItemStack>> stations = IndexStations.all();
        List<IndexCategory> list = new ArrayList<>();
        for (RecipeType<?> type : VANILLA) {
            // The registry key's path, such as "smelting" or "blasting", is used for both the id
            // and the translation key.
            String path = BuiltInRegistries.RECIPE_TYPE.getKey(type).getPath();
            // Brewing reuses the PROCESSING layout. Smelting, blasting, smoking and campfire
            // cooking all fall through to COOKING.
            IndexCategory.Layout layout = type == RecipeType.CRAFTING ? IndexCategory.Layout.CRAFTING
                    : type == RecipeType.STONECUTTING ? IndexCategory.Layout.STONECUTTING
                    : type == RecipeType.SMITHING ? IndexCategory.Layout.SMITHING
                    : type == RecipeType.BREWING ? IndexCategory.Layout.PROCESSING
                    : IndexCategory.Layout.COOKING;
            // For smelting this gives the id minecraft:smelting and the key
            // index.belvatix.vanilla.smelting.
            list.add(new IndexCategory(Identifier.withDefaultNamespace(path),
                    "index.belvatix.vanilla." + path, type, layout, stations.getOrDefault(type, List.of())));
        }
        // One MACHINE page per ProcessKind, in enum order, with its id in the belvatix namespace
        // and a jei-prefixed key.
        for (ProcessKind kind : ProcessKind.values()) {
            RecipeType<?> type = ModRecipes.type(kind);
            list.add(new IndexCategory(Identifier.fromNamespaceAndPath("belvatix", kind.recipeName),
                    "jei.belvatix." + kind.recipeName, type, IndexCategory.Layout.MACHINE,
                    stations.getOrDefault(type, List.of())));
        }
        // One PROCESSING page per AdvancedProcess, added after all machine pages.
        for (AdvancedProcess kind : AdvancedProcess.values()) {
            RecipeType<?> type = ModRecipes.processingType(kind);
            list.add(new IndexCategory(Identifier.fromNamespaceAndPath("belvatix", kind.recipeName),
                    "jei.belvatix." + kind.recipeName, type, IndexCategory.Layout.PROCESSING,
                    stations.getOrDefault(type, List.of())));
        }
        // Knapping is always the last recipe page.
        list.add(KnappingPage.category());
        return list;
    }

    /**
     * Same as the three-argument build, but with no documentation sources.
     */
    public static RecipeIndex build(RecipeMap map, ContextMap display) {
        return build(map, display, IndexPages.Sources.NONE);
    }

    /**
     * Documentation pages from {@link IndexPages} are added after the recipe pages;
     * a page with no entries is left out.
     */
    public static RecipeIndex build(RecipeMap map, ContextMap display, IndexPages.Sources sources) {
        RecipeIndex index = new RecipeIndex();
        // categoriesFor builds a fresh list on every call. A category whose type is null is still
        // registered, with an empty recipe list.
        for (IndexCategory category : categoriesFor()) {
            index.categories.put(category.id(), category);
            List<IndexRecipe> list = new ArrayList<>();
            if (category.type() != null) {
                // castType supplies the type parameter that byType needs, which a wildcard type
                // alone can't satisfy.
                for (RecipeHolder<?> holder : map.byType(castType(category.type()))) {
                    IndexRecipe recipe;
                    // A recipe that fails to convert is logged and skipped rather than
                    // failing the whole index.
                    try {
                        recipe = convert(category, holder, display);
                    } catch (RuntimeException e) {
                        BelvaTix.LOGGER.warn("[Techy Index] skipped recipe {}: {}",
                                holder.id().identifier(), e.toString());
                        recipe = null;
                    }
                    // A null from convert, for an unhandled display or an uncovered special
                    // recipe, is dropped without a log line.
                    if (recipe != null) list.add(recipe);
                }
            }
            index.recipes.put(category, list);
            // Filing runs only after the whole list is built, so the lookup maps follow the
            // category's recipe order.
            for (IndexRecipe recipe : list) index.file(recipe);
        }
        for (var page : IndexPages.build(sources).entrySet()) {
            // Empty pages never reach the categories map, so they get no entry in categories().
            if (page.getValue().isEmpty()) continue;
            index.categories.put(page.getKey().id(), page.getKey());
            index.recipes.put(page.getKey(), page.getValue());
            for (IndexRecipe recipe : page.getValue()) index.file(recipe);
        }
        return index;
    }

    /** The wildcard capture the {@link RecipeMap} lookup needs. */
    @SuppressWarnings("unchecked")
    private static <T extends Recipe<?>> RecipeType<T> castType(RecipeType<?> type) {
        // Generics are erased at runtime, so this cast performs no check.
        return (RecipeType<T>) type;
    }

    /**
     * The duplicate check compares the list's last element by reference. Each recipe is filed in a
     * single call, so any earlier add of the same recipe must be at the end. For example, a recipe
     * with two paper slots adds itself on the first slot and skips the second.
     */
    private void file(IndexRecipe recipe) {
        // A recipe using an item in several slots is listed only once per item.
        IndexCategory.Layout layout = recipe.category().layout();
        // Output slots file every item choice they show, not just the first one.
        for (IndexRecipe.Slot slot : recipe.outputs()) {
            for (ItemStack stack : slot.items()) {
                List<IndexRecipe> makes = byOutput.computeIfAbsent(stack.getItem(), i -> new ArrayList<>());
                if (makes.isEmpty() || makes.getLast() != recipe) makes.add(recipe);
                // Info pages are also listed as uses of the items they show.
                if (layout == IndexCategory.Layout.INFO) {
                    List<IndexRecipe> uses = byInput.computeIfAbsent(stack.getItem(), i -> new ArrayList<>());
                    if (uses.isEmpty() || uses.getLast() != recipe) uses.add(recipe);
                }
            }
            if (slot.fluid() != null) {
                List<IndexRecipe> makes = byFluidOutput.computeIfAbsent(slot.fluid(), f -> new ArrayList<>());
                if (makes.isEmpty() || makes.getLast() != recipe) makes.add(recipe);
            }
        }
        // Chain pages file only their inputs as uses; other pages file catalysts too.
        for (List<IndexRecipe.Slot> slots : layout == IndexCategory.Layout.CHAIN
                ? List.of(recipe.inputs()) : List.of(recipe.inputs(), recipe.catalysts())) {
            // Fluid inputs and catalysts are filed under the fluid maps the same way as items.
            for (IndexRecipe.Slot slot : slots) {
                for (ItemStack stack : slot.items()) {
                    List<IndexRecipe> uses = byInput.computeIfAbsent(stack.getItem(), i -> new ArrayList<>());
                    if (uses.isEmpty() || uses.getLast() != recipe) uses.add(recipe);
                }
                if (slot.fluid() != null) {
                    List<IndexRecipe> uses = byFluidInput.computeIfAbsent(slot.fluid(), f -> new ArrayList<>());
                    if (uses.isEmpty() || uses.getLast() != recipe) uses.add(recipe);
                }
            }
        }
    }

    /** Normalises one recipe to the common vocab, or null if nothing should be shown. */
    private static IndexRecipe convert(IndexCategory category, RecipeHolder<?> holder, ContextMap display) {
        Recipe<?> recipe = holder.value();
        Identifier id = holder.id().identifier();

        // The instanceof checks run in this order, so the first matching kind decides how the
        // recipe is converted.
        if (recipe instanceof KnappingRecipe knapping) {
            return KnappingPage.convert(id, category, knapping, display);
        }

        if (recipe instanceof ProcessingRecipe processing) {
            List<IndexRecipe.Slot> inputs = new ArrayList<>();
            List<IndexRecipe.Slot> catalysts = new ArrayList<>();
            List<IndexRecipe.Slot> outputs = new ArrayList<>();
            // Inputs list item slots first, then fluid slots. Each item slot's stacks are set to
            // the input's count and labelled when they come from a tag.
            processing.inputs().forEach(input -> inputs.add(
                    tagged(IndexRecipe.Slot.items(stacks(input.ingredient(), input.count(), display)), input.ingredient().display())));
            processing.fluidInputs().forEach(fluid ->
                    inputs.add(IndexRecipe.Slot.fluid(fluid.fluid(), fluid.amount())));
            // Catalysts are kept apart from the inputs.
            processing.catalysts().forEach(catalyst ->
                    catalysts.add(tagged(IndexRecipe.Slot.items(stacks(catalyst, 1, display)), catalyst.display())));
            // Item outputs come before fluid outputs, and each keeps its own chance.
            processing.outputs().forEach(output ->
                    outputs.add(IndexRecipe.Slot.item(output.result().create(), output.chance())));
            processing.fluidOutputs().forEach(fluid ->
                    outputs.add(IndexRecipe.Slot.fluid(fluid.fluid(), fluid.amount())));

            // Sterile takes precedence over cleanroom in the notes.
            List<Component> notes = processing.sterile() ? List.of(
                    Component.translatable("index.belvatix.needs_sterile"))
                    : processing.cleanroom() ? List.of(Component.translatable("index.belvatix.needs_cleanroom"))
                    : List.of();
            // The four numbers are duration, energy per tick, heat and grid width. Grid width is 0
            // here, and the shaped case passes its width in that position.
            return new IndexRecipe(id, category, inputs, catalysts, outputs,
                    processing.duration(), processing.euPerTick(), processing.heat(), 0, notes, null, List.of());
        }

        // The main result always has chance 1.0, and an optional byproduct is appended with its
        // own chance. Only the duration is non-zero.
        if (recipe instanceof MachineRecipe machine) {
            List<IndexRecipe.Slot> outputs = new ArrayList<>();
            outputs.add(IndexRecipe.Slot.item(machine.result().create(), 1.0f));
            machine.byproduct().ifPresent(b ->
                    outputs.add(IndexRecipe.Slot.item(b.result().create(), b.chance())));
            return new IndexRecipe(id, category,
                    List.of(tagged(IndexRecipe.Slot.items(stacks(machine.input().ingredient(), machine.input().count(), display)), machine.input().ingredient().display())),
                    List.of(), outputs,
                    machine.duration(), 0, 0, 0);
        }

        // Potion ingredients are shown as their potion variants.
        if (recipe instanceof BrewingRecipe brewing) {
            // The brewing duration is fixed at 400 ticks. RecipeInfo divides by 20, so it shows as
            // "20.0 s". The slots are the input potion first, then the reagent.
            return new IndexRecipe(id, category,
                    List.of(IndexRecipe.Slot.items(potions(brewing.getInput(), display)),
                            IndexRecipe.Slot.items(potions(brewing.getReagent(), display))),
                    List.of(),
                    List.of(IndexRecipe.Slot.item(brewing.getOutput().create(), 1.0f)),
                    400, 0, 0, 0);
        }

        // The remaining vanilla types are read through their first display; those
        // without one are looked up as special recipes.
        List<RecipeDisplay> displays = recipe.display();
        // A recipe with no display can only be shown if special knows it by id.
        if (displays.isEmpty()) {
            return special(id, category);
        }
        // Only the first display is read; any further displays are ignored.
        RecipeDisplay shown = displays.getFirst();
        // The result slot display is resolved against the given context to get the shown output
        // stacks.
        List<IndexRecipe.Slot> outputs = List.of(IndexRecipe.Slot.items(shown.result().resolveForStacks(display)));
        // A trim demo result is shown as the base item instead.
        if (shown instanceof SmithingRecipeDisplay trim
                && shown.result() instanceof SlotDisplay.SmithingTrimDemoSlotDisplay) {
            // The base item is resolved with the same context as the other slots.
            outputs = List.of(IndexRecipe.Slot.items(trim.base().resolveForStacks(display)));
        }

        // The shaped case passes its width as the grid size. Furnace displays supply a duration.
        // Smithing slots are ordered template, base, addition. Any other display returns null,
        // which drops the recipe.
        return switch (shown) {
            case ShapedCraftingRecipeDisplay s -> new IndexRecipe(id, category,
                    slots(s.ingredients(), display), List.of(), outputs, 0, 0, 0, s.width());
            case ShapelessCraftingRecipeDisplay s -> new IndexRecipe(id, category,
                    slots(s.ingredients(), display), List.of(), outputs, 0, 0, 0, 0);
            case FurnaceRecipeDisplay s -> new IndexRecipe(id, category,
                    slots(List.of(s.ingredient()), display), List.of(), outputs, s.duration(), 0, 0, 0);
            case StonecutterRecipeDisplay s -> new IndexRecipe(id, category,
                    slots(List.of(s.input()), display), List.of(), outputs, 0, 0, 0, 0);
            case SmithingRecipeDisplay s -> new IndexRecipe(id, category,
                    slots(List.of(s.template(), s.base(), s.addition()), display), List.of(), outputs, 0, 0, 0, 0);
            default -> null;
        };
    }

    /**
     * Produces one slot per display, in the same order, each possibly labelled with its tag.
     */
    private static List<IndexRecipe.Slot> slots(List<SlotDisplay> displays, ContextMap context) {
        List<IndexRecipe.Slot> slots = new ArrayList<>();
        for (SlotDisplay display : displays) {
            slots.add(tagged(IndexRecipe.Slot.items(display.resolveForStacks(context)), display));
        }
        return slots;
    }

    /** Marks a slot that takes any member of a tag, and says which one. */
    private static IndexRecipe.Slot tagged(IndexRecipe.Slot slot, SlotDisplay display) {
        // A label is added only when a tag display resolves to two or more items. A tag holding no
        // key is left unlabelled. For a tag minecraft:planks, the label argument is
        // "#minecraft:planks".
        if (display instanceof SlotDisplay.TagSlotDisplay tag && slot.items().size() >= 2) {
            return tag.tag().unwrapKey()
                    .map(key -> slot.labelled(Component.translatable(
                            "index.belvatix.accepts_any", "#" + key.location())))
                    .orElse(slot);
        }
        return slot;
    }

    /** Ids of the special recipes the index drew as cards. */
    private static final Set<Identifier> HAND_DRAWN = ConcurrentHashMap.newKeySet();

    /** Whether this recipe was drawn as a card by the index. */
    public static boolean handDrawn(Identifier id) {
        return HAND_DRAWN.contains(id);
    }

    /**
     * Cards for vanilla's special crafting recipes, which have no display; null for
     * any recipe not covered here. Banner duplicates are matched by suffix and skipped
     * when the banner item does not exist.
     */
    private static @Nullable IndexRecipe special(Identifier id, IndexCategory category) {
        // Only the minecraft namespace is covered; any other namespace yields null.
        if (!id.getNamespace().equals("minecraft")) return null;
        String path = id.getPath();

        // Strips the ten characters of "_duplicate", so "white_banner_duplicate" looks up
        // "white_banner". Two banners go in and one comes out.
        if (path.endsWith("_banner_duplicate")) {
            Optional<Item> banner = BuiltInRegistries.ITEM.getOptional(
                    Identifier.withDefaultNamespace(path.substring(0, path.length() - "_duplicate".length())));
            if (banner.isEmpty()) return null;
            return card(id, category,
                    List.of(one(banner.get()), one(banner.get())), new ItemStack(banner.get()), 0, List.of());
        }

        List<List<ItemStack>> in;
        ItemStack out;
        // A grid of 0 means an unshaped layout; only map_extending sets a width of 3.
        int grid = 0;
        switch (path) {
            case "firework_star" -> {
                in = List.of(one(Items.GUNPOWDER), kinds(DyeItem.class));
                out = new ItemStack(Items.FIREWORK_STAR);
            }
            case "firework_star_fade" -> {
                in = List.of(one(Items.FIREWORK_STAR), kinds(DyeItem.class));
                out = new ItemStack(Items.FIREWORK_STAR);
            }
            case "firework_rocket" -> {
                in = List.of(one(Items.PAPER), one(Items.GUNPOWDER), one(Items.FIREWORK_STAR));
                // The rocket card shows a stack of three.
                out = new ItemStack(Items.FIREWORK_ROCKET, 3);
            }
            case "book_cloning" -> {
                in = List.of(one(Items.WRITTEN_BOOK), one(Items.WRITABLE_BOOK));
                out = new ItemStack(Items.WRITTEN_BOOK);
            }
            case "map_extending" -> {
                List<ItemStack> paper = one(Items.PAPER);
                List<ItemStack> map = tagged("extendable_maps");
                in = List.of(paper, paper, paper, paper, map, paper, paper, paper, paper);
                out = new ItemStack(Items.FILLED_MAP);
                grid = 3;
            }
            case "shield_decoration" -> {
                in = List.of(one(Items.SHIELD), kinds(BannerItem.class));
                out = new ItemStack(Items.SHIELD);
            }
            // Each side takes any member of the decorated pot ingredients tag.
            case "decorated_pot" -> {
                // Returns at once so it can pass its own tag name for the label.
                List<ItemStack> side = tagged("decorated_pot_ingredients");
                return card(id, category, List.of(side, side, side, side),
                        new ItemStack(Items.DECORATED_POT), 0, List.of("decorated_pot_ingredients"));
            }
            default -> { return null; }
        }
        // Only map_extending passes a tag, so the multi-choice dye and banner slots get no label.
        return card(id, category, in, out, grid, path.equals("map_extending") ? List.of("extendable_maps") : List.of());
    }

    /**
     * A special recipe shown as a card. Slots with more than one choice are labelled
     * with the first of {@code tags}. Null when the output or any slot is empty.
     */
    private static @Nullable IndexRecipe card(Identifier id, IndexCategory category,
            List<List<ItemStack>> in, ItemStack out, int grid, List<String> tags) {
        // For example, an unbound tag or a class with no registered items gives an empty slot, and
        // the card is skipped.
        if (out.isEmpty() || in.stream().anyMatch(List::isEmpty)) return null;
        // map_extending is not recorded as hand-drawn.
        if (!id.getPath().equals("map_extending")) HAND_DRAWN.add(id);
        List<IndexRecipe.Slot> slots = new ArrayList<>();
        // Slots with a single choice stay unlabelled, and the label always names the first tag.
        for (List<ItemStack> choices : in) {
            IndexRecipe.Slot slot = IndexRecipe.Slot.items(choices);
            if (choices.size() > 1 && !tags.isEmpty()) {
                slot = slot.labelled(Component.translatable(
                        "index.belvatix.accepts_any", "#minecraft:" + tags.getFirst()));
            }
            slots.add(slot);
        }
        // One output with chance 1.0 and no catalysts.
        return new IndexRecipe(id, category, slots, List.of(),
                List.of(IndexRecipe.Slot.item(out, 1.0f)), 0, 0, 0, grid);
    }

    /** Every member of a vanilla item tag. */
    private static List<ItemStack> tagged(String tag) {
        List<ItemStack> out = new ArrayList<>();
        // getTagOrEmpty gives nothing for an unbound tag, which later makes card return null.
        TagKey<Item> key = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace(tag));
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(key)) {
            out.add(new ItemStack(holder.value()));
        }
        return out;
    }

    /** A slot that takes exactly one thing. */
    private static List<ItemStack> one(net.minecraft.world.item.Item item) {
        return List.of(new ItemStack(item));
    }

    /** Every registered item of the given class. */
    private static List<ItemStack> kinds(Class<?> kind) {
        List<ItemStack> out = new ArrayList<>();
        // Results follow the registry's iteration order.
        for (net.minecraft.world.item.Item item : BuiltInRegistries.ITEM) {
            if (kind.isInstance(item)) out.add(new ItemStack(item));
        }
        return out;
    }

    /**
     * The ingredient's stacks, or, when it names potions, those stacks filled with
     * each potion, at most twelve.
     */
    private static List<ItemStack> potions(PotionIngredient ingredient, ContextMap display) {
        // Potion stacks are always shown with a count of 1.
        List<ItemStack> base = stacks(ingredient.ingredient(), 1, display);
        // If there is no predicate, or the predicate has no potion set, the ingredient's own
        // stacks are returned unchanged.
        Optional<HolderSet<Potion>> wanted = ingredient.potions().flatMap(PotionsPredicate::potions);
        if (wanted.isEmpty()) return base;

        List<ItemStack> out = new ArrayList<>();
        for (ItemStack stack : base) {
            for (Holder<Potion> potion : wanted.get()) {
                // The cap of twelve counts across all base stacks together. For example, three
                // bottle items and five potions give 5, then 5, then 2.
                if (out.size() >= 12) return out;
                // The stack is copied before the component is set, so the base stacks are left
                // unchanged.
                ItemStack shown = stack.copy();
                shown.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
                out.add(shown);
            }
        }
        // If the potion set is empty, nothing is added and the unfilled stacks are returned.
        return out.isEmpty() ? base : out;
    }

    private static List<ItemStack> stacks(Ingredient ingredient, int count, ContextMap display) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack stack : ingredient.display().resolveForStacks(display)) {
            // For example, an input needing 4 shows every choice with a count of 4.
            stacks.add(stack.copyWithCount(count));
        }
        return stacks;
    }

    /**
     * Recipe pages come first, then documentation pages, in build order.
     */
    public Collection<IndexCategory> categories() {
        return categories.values();
    }

    public List<IndexRecipe> recipes(IndexCategory category) {
        // An unknown category gives an empty immutable list.
        return recipes.getOrDefault(category, List.of());
    }

    /** Null if no category has this id. */
    public IndexCategory category(Identifier id) {
        return categories.get(id);
    }

    /**
     * Results follow filing order: category order first, then recipe order within each category.
     */
    public List<IndexRecipe> recipesFor(Item item) {
        return byOutput.getOrDefault(item, List.of());
    }

    /**
     * Includes catalysts on non-chain pages, and info pages that show the item.
     */
    public List<IndexRecipe> usesOf(Item item) {
        return byInput.getOrDefault(item, List.of());
    }

    public List<IndexRecipe> recipesFor(Fluid fluid) {
        return byFluidOutput.getOrDefault(fluid, List.of());
    }

    public List<IndexRecipe> usesOf(Fluid fluid) {
        return byFluidInput.getOrDefault(fluid, List.of());
    }

    /** Groups recipes by category, keeping their order. */
    public static Map<IndexCategory, List<IndexRecipe>> byCategory(List<IndexRecipe> found) {
        // Categories appear in the order their first recipe appears in found.
        Map<IndexCategory, List<IndexRecipe>> grouped = new LinkedHashMap<>();
        for (IndexRecipe recipe : found) {
            grouped.computeIfAbsent(recipe.category(), c -> new ArrayList<>()).add(recipe);
        }
        return grouped;
    }

    /** Whether any category reads this recipe type. */
    public boolean covers(RecipeType<?> type) {
        // Types are compared by reference.
        return categories.values().stream().anyMatch(category -> category.type() == type);
    }

    /** How many recipes were indexed across every category. */
    public int size() {
        // Documentation page entries are counted as well.
        return recipes.values().stream().mapToInt(List::size).sum();
    }

    /**
     * Instances come only from build.
     */
    private RecipeIndex() {}

    /** Recipe counts per category, keyed by category id. */
    static Map<String, Integer> counts(RecipeIndex index) {
        // A HashMap, so the order is not kept. Keys are id strings such as "minecraft:smelting".
        Map<String, Integer> counts = new HashMap<>();
        index.recipes.forEach((category, list) -> counts.put(category.id().toString(), list.size()));
        return counts;
    }
}
