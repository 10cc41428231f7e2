package com.belvatix.lib.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvatix.TestHost;
import com.belvatix.drone.DroneSettings;
import com.mojang.authlib.GameProfile;

import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import org.junit.jupiter.api.Test;

/** A joining player is sent the server's settings; an operator's edit from the settings screen is applied. */
class SettingsSyncTest {
    @Test
    void joinSendsValuesAndOperatorEditIsApplied() {
        TestHost.console();
        // The in-process player reads the server's own files: its join leaves them editable.
        assertFalse(DroneSettings.SWEEP_TICKS.isRemote());
        try {
            SettingsNetwork.requestEdit(DroneSettings.SWEEP_TICKS, 200);
            assertEquals(200, DroneSettings.SWEEP_TICKS.get());

            // A player joining over the network is sent the values; this process's client then mirrors them.
            ServerPlayer remote = new ServerPlayer(TestHost.level().getServer(), TestHost.level(),
                    new GameProfile(UUID.nameUUIDFromBytes("Remote".getBytes()), "Remote"));
            remote.connection = new ServerGamePacketListenerImpl(new ServerGamePacketListenerImpl.Connection(false));
            try {
                SettingsNetwork.sendAll(remote);
                assertTrue(DroneSettings.SWEEP_TICKS.isRemote());
                assertEquals(200, DroneSettings.SWEEP_TICKS.get());
            } finally {
                SettingsNetwork.forget(remote.getUUID());
                // The mirrored values of every server file are dropped, not only this one's.
                Settings.files(Scope.SERVER).forEach(SettingsFile::clearRemote);
            }
        } finally {
            SettingsNetwork.requestReset(DroneSettings.SWEEP_TICKS);
        }
        assertEquals(100, DroneSettings.SWEEP_TICKS.get());
    }
}
