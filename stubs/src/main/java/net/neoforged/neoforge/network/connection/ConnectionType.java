// Stand-in for the host: ConnectionType, written from the mod's calls.
package net.neoforged.neoforge.network.connection;

public class ConnectionType {
}
