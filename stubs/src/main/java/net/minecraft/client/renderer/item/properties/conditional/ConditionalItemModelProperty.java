// Stand-in for the host: ConditionalItemModelProperty, written from the mod's calls.
package net.minecraft.client.renderer.item.properties.conditional;

public interface ConditionalItemModelProperty {
}
