// Stand-in for the host: EntityRendererProvider, written from the mod's calls.
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
}
