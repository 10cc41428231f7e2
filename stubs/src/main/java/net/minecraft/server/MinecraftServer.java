// Stand-in for the host: the in-process server holding the levels, players, recipes and registries.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import org.jspecify.annotations.Nullable;

/**
 * Unlike the game's abstract server, this stub is concrete and runs no loop, so time passes only
 * when tickServer is called. It starts with the overworld, nether and end, and adds a level for
 * each data-pack level stem when getLevel or getAllLevels next runs.
 */
public class MinecraftServer {
    private final RegistryAccess registries;
    private final RecipeManager recipes;
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final GameRules gameRules = new GameRules();
    private final ReloadableServerRegistries.Holder reloadable = new ReloadableServerRegistries.Holder();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Services services = new Services();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final long seed;
    private int tickCount;

    public MinecraftServer(RegistryAccess registries, RecipeManager recipes, Path worldPath, long seed) {
        this.registries = registries;
        this.recipes = recipes;
        this.worldPath = worldPath;
        this.seed = seed;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, seed, new ChunkGenerator(64, 63)));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, seed, new ChunkGenerator(32, 32)));
        levels.put(Level.END, new ServerLevel(this, Level.END, seed, new ChunkGenerator(50, 0)));
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    public RecipeManager getRecipeManager() {
        return recipes;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        addDataPackLevels();
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        addDataPackLevels();
        return new ArrayList<>(levels.values());
    }

    private void addDataPackLevels() {
        registries.<LevelStem>lookup(Registries.LEVEL_STEM).ifPresent(stems -> {
            for (Map.Entry<ResourceKey<LevelStem>, LevelStem> e : stems.entrySet()) {
                ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, e.getKey().identifier());
                if (!levels.containsKey(key)) levels.put(key, new ServerLevel(this, key, seed, e.getValue().generator()));
            }
        });
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerScoreboard getScoreboard() {
        return scoreboard;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadable;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public Services services() {
        return services;
    }

    public LevelData.RespawnData getRespawnData() {
        return LevelData.RespawnData.of(Level.OVERWORLD, new net.minecraft.core.BlockPos(0, 64, 0), 0.0F, 0.0F);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.id());
    }

    /**
     * Fixed true in this stub, where in the game each server subclass gives its own answer.
     */
    public boolean isDedicatedServer() {
        return true;
    }

    public boolean isSingleplayerOwner(net.minecraft.server.players.NameAndId player) {
        return false;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /**
     * Takes no time budget: the game's tickServer is passed a has-time-left check, which this stub
     * replaces with one that is always true.
     */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(() -> true, this));
        tickCount++;
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (ServerLevel level : getAllLevels()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(() -> true, this));
    }
}
