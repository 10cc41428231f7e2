// Stand-in for the host: the game and config folders (under the working directory).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path game = Path.of("").toAbsolutePath().normalize();
        return relative.isEmpty() ? game : game.resolve(relative);
    }
}
