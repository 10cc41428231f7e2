// Stand-in for the host: the server's start, like a dedicated server: loads the mods and their data, creates a world with
// one player and reads console commands from standard input until "stop". With --client the client part starts too.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Unlike the game's server entry point, which reads its options and runs a dedicated server on its
 * own thread, this stub builds the world in a temporary directory with seed 0 and one fixed
 * player. It posts the loader's lifecycle events itself, feeds each standard-input line to
 * ServerConsole until "stop" or end of input, and then exits with status 0.
 */
public final class Main {
    private interface Step {
        void run() throws Exception;
    }

    /** Runs one step of the start; an error prints and the start goes on. */
    private static void step(String name, Step step) {
        try {
            step.run();
        } catch (Throwable e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException i && i.getCause() != null ? i.getCause() : e;
            System.out.println("[start] error in " + name + ": " + cause);
            StackTraceElement[] trace = cause.getStackTrace();
            for (int i = 0; i < Math.min(8, trace.length); i++) System.out.println("    at " + trace[i]);
        }
    }

    public static void main(String[] args) throws Exception {
        ServerConsole console = start(Arrays.asList(args).contains("--client"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank() && !line.strip().startsWith("#")) System.out.println("> " + line.strip());
            if (!console.run(line)) break;
        }
        System.out.println("[start] stopping");
        stop(console.server(), console.player());
        System.out.flush();
        System.exit(0);
    }

    /** Loads the mod and its data and creates the world with its player; the console runs commands in it. */
    public static ServerConsole start(boolean client) throws Exception {
        // The event bus logs through log4j-api; its simple logger needs no logging implementation.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        // The vanilla recipe serializers the data uses (the other vanilla entries register when the loader touches their holders).
        BuiltInRegistries.RECIPE_SERIALIZER.register(Identifier.withDefaultNamespace("crafting_shaped"), ShapedRecipe.SERIALIZER);
        BuiltInRegistries.RECIPE_SERIALIZER.register(Identifier.withDefaultNamespace("smelting"), SmeltingRecipe.SERIALIZER);
        System.out.println("[start] loading mods (" + dist + ")");
        step("mod construction", () -> ModLoader.loadMods(dist));
        for (ModContainer mod : ModList.get().getMods()) System.out.println("[start] mod " + mod.getModId() + " (" + mod.getModInfo().getDisplayName() + ")");
        step("registration", ModLoader::postRegistration);
        step("registry counts", () -> {
            StringBuilder line = new StringBuilder("[start] registered by mods:");
            for (Registry<?> registry : ModLoader.registries()) {
                long own = registry.listElements().filter(h -> !h.key().identifier().getNamespace().equals("minecraft")).count();
                if (own > 0) line.append(' ').append(registry.key().identifier().getPath()).append('=').append(own);
            }
            System.out.println(line);
        });
        step("creative tab contents", () -> CreativeModeTabs.tryRebuildTabContents(FeatureFlags.VANILLA_SET, true, RegistryAccess.ALL));
        step("common setup", ModLoader::postSetup);

        // The loader's own ingredient type that the data uses (after the count of the mods' entries): items carrying given data components.
        NeoForgeRegistries.INGREDIENT_TYPES.register(Identifier.fromNamespaceAndPath("neoforge", "components"), DataComponentIngredient.TYPE);

        DataPackLoader[] data = new DataPackLoader[1];
        step("data packs", () -> {
            data[0] = new DataPackLoader();
            data[0].load();
        });
        Path world = Files.createTempDirectory("belvatix-world");
        var recipes = data[0] != null ? data[0].recipes() : new net.minecraft.world.item.crafting.RecipeManager();
        MinecraftServer server = client ? new IntegratedServer(RegistryAccess.ALL, recipes, world, 0L)
                : new MinecraftServer(RegistryAccess.ALL, recipes, world, 0L);
        if (data[0] != null) data[0].applyTo(server);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        step("server start", () -> {
            NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        });
        // The player is made directly, with no login connection, and its UUID is hashed from the
        // bare name, where the game's offline mode hashes "OfflinePlayer:" followed by the name.
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player"));
        player.setPos(0.5, 64, 0.5);
        step("player login", () -> {
            server.getPlayerList().placeNewPlayer(player);
            server.getPlayerList().op(player);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(List.of(player), player));
        });
        if (client) {
            step("client start", () -> {
                Minecraft mc = Minecraft.getInstance();
                mc.setSingleplayerServer((IntegratedServer) server);
                mc.start(server.overworld(), player);
            });
        }
        System.out.println("[start] done; world with player " + player.getGameProfile().name() + " at 0 64 0. Type commands; \"stop\" ends.");

        return new ServerConsole(server, player, dispatcher, client);
    }

    private static void stop(MinecraftServer server, ServerPlayer player) {
        step("server stop", () -> {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
            for (net.minecraft.server.level.ServerLevel level : server.getAllLevels())
                NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.LevelEvent.Unload(level));
            NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        });
    }

    private Main() {}
}
