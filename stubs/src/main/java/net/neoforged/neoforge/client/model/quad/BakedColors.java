// Stand-in for the host: BakedColors, written from the mod's calls.
package net.neoforged.neoforge.client.model.quad;

public class BakedColors {
}
