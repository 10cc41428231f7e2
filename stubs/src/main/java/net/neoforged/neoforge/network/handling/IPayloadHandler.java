// Stand-in for the host: IPayloadHandler, written from the mod's calls.
package net.neoforged.neoforge.network.handling;

public class IPayloadHandler<T> {
}
