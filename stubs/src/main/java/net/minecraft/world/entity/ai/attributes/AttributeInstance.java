// Stand-in for the host: AttributeInstance, written from the mod's calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
