// Stand-in for the host: the loader's start-up: finds the @Mod and @EventBusSubscriber classes, builds the mods with
// their bus and container, and posts the registration and setup events in order.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

public final class ModLoader {
    /**
     * Mods and subscribers are found by searching raw class bytes for these annotation
     * descriptors; NeoForge reads annotations with a bytecode scan of each mod file.
     */
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER_DESC = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final List<String> VIEWER_PLUGIN_DESCS = List.of("Lmezz/jei/api/JeiPlugin;", "Lsnownee/jade/api/WailaPlugin;");
    private static final List<String> viewerPlugins = new ArrayList<>();
    private static final List<String> FIRST_REGISTRIES = List.of("attachment_types", "data_component_type", "fluid_type",
            "fluid", "block", "item");

    private static RegisterDataMapTypesEvent dataMapTypes;
    private static DataPackRegistryEvent.NewRegistry dataPackRegistries;
    private static RegisterTicketControllersEvent ticketControllers;
    private static RegisterGameTestsEvent gameTests = new RegisterGameTestsEvent();

    public static void loadMods(Dist dist) throws IOException, ReflectiveOperationException {
        FMLEnvironment.dist = dist;
        List<String> modClasses = new ArrayList<>();
        List<String> subscriberClasses = new ArrayList<>();
        Map<String, String> displayNames = new LinkedHashMap<>();
        Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) scanRoot(tomls.nextElement(), modClasses, subscriberClasses, displayNames);

        List<Class<?>> mods = new ArrayList<>();
        for (String name : modClasses) {
            Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && Arrays.asList(mod.dist()).contains(dist)) mods.add(type);
        }
        // Orders mods for both sides first, then by class name; NeoForge orders mods by their
        // declared dependencies.
        mods.sort(Comparator.comparing((Class<?> c) -> c.getAnnotation(Mod.class).dist().length < 2)
                .thenComparing(Class::getName));
        Map<String, ModContainer> containers = new LinkedHashMap<>();
        for (Class<?> type : mods) {
            String modId = type.getAnnotation(Mod.class).value();
            ModContainer container = containers.computeIfAbsent(modId, id -> {
                ModContainer made = new ModContainer(id, displayNames.getOrDefault(id, id), BusBuilder.builder().build());
                ModList.get().add(made);
                return made;
            });
            try {
                construct(type, container, dist);
                System.out.println("[loader] constructed @Mod(\"" + modId + "\") " + type.getName());
            } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
                printError("constructing " + type.getName(), e instanceof java.lang.reflect.InvocationTargetException i ? i.getCause() : e);
            }
        }
        int subscribers = 0;
        for (String name : subscriberClasses) {
            Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(dist)) continue;
            ModContainer container = containers.get(subscriber.modid());
            for (Method method : type.getDeclaredMethods()) {
                SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
                if (sub == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) continue;
                Class<? extends Event> event = method.getParameterTypes()[0].asSubclass(Event.class);
                IEventBus bus = isModBusEvent(event) ? (container != null ? container.getEventBus() : null) : NeoForge.EVENT_BUS;
                if (bus != null) listen(bus, sub, event, method);
            }
            subscribers++;
        }
        System.out.println("[loader] registered " + subscribers + " @EventBusSubscriber classes for " + dist);
    }

    // Events the loader posts on the mod bus (by class, superclass or enclosing class name); all others go on the game bus.
    private static final java.util.Set<String> MOD_BUS_EVENTS = java.util.Set.of("RegisterEvent", "BlockEntityTypeAddBlocksEvent",
            "RegisterCapabilitiesEvent", "RegisterPayloadHandlersEvent", "RegisterDataMapTypesEvent", "DataPackRegistryEvent",
            "RegisterTicketControllersEvent", "BuildCreativeModeTabContentsEvent", "AddPackFindersEvent", "RegisterGameTestsEvent",
            "RegisterMenuScreensEvent", "EntityRenderersEvent", "RegisterKeyMappingsEvent", "RegisterGuiLayersEvent",
            "RegisterColorHandlersEvent", "RegisterClientExtensionsEvent", "RegisterFluidModelsEvent",
            "RegisterConditionalItemModelPropertyEvent", "RegisterCustomEnvironmentEffectRendererEvent", "ModelEvent");

    /**
     * Chooses the mod bus by package prefix and listed class names; NeoForge chooses it by whether
     * the event implements IModBusEvent.
     */
    static boolean isModBusEvent(Class<?> event) {
        if (event.getName().startsWith("net.neoforged.fml.event.")) return true;
        for (Class<?> c = event; c != null && c != Event.class; c = c.getSuperclass())
            for (Class<?> n = c; n != null; n = n.getEnclosingClass())
                if (MOD_BUS_EVENTS.contains(n.getSimpleName())) return true;
        return false;
    }

    private static <T extends Event> void listen(IEventBus bus, SubscribeEvent sub, Class<T> event, Method method) {
        method.setAccessible(true);
        bus.addListener(sub.priority(), sub.receiveCanceled(), event, e -> {
            try {
                method.invoke(null, e);
            } catch (java.lang.reflect.InvocationTargetException thrown) {
                if (thrown.getCause() instanceof RuntimeException r) throw r;
                if (thrown.getCause() instanceof Error r) throw r;
                throw new IllegalStateException(thrown.getCause());
            } catch (IllegalAccessException denied) {
                throw new IllegalStateException(denied);
            }
        });
    }

    private static void construct(Class<?> type, ModContainer container, Dist dist) throws ReflectiveOperationException {
        Constructor<?> chosen = null;
        for (Constructor<?> c : type.getConstructors()) {
            boolean usable = Arrays.stream(c.getParameterTypes())
                    .allMatch(p -> p == IEventBus.class || p == ModContainer.class || p == Dist.class);
            if (usable && (chosen == null || c.getParameterCount() > chosen.getParameterCount())) chosen = c;
        }
        if (chosen == null) throw new IllegalStateException("No usable constructor on mod class " + type.getName());
        Object[] args = new Object[chosen.getParameterCount()];
        Class<?>[] params = chosen.getParameterTypes();
        for (int i = 0; i < args.length; i++)
            args[i] = params[i] == IEventBus.class ? container.getEventBus() : params[i] == ModContainer.class ? container : dist;
        chosen.newInstance(args);
    }

    private static void scanRoot(URL toml, List<String> mods, List<String> subscribers, Map<String, String> names) throws IOException {
        try (InputStream in = toml.openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Only modId and displayName pairs are taken, by regex; NeoForge parses the whole TOML
            // file.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"[\\s\\S]*?displayName\\s*=\\s*\"([^\"]+)\"").matcher(text);
            while (m.find()) names.put(m.group(1), m.group(2));
        }
        String url = toml.toString();
        if (url.startsWith("jar:file:")) {
            Path jar = Path.of(java.net.URI.create(url.substring(4, url.indexOf("!/"))));
            try (ZipFile zip = new ZipFile(jar.toFile())) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    if (!entry.getName().endsWith(".class")) continue;
                    try (InputStream in = zip.getInputStream(entry)) {
                        classify(entry.getName(), in.readAllBytes(), mods, subscribers);
                    }
                }
            }
        } else if (url.startsWith("file:")) {
            Path root;
            try {
                root = Path.of(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator)
                    classify(root.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file), mods, subscribers);
            }
        }
    }

    private static void classify(String entry, byte[] bytes, List<String> mods, List<String> subscribers) {
        String content = new String(bytes, StandardCharsets.ISO_8859_1);
        String name = entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
        if (content.contains(MOD_DESC)) mods.add(name);
        if (content.contains(SUBSCRIBER_DESC)) subscribers.add(name);
        if (VIEWER_PLUGIN_DESCS.stream().anyMatch(content::contains)) viewerPlugins.add(name);
    }

    /** The classes the scan found marked as recipe viewer or block-info overlay plugins, by name. */
    public static List<String> viewerPluginClasses() {
        return viewerPlugins.stream().sorted().toList();
    }

    public static List<Registry<?>> registries() throws IllegalAccessException {
        List<Registry<?>> all = new ArrayList<>();
        for (Class<?> holder : List.of(NeoForgeRegistries.class, BuiltInRegistries.class))
            for (Field field : holder.getFields())
                if (Modifier.isStatic(field.getModifiers()) && Registry.class.isAssignableFrom(field.getType()))
                    all.add((Registry<?>) field.get(null));
        all.sort(Comparator.comparingInt(r -> {
            int at = FIRST_REGISTRIES.indexOf(r.key().identifier().getPath());
            return at < 0 ? FIRST_REGISTRIES.size() : at;
        }));
        return all;
    }

    public static void postRegistration() throws IllegalAccessException {
        // Loading the vanilla holders registers the vanilla entries, so they come before the mod's.
        for (String vanilla : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.level.material.Fluids",
                "net.minecraft.world.item.Items", "net.minecraft.core.component.DataComponents", "net.minecraft.world.item.crafting.RecipeType",
                "net.minecraft.world.effect.MobEffects", "net.minecraft.world.entity.EntityTypes", "net.minecraft.world.inventory.MenuType",
                "net.minecraft.world.level.block.entity.BlockEntityType", "net.minecraft.world.level.levelgen.feature.TreeFeature",
                "net.minecraft.world.level.levelgen.feature.SimpleBlockFeature", "net.minecraft.world.level.levelgen.feature.RandomPatchFeature",
                "net.minecraft.world.level.levelgen.feature.DiskFeature", "net.minecraft.world.level.levelgen.feature.OreFeature",
                "net.minecraft.world.level.levelgen.structure.structures.JigsawStructure")) {
            try {
                // The game fills vanilla registries through Bootstrap.bootStrap rather than by
                // loading these holder classes one by one.
                Class.forName(vanilla, true, ModLoader.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Registry<?> registry : registries()) {
            for (ModContainer mod : mods()) {
                try {
                    mod.getEventBus().post(new RegisterEvent(registry.key(), (id, value) -> register(registry, id, value)));
                } catch (RuntimeException | LinkageError e) {
                    // One failing entry stops its listener; the other registries still fill.
                    printError("registering " + registry.key().identifier() + " for " + mod.getModId(), e);
                }
            }
        }
        postOrPrint(new BlockEntityTypeAddBlocksEvent());
        RegisterCapabilitiesEvent capabilities = new RegisterCapabilitiesEvent();
        net.neoforged.neoforge.transfer.fluid.BucketResourceHandler.register(capabilities);
        net.neoforged.neoforge.transfer.item.VanillaContainerWrapper.register(capabilities);
        postOrPrint(capabilities);
        postOrPrint(new RegisterPayloadHandlersEvent());
        dataMapTypes = new RegisterDataMapTypesEvent();
        postOrPrint(dataMapTypes);
        dataPackRegistries = new DataPackRegistryEvent.NewRegistry();
        postOrPrint(dataPackRegistries);
        ticketControllers = new RegisterTicketControllersEvent();
        postOrPrint(ticketControllers);
        gameTests = new RegisterGameTestsEvent();
        postOrPrint(gameTests);
    }

    /** Posts a start-up event to the mods; an error prints and the start goes on. */
    public static void postOrPrint(Event event) {
        // Errors print and posting goes on to the next mod; NeoForge collects loading errors and
        // halts the launch with them.
        for (ModContainer mod : mods()) {
            try {
                mod.getEventBus().post(event);
            } catch (RuntimeException | LinkageError e) {
                printError(event.getClass().getSimpleName() + " for " + mod.getModId(), e);
            }
        }
    }

    private static void printError(String what, Throwable e) {
        System.out.println("[loader] error in " + what + ": " + e);
        StackTraceElement[] at = e.getStackTrace();
        for (int i = 0; i < Math.min(6, at.length); i++) System.out.println("    at " + at[i]);
    }

    public static void postSetup() {
        // Mods receive this in turn on the calling thread; NeoForge dispatches the setup events to
        // mods in parallel.
        postOrPrint(new FMLCommonSetupEvent());
        if (FMLEnvironment.getDist().isClient()) postOrPrint(new FMLClientSetupEvent());
    }

    @SuppressWarnings("unchecked")
    private static <T> Holder<T> register(Registry<T> registry, net.minecraft.resources.Identifier id, Object value) {
        return registry.register(id, (T) value);
    }

    public static void postToMods(Event event) {
        for (ModContainer mod : mods()) mod.getEventBus().post(event);
    }

    private static List<ModContainer> mods() {
        return ModList.get().getMods();
    }

    public static RegisterDataMapTypesEvent dataMapTypes() {
        return dataMapTypes;
    }

    public static DataPackRegistryEvent.NewRegistry dataPackRegistries() {
        return dataPackRegistries;
    }

    public static RegisterTicketControllersEvent ticketControllers() {
        return ticketControllers;
    }

    /** The game tests the mods registered, by test id. */
    public static RegisterGameTestsEvent gameTests() {
        return gameTests;
    }

    private ModLoader() {}
}
