// Stand-in for the host: posted on the mod bus so mods can register their data map types before data loads.
package net.neoforged.neoforge.registries.datamaps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterDataMapTypesEvent extends Event {
    private final Map<Identifier, DataMapType<?, ?>> types = new LinkedHashMap<>();

    public void register(DataMapType<?, ?> type) {
        if (types.putIfAbsent(type.id(), type) != null) throw new IllegalArgumentException("Duplicate data map type " + type.id());
    }

    public Map<Identifier, DataMapType<?, ?>> getTypes() {
        return Collections.unmodifiableMap(types);
    }
}
