// Stand-in for the host: TypedEntityData, written from the mod's calls.
package net.minecraft.world.item.component;

public class TypedEntityData {
}
