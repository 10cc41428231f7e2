// Stand-in for the host: MutableQuad, written from the mod's calls.
package net.neoforged.neoforge.client.model.quad;

public class MutableQuad {
}
