package com.belvatix.lib;

import com.belvatix.DevHooks;
import com.belvatix.lib.integration.Integrations;
import com.belvatix.lib.settings.Settings;
import com.belvatix.lib.settings.SettingsNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Shared library and settings, used by the Techy Techy mods.
 */
@Mod("belvatix")
public class LibModule {
    static final String MODID = "belvatix";

    public LibModule(final IEventBus modEventBus) {
        // Settings travel over this channel.
        SettingsNetwork.init();
        // The channel is registered on the mod bus here, in the constructor, right after init()
        // has set it up.
        SettingsNetwork.CHANNEL.register(modEventBus);

        // The integrations file is registered with Settings before any server starts, so it is
        // there to be loaded when a world opens.
        Settings.register(Integrations.SETTINGS);

        // Integrations are set up once every mod has had the chance to add one.
        modEventBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(Integrations::setup));

        // Settings are tied to the world: loaded when a server starts, dropped when it stops.
        NeoForge.EVENT_BUS.addListener((ServerAboutToStartEvent event) ->
                Settings.serverStarting(event.getServer().getWorldPath(LevelResource.ROOT).normalize()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> Settings.serverStopped());
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Pre event) -> Settings.serverTick());
        // Each joining player is sent every setting once.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            Player player = event.getEntity();
            // Settings can only be sent to a ServerPlayer, so any other kind of player is passed
            // over.
            if (player instanceof ServerPlayer sp) {
                SettingsNetwork.sendAll(sp);
            }
        });

        // Test classes are named by string, so this class never refers to them directly.
        DevHooks.register("com.belvatix.test.LibraryTests", modEventBus);
        DevHooks.register("com.belvatix.test.SettingsSearchTests", modEventBus);
    }
}
