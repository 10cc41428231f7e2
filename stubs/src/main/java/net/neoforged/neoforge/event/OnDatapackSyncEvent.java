// Stand-in for the host: posted when data is synced to players (one player on login, all on reload).
package net.neoforged.neoforge.event;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    private final List<ServerPlayer> players;
    private final ServerPlayer player;
    private final Set<RecipeType<?>> recipeTypes = new LinkedHashSet<>();

    public OnDatapackSyncEvent(List<ServerPlayer> players, ServerPlayer player) {
        this.players = players;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Stream<ServerPlayer> getRelevantPlayers() {
        return player == null ? players.stream() : Stream.of(player);
    }

    public void sendRecipes(RecipeType<?>... types) {
        Collections.addAll(recipeTypes, types);
    }

    public void sendRecipes(Collection<RecipeType<?>> types) {
        recipeTypes.addAll(types);
    }

    public Set<RecipeType<?>> getRecipeTypes() {
        return Collections.unmodifiableSet(recipeTypes);
    }
}
