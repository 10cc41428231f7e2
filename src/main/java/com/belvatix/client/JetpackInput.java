package com.belvatix.client;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;

public final class JetpackInput {

    /** True when the client is holding jump this tick; false for any player other than the local one. */
    public static boolean jumping(Player player) {
        // Other players' key state is not known on this client, so anyone but the local player
        // always reads false.
        return player instanceof LocalPlayer local && local.input.keyPresses.jump();
    }

    private JetpackInput() {
    }
}
