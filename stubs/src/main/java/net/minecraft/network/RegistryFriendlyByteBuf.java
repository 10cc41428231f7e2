// Stand-in for the host: RegistryFriendlyByteBuf, a network buffer that also carries the registries.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;
import net.neoforged.neoforge.network.connection.ConnectionType;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    /**
     * The connection type is dropped, while NeoForge's buffer keeps it and exposes it.
     */
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess, ConnectionType connectionType) {
        super(source);
        this.registryAccess = registryAccess;
    }

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        this(source, registryAccess, null);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
