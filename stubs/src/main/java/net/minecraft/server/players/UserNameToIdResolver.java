// Stand-in for the host: known player names by id.
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class UserNameToIdResolver {
    private final Map<UUID, NameAndId> byId = new HashMap<>();

    public Optional<NameAndId> get(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    public void add(NameAndId entry) {
        byId.put(entry.id(), entry);
    }
}
