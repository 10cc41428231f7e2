// Stand-in for the host: the client's own player, with its movement input; in one process it mirrors the server player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.Optional;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public record Input(boolean jump, boolean shift) {
        public static final Input EMPTY = new Input(false, false);
    }

    public static class ClientInput {
        public Input keyPresses = Input.EMPTY;
    }

    public final ClientInput input = new ClientInput();
    private final ServerPlayer mirror;

    public LocalPlayer(ClientLevel level, GameProfile profile, ServerPlayer mirror) {
        super(level, profile);
        this.mirror = mirror;
    }

    public ServerPlayer mirror() {
        return mirror;
    }

    public NameAndId nameAndId() {
        return mirror != null ? mirror.nameAndId() : new NameAndId(getUUID(), getGameProfile().name());
    }

    public PermissionSet permissions() {
        return mirror != null ? mirror.permissions() : new PermissionSet(0);
    }

    public Optional<GlobalPos> getLastDeathLocation() {
        return Optional.empty();
    }

    /** The client's own action-bar message: shown over the hotbar. */
    @Override
    public void sendOverlayMessage(net.minecraft.network.chat.Component message) {
        net.minecraft.client.Minecraft.getInstance().gui.hud.setOverlayMessage(message, false);
        System.out.println("[overlay] " + message.getString());
    }

    @Override
    public void closeContainer() {
        if (mirror != null && mirror.containerMenu != mirror.inventoryMenu) mirror.closeContainer();
        // The inventory screen closed: its grid gives its items back.
        else if (mirror != null && containerMenu == mirror.inventoryMenu) mirror.inventoryMenu.removed(mirror);
        containerMenu = inventoryMenu;
        // Closing the menu on the client also closes whatever screen shows over it.
        if (net.minecraft.client.Minecraft.getInstance().player == this) net.minecraft.client.Minecraft.getInstance().gui.setScreen(null);
    }
}
