// Stand-in for the host: a server-side level with its chunk source, saved data, weather and players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.saveddata.WeatherData;
import net.minecraft.world.level.storage.DimensionDataStorage;
import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final StructureManager structureManager = new StructureManager();
    private final WeatherData weather = new WeatherData();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, ChunkGenerator generator) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public long getSeed() {
        return seed;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public GameRules getGameRules() {
        return server.getGameRules();
    }

    @Override
    public ServerScoreboard getScoreboard() {
        return server.getScoreboard();
    }

    public WeatherData getWeatherData() {
        return weather;
    }

    @Override
    public boolean isRaining() {
        return weather.isRaining();
    }

    /**
     * This stub reads the stored flags directly. The game fades rain and thunder levels in and
     * out, and reports thunder only once that level passes a threshold, so the result here flips
     * in one tick.
     */
    @Override
    public boolean isThundering() {
        return weather.isRaining() && weather.isThundering();
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean rain, boolean thunder) {
        weather.setClearWeatherTime(clearTime);
        weather.setRainTime(weatherTime);
        weather.setThunderTime(weatherTime);
        weather.setRaining(rain);
        weather.setThundering(thunder);
    }

    /**
     * The countdown here only switches rain or thunder off when a timer reaches zero. In the game,
     * the weather cycle toggles the state and rolls a new random duration when a timer runs out.
     */
    @Override
    public void tick() {
        if (weather.getClearWeatherTime() > 0) {
            weather.setClearWeatherTime(weather.getClearWeatherTime() - 1);
        } else if (weather.getRainTime() > 0) {
            weather.setRainTime(weather.getRainTime() - 1);
            if (weather.getRainTime() == 0) weather.setRaining(false);
        }
        if (weather.getThunderTime() > 0) {
            weather.setThunderTime(weather.getThunderTime() - 1);
            if (weather.getThunderTime() == 0) weather.setThundering(false);
        }
        super.tick();
    }

    public void resetEmptyTime() {
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> found = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p && !p.isRemoved()) found.add(p);
        }
        return found;
    }

    public @Nullable ServerPlayer getPlayerByUUID(UUID id) {
        for (ServerPlayer p : players()) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    /**
     * Nothing is sent, and the requested count is echoed back. The game returns how many players
     * actually received the particles.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return count;
    }

    /**
     * No distance check is made and nothing is sent, so this stub always reports success.
     */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, boolean always,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        return true;
    }
}
