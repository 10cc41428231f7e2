package com.belvatix.client.lib;

import com.belvatix.client.WorldKeys;
import com.belvatix.lib.net.Channel;
import com.belvatix.lib.settings.Settings;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

/** Client wiring that uses NeoForge and Minecraft APIs. */
public final class LibClient {
    /** Registers configuration screen support, the client channel sender, and client settings lifecycle events. */
    public static void init(ModContainer container) {
        // Channel's client sends go to the server through NeoForge's packet distributor.
        Channel.clientSender = ClientPacketDistributor::sendToServer;
        container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> new SettingsScreen(parent, mod.getModId()));
        // Joining passes the current world's key to Settings, and leaving tells Settings the world
        // is gone. Settings also gets the end of every client tick.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn event) -> Settings.worldJoined(worldKey()));
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> Settings.worldLeft());
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> Settings.clientTick());
        OptionsSearch.init();
    }

    /** The stable key of the singleplayer world or multiplayer server the player is in. */
    static String worldKey() {
        Minecraft mc = Minecraft.getInstance();
        // Built from whether the world is singleplayer and from the file key. Both come from
        // WorldKeys.
        return Settings.worldKey(WorldKeys.of(mc).singleplayer(), WorldKeys.fileKey(mc));
    }

    private LibClient() {}
}
