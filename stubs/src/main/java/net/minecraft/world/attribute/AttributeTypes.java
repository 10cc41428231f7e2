// Stand-in for the host: AttributeTypes, written from the mod's calls.
package net.minecraft.world.attribute;

public class AttributeTypes {
}
