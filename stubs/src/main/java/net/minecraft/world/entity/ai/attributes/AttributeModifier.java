// Stand-in for the host: AttributeModifier, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
}
