// Stand-in for the host: EntityRenderer, written from the mod's calls.
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T, U> {
}
