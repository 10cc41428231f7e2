// Stand-in for the host: the recipe viewer's and the block-info overlay's start on the client: finds the @JeiPlugin and
// @WailaPlugin classes the loader's scan found, constructs them and calls their registration steps in the viewers' order,
// keeping what they register so that it can be listed.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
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
