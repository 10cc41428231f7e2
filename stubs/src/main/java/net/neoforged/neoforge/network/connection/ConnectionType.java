// Stand-in for the host: the kind of connection a buffer is read or written for.
package net.neoforged.neoforge.network.connection;

public enum ConnectionType {
    NEOFORGE,
    OTHER
}
