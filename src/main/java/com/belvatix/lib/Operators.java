package com.belvatix.lib;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Who is allowed to do something on the server.
 *
 * <p>In a singleplayer world the player who owns it always qualifies; on a
 * dedicated server they must hold the gamemaster permission.
 */
public final class Operators {

    /** The vanilla gamemaster level. */
    public static final int OPERATOR_LEVEL = 2;

    /** Whether something may be done, given where it was asked from. Pure—it never sees a player or a server. */
    public static boolean allowed(boolean dedicatedServer, boolean singleplayerOwner, boolean operator) {
        // Operator status counts everywhere, and ownership counts only off a dedicated server. For
        // example, allowed(true, true, false) is false and allowed(false, true, false) is true.
        return operator || (!dedicatedServer && singleplayerOwner);
    }

    /** As {@link #allowed(boolean, boolean, boolean)}, with operator meaning at least {@link #OPERATOR_LEVEL}. */
    public static boolean allowed(boolean dedicatedServer, boolean singleplayerOwner, int permissionLevel) {
        // Levels 2, 3 and 4 count as operator; 0 and 1 do not.
        return allowed(dedicatedServer, singleplayerOwner, permissionLevel >= OPERATOR_LEVEL);
    }

    /**
     * Whether this player may change shared state.
     */
    public static boolean isOperator(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Without a server, treat it as dedicated so ownership grants nothing.
        boolean dedicated = server == null || server.isDedicatedServer();
        // Ownership is only asked of a server that exists and is not dedicated, so on a dedicated
        // server it is always false.
        boolean owner = server != null && !dedicated && server.isSingleplayerOwner(player.nameAndId());
        return allowed(dedicated, owner, player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER));
    }

    /** Whether a command source may change shared state. */
    public static boolean isOperator(CommandSourceStack source) {
        // A source with the permission itself (such as the console) always qualifies.
        return source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER)
                || (source.getPlayer() != null && isOperator(source.getPlayer()));
    }

    private Operators() {}
}
