// Stand-in for the host: Attribute, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
