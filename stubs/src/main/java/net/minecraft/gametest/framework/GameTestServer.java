// Stand-in for the host: a server that runs game tests.
package net.minecraft.gametest.framework;

import java.nio.file.Path;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;

public class GameTestServer extends MinecraftServer {
    public GameTestServer(RegistryAccess registries, RecipeManager recipes, Path worldPath, long seed) {
        super(registries, recipes, worldPath, seed);
    }
}
