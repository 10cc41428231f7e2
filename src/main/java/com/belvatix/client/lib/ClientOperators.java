/*
 * Decides whether the local player counts as an operator by passing Operators.allowed three facts:
 * whether no integrated server is running, whether the player owns the singleplayer world, and
 * whether they hold gamemaster command permission; with no player it answers false.
 */
package com.belvatix.client.lib;

import com.belvatix.lib.Operators;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.permissions.Permissions;

/**
 * Knows whether the local player counts as an operator on the client side.
 */
public final class ClientOperators {

    public static boolean isOperator(Minecraft minecraft) {
        if (minecraft.player == null) return false;
        IntegratedServer server = minecraft.getSingleplayerServer();
        boolean connected = minecraft.hasSingleplayerServer() && server != null;
        // The short-circuit on connected keeps server from being dereferenced when it is null or
        // absent.
        boolean localOwner = connected && server.isSingleplayerOwner(minecraft.player.nameAndId());
        return Operators.allowed(
                !connected,
                localOwner,
                minecraft.player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));
    }

    private ClientOperators() {}
}
