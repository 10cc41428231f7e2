// Stand-in for the host: the server running in the same process as the client; its world is named after its folder.
package net.minecraft.client.server;

import java.nio.file.Path;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;

public class IntegratedServer extends MinecraftServer {
    public record WorldData(String levelName) {
        public String getLevelName() {
            return levelName;
        }
    }

    private final WorldData worldData;

    public IntegratedServer(RegistryAccess registries, RecipeManager recipes, Path worldPath, long seed) {
        super(registries, recipes, worldPath, seed);
        Path name = worldPath.toAbsolutePath().normalize().getFileName();
        this.worldData = new WorldData(name == null ? "world" : name.toString());
    }

    public WorldData getWorldData() {
        return worldData;
    }
}
