// Stand-in for the host: the list of loaded mods.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<ModContainer> mods = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void add(ModContainer container) {
        mods.add(container);
    }

    public List<ModContainer> getMods() {
        return List.copyOf(mods);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst();
    }

    public boolean isLoaded(String modId) {
        // minecraft and neoforge count as loaded without containers; NeoForge lists both as real
        // mods.
        return modId.equals("minecraft") || modId.equals("neoforge") || getModContainerById(modId).isPresent();
    }
}
