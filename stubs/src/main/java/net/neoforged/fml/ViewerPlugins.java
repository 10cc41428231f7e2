// Stand-in for the host: the recipe viewer's and the block-info overlay's start on the client: finds the @JeiPlugin and
// @WailaPlugin classes the loader's scan found, constructs them and calls their registration steps in the viewers' order,
// keeping what they register so that it can be listed.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

public final class ViewerPlugins {
    private static final List<IModPlugin> jeiPlugins = new ArrayList<>();
    private static final List<AbstractRecipeCategory<?>> categories = new ArrayList<>();
    private static final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private static final Map<Item, List<Component>> info = new LinkedHashMap<>();
    private static final IRecipeCatalystRegistration catalysts = new IRecipeCatalystRegistration();
    private static final IRecipeTransferRegistration transfers = new IRecipeTransferRegistration();
    private static final IGuiHandlerRegistration guiHandlers = new IGuiHandlerRegistration();
    private static final List<IWailaPlugin> jadePlugins = new ArrayList<>();
    private static final IWailaCommonRegistration jadeCommon = new IWailaCommonRegistration();
    private static final IWailaClientRegistration jadeClient = new IWailaClientRegistration();
    private static IJeiRuntime runtime;

    private interface Call {
        void run() throws Exception;
    }

    /** Finds, constructs and calls every viewer plugin once; prints one line per plugin. */
    public static synchronized void start() {
        if (!jeiPlugins.isEmpty() || !jadePlugins.isEmpty()) return;
        IJeiHelpers helpers = new IJeiHelpers();
        for (String name : ModLoader.viewerPluginClasses()) {
            Class<?> type;
            try {
                type = Class.forName(name, true, ViewerPlugins.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                print("[viewers] error loading " + name, e);
                continue;
            }
            if (type.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(type)) {
                IModPlugin plugin = (IModPlugin) construct(type);
                if (plugin != null) jeiPlugins.add(plugin);
            }
            if (type.isAnnotationPresent(WailaPlugin.class) && IWailaPlugin.class.isAssignableFrom(type)) {
                IWailaPlugin plugin = (IWailaPlugin) construct(type);
                if (plugin != null) jadePlugins.add(plugin);
            }
        }
        // The recipe viewer's order: categories, recipes, transfer handlers, catalysts, screen handlers, then the runtime.
        for (IModPlugin plugin : jeiPlugins) {
            // Each registration step of one plugin runs before the next plugin starts, and no
            // subtype or ingredient registration step is called. JEI instead runs each step across
            // all plugins before it starts the next step, and it calls those subtype and
            // ingredient steps first.
            String name = plugin.getClass().getSimpleName();
            IRecipeCategoryRegistration cats = new IRecipeCategoryRegistration(helpers);
            IRecipeRegistration recs = new IRecipeRegistration();
            int catalystsBefore = catalysts.getCraftingStations().values().stream().mapToInt(List::size).sum();
            int transfersBefore = transfers.getHandlers().size();
            int guiBefore = guiHandlers.getContainerHandlers().size() + guiHandlers.getGhostHandlers().size();
            call(name + ".registerCategories", () -> plugin.registerCategories(cats));
            call(name + ".registerRecipes", () -> plugin.registerRecipes(recs));
            call(name + ".registerRecipeTransferHandlers", () -> plugin.registerRecipeTransferHandlers(transfers));
            call(name + ".registerRecipeCatalysts", () -> plugin.registerRecipeCatalysts(catalysts));
            call(name + ".registerGuiHandlers", () -> plugin.registerGuiHandlers(guiHandlers));
            categories.addAll(cats.getCategories());
            recs.getRecipes().forEach((type, list) -> recipes.computeIfAbsent(type, t -> new ArrayList<>()).addAll(list));
            recs.getIngredientInfo().forEach((item, lines) -> info.computeIfAbsent(item.asItem(), i -> new ArrayList<>()).addAll(lines));
            int added = recs.getRecipes().values().stream().mapToInt(List::size).sum();
            long filled = cats.getCategories().stream().filter(c -> !recipes.getOrDefault(c.getRecipeType(), List.of()).isEmpty()).count();
            System.out.println("[jei] plugin " + plugin.getPluginUid() + " (" + name + "): " + cats.getCategories().size()
                    + " categories (" + filled + " with recipes), " + added + " recipes, " + recs.getIngredientInfo().size()
                    + " info pages, " + (catalysts.getCraftingStations().values().stream().mapToInt(List::size).sum() - catalystsBefore)
                    + " catalysts, " + (transfers.getHandlers().size() - transfersBefore) + " transfer handlers, "
                    + (guiHandlers.getContainerHandlers().size() + guiHandlers.getGhostHandlers().size() - guiBefore) + " screen handlers");
        }
        if (!jeiPlugins.isEmpty()) {
            runtime = new IJeiRuntime(helpers, new IRecipeManager(categories, recipes));
            for (IModPlugin plugin : jeiPlugins)
                call(plugin.getClass().getSimpleName() + ".onRuntimeAvailable", () -> plugin.onRuntimeAvailable(runtime));
        }
        // The block-info overlay's order: the common (server data) registration, then the client one.
        for (IWailaPlugin plugin : jadePlugins) {
            String name = plugin.getClass().getSimpleName();
            int dataBefore = jadeCommon.getBlockDataProviders().size();
            int componentsBefore = jadeClient.getBlockComponents().size();
            call(name + ".register", () -> plugin.register(jadeCommon));
            call(name + ".registerClient", () -> plugin.registerClient(jadeClient));
            System.out.println("[jade] plugin " + plugin.getClass().getAnnotation(WailaPlugin.class).value() + " (" + name + "): "
                    + (jadeCommon.getBlockDataProviders().size() - dataBefore) + " server data providers, "
                    + (jadeClient.getBlockComponents().size() - componentsBefore) + " block components");
        }
    }

    private static Object construct(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            print("[viewers] error constructing " + type.getName(),
                    e instanceof java.lang.reflect.InvocationTargetException i && i.getCause() != null ? i.getCause() : e);
            return null;
        }
    }

    private static void call(String what, Call call) {
        try {
            call.run();
        } catch (Exception | LinkageError e) {
            print("[viewers] error in " + what, e);
        }
    }

    private static void print(String what, Throwable e) {
        System.out.println(what + ": " + e);
        StackTraceElement[] at = e.getStackTrace();
        for (int i = 0; i < Math.min(6, at.length); i++) System.out.println("    at " + at[i]);
    }

    /** The block-info overlay for a looked-at block: its name, then the lines the block components add from the server's data. */
    public static List<Component> lookAt(Level server, Level client, BlockPos pos, Player player) {
        List<Component> lines = new ArrayList<>();
        BlockState state = client.getBlockState(pos);
        if (state.isAir()) return lines;
        lines.add(state.getBlock().getName());
        CompoundTag data = new CompoundTag();
        BlockEntity be = server.getBlockEntity(pos);
        BlockAccessor asked = new BlockAccessor(server, pos, player, new CompoundTag());
        for (var entry : jadeCommon.getBlockDataProviders())
            if (be != null && entry.getKey().isInstance(be) && entry.getValue().shouldRequestData(asked))
                call(entry.getValue().getUid() + " server data", () -> entry.getValue().appendServerData(data, asked));
        ITooltip tooltip = new ITooltip();
        BlockAccessor accessor = new BlockAccessor(client, pos, player, data);
        for (var entry : jadeClient.getBlockComponents())
            if (entry.getKey().isInstance(state.getBlock()))
                call(entry.getValue().getUid() + " tooltip", () -> entry.getValue().appendTooltip(tooltip, accessor, new IPluginConfig()));
        lines.addAll(tooltip.getLines());
        return lines;
    }

    /** The recipe viewer's page for an item: every registered recipe that makes it (or, for its uses, takes it), then its information lines. */
    public static Screen recipesScreen(ItemStack item, boolean uses) {
        return new RecipesScreen(item, uses);
    }

    private static final class RecipesScreen extends Screen {
        private final ItemStack item;
        private final boolean uses;

        RecipesScreen(ItemStack item, boolean uses) {
            super(Component.literal((uses ? "Uses of " : "Recipes for ") + item.getHoverName().getString()));
            this.item = item;
            this.uses = uses;
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            graphics.text(font, title, 0, 0, -1, false);
            RecipeIngredientRole role = uses ? RecipeIngredientRole.INPUT : RecipeIngredientRole.OUTPUT;
            int shown = 0;
            for (AbstractRecipeCategory<?> category : categories) shown += page(category, graphics, item, role);
            // The information page: the lines plugins gave for this item.
            List<Component> lines = info.getOrDefault(item.getItem(), List.of());
            if (!lines.isEmpty()) {
                shown++;
                graphics.text(font, "Information", 0, 0, -1, false);
                for (Component line : lines) graphics.text(font, line, 0, 0, -1, false);
            }
            if (shown == 0) graphics.text(font, "No recipes", 0, 0, -1, false);
        }
    }

    private static <T> int page(AbstractRecipeCategory<T> category, GuiGraphicsExtractor graphics, ItemStack item, RecipeIngredientRole role) {
        int shown = 0;
        Font font = net.minecraft.client.Minecraft.getInstance().font;
        IIngredientType<Object> any = new IIngredientType<>(Object.class);
        // As the viewer does, the uses of a crafting station are every recipe of the categories it crafts.
        boolean station = role == RecipeIngredientRole.INPUT && catalysts.getCraftingStations()
                .getOrDefault(category.getRecipeType(), List.of()).stream().anyMatch(s -> s.asItem() == item.getItem());
        for (Object listed : recipes.getOrDefault(category.getRecipeType(), List.of())) {
            @SuppressWarnings("unchecked") T recipe = (T) listed;
            IRecipeLayoutBuilder layout = new IRecipeLayoutBuilder();
            category.setRecipe(layout, recipe, new IFocusGroup());
            if (!station && layout.getSlotViews(role).stream().noneMatch(slot -> slot.getIngredients(VanillaTypes.ITEM_STACK).anyMatch(s -> s.is(item.getItem()))))
                continue;
            shown++;
            graphics.text(font, category.getTitle(), 0, 0, -1, false);
            for (RecipeIngredientRole side : RecipeIngredientRole.values()) {
                List<String> names = layout.getSlotViews(side).stream().map(slot -> slot.getIngredients(any).map(ViewerPlugins::name)
                        .collect(java.util.stream.Collectors.joining(" | "))).filter(n -> !n.isEmpty()).toList();
                if (!names.isEmpty()) graphics.text(font, "  " + side.name().toLowerCase(java.util.Locale.ROOT) + ": " + String.join(", ", names), 0, 0, -1, false);
            }
            IRecipeExtrasBuilder extras = new IRecipeExtrasBuilder();
            category.createRecipeExtras(extras, recipe, new IFocusGroup());
            for (IRecipeExtrasBuilder.Widget widget : extras.getWidgets())
                if (widget.getText() != null) graphics.text(font, widget.getText(), 0, 0, -1, false);
            category.draw(recipe, layout, graphics, 0, 0);
        }
        return shown;
    }

    private static String name(Object ingredient) {
        if (ingredient instanceof ItemStack stack) return stack.getCount() + " " + stack.getHoverName().getString();
        if (ingredient instanceof FluidStack fluid) return fluid.getAmount() + " mB " + fluid.getFluidType().getDescription().getString();
        return String.valueOf(ingredient);
    }

    public static List<IModPlugin> jeiPlugins() {
        return jeiPlugins;
    }

    public static List<AbstractRecipeCategory<?>> categories() {
        return categories;
    }

    public static Map<IRecipeType<?>, List<Object>> recipes() {
        return recipes;
    }

    public static IRecipeCatalystRegistration catalysts() {
        return catalysts;
    }

    public static IRecipeTransferRegistration transfers() {
        return transfers;
    }

    public static IGuiHandlerRegistration guiHandlers() {
        return guiHandlers;
    }

    public static IJeiRuntime runtime() {
        return runtime;
    }

    public static List<IWailaPlugin> jadePlugins() {
        return jadePlugins;
    }

    public static IWailaCommonRegistration jadeCommon() {
        return jadeCommon;
    }

    public static IWailaClientRegistration jadeClient() {
        return jadeClient;
    }

    private ViewerPlugins() {}
}
