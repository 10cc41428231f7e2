// Stand-in for the host: IPayloadContext, written from the mod's calls.
package net.neoforged.neoforge.network.handling;

public class IPayloadContext {
}
