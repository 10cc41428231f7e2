// Stand-in for the host: Attributes, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
