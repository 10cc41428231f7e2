// Stand-in for the host: the player as the server holds it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import org.jspecify.annotations.Nullable;

public class ServerPlayer extends Player {
    public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift, boolean sprint) {
        public static final Input EMPTY = new Input(false, false, false, false, false, false, false);
    }

    public static class RecipeBook {
        private final Set<ResourceKey<Recipe<?>>> known = new HashSet<>();

        public boolean contains(ResourceKey<Recipe<?>> recipe) {
            return known.contains(recipe);
        }

        public void add(ResourceKey<Recipe<?>> recipe) {
            known.add(recipe);
        }
    }

    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }

    private final MinecraftServer server;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);
    private final RecipeBook recipeBook = new RecipeBook();
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public @Nullable ServerGamePacketListenerImpl connection;
    private @Nullable RespawnConfig respawnConfig;
    private Input lastClientInput = Input.EMPTY;
    /** The inventory as last seen, slot by slot. */
    private final List<ItemStack> seen = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    /** Each tick the server player's open menu sends its changes to the client; a changed inventory fires its criterion. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
        boolean changed = false;
        for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
            ItemStack now = getInventory().getItem(slot);
            if (slot == seen.size()) seen.add(ItemStack.EMPTY);
            if (!ItemStack.matches(seen.get(slot), now)) {
                seen.set(slot, now.copy());
                changed = true;
            }
        }
        // The game fires this criterion from the inventory menu's slot listener. Here a per-tick
        // scan against the copies in seen fires it at most once per tick, however many slots
        // changed.
        if (changed) CriteriaTriggers.INVENTORY_CHANGED.trigger(this, getInventory());
    }

    @Override
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot,
            boolean resetCamera) {
        ResourceKey<Level> from = level().dimension();
        boolean moved = super.teleportTo(level, x, y, z, relatives, yRot, xRot, resetCamera);
        if (from != level().dimension()) CriteriaTriggers.CHANGED_DIMENSION.trigger(this, from, level().dimension());
        return moved;
    }

    @Override
    public @Nullable Entity teleport(TeleportTransition transition) {
        ResourceKey<Level> from = level().dimension();
        Entity moved = super.teleport(transition);
        if (from != level().dimension()) CriteriaTriggers.CHANGED_DIMENSION.trigger(this, from, level().dimension());
        return moved;
    }

    public static ServerPlayer createFake(ServerLevel level) {
        UUID id = UUID.nameUUIDFromBytes(("fake:" + level.dimension()).getBytes(StandardCharsets.UTF_8));
        return new ServerPlayer(level.getServer(), level, new GameProfile(id, "[Minecraft]"));
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public NameAndId nameAndId() {
        return new NameAndId(getGameProfile().id(), getGameProfile().name());
    }

    /**
     * Every op gets level 4 and everyone else gets 0 in this stub. The game takes the level from
     * the player's op entry, which can be lower.
     */
    public PermissionSet permissions() {
        return new PermissionSet(server.getPlayerList().isOp(this) ? 4 : 0);
    }

    /**
     * Besides the base call, the text is printed to standard output. The game sends it to the
     * client in a packet instead.
     */
    @Override
    public void sendSystemMessage(Component message) {
        super.sendSystemMessage(message);
        System.out.println("[chat] " + message.getString());
    }

    @Override
    public void sendOverlayMessage(Component message) {
        super.sendOverlayMessage(message);
        System.out.println("[overlay] " + message.getString());
    }

    public boolean mayFly() {
        return getAbilities().mayfly;
    }

    /**
     * The body is empty in this stub. In the game, this method sends the player's abilities to the
     * client.
     */
    public void onUpdateAbilities() {
    }

    public RecipeBook getRecipeBook() {
        return recipeBook;
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    public @Nullable RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    /**
     * The message flag is ignored here. In the game, showMessage makes a changed respawn point
     * announce itself to the player.
     */
    public void setRespawnPosition(@Nullable RespawnConfig config, boolean showMessage) {
        this.respawnConfig = config;
    }

    public Input getLastClientInput() {
        return lastClientInput;
    }

    public void setLastClientInput(Input input) {
        this.lastClientInput = input;
    }
}
