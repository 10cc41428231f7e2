// Stand-in for the host: which advancement criteria one player has done.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.advancements.AdvancementHolder;

public class PlayerAdvancements {
    private final Map<AdvancementHolder, Set<String>> done = new HashMap<>();

    public boolean award(AdvancementHolder advancement, String criterion) {
        return done.computeIfAbsent(advancement, a -> new HashSet<>()).add(criterion);
    }
}
