// Stand-in for the host: Dist, written from the mod's calls.
package net.neoforged.api.distmarker;

public class Dist {
}
