// Stand-in for the host: the context a loot roll runs in.
package net.minecraft.world.level.storage.loot;

import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;

public class LootContext {
    private final LootParams params;

    public LootContext(LootParams params) {
        this.params = params;
    }

    public ServerLevel getLevel() {
        return params.getLevel();
    }

    public <T> T getOptionalParameter(LootContextParam<T> param) {
        return params.getOptionalParameter(param);
    }

    public float getLuck() {
        return params.getLuck();
    }

    public RegistryAccess getResolver() {
        return params.getLevel().registryAccess();
    }
}
