// Stand-in for the host: SubmitNodeCollector, written from the mod's calls.
package net.minecraft.client.renderer;

public class SubmitNodeCollector {
}
