// Stand-in for the host: the advancements loaded from data packs, by id, in the order they were loaded.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

public class ServerAdvancementManager {
    private final Map<Identifier, AdvancementHolder> byId = new LinkedHashMap<>();

    public @Nullable AdvancementHolder get(Identifier id) {
        return byId.get(id);
    }

    public java.util.Collection<AdvancementHolder> getAllAdvancements() {
        return byId.values();
    }

    public void add(Identifier id, AdvancementHolder holder) {
        byId.put(id, holder);
    }
}
