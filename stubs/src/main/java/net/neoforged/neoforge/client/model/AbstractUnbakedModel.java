// Stand-in for the host: AbstractUnbakedModel, written from the mod's calls.
package net.neoforged.neoforge.client.model;

public class AbstractUnbakedModel {
}
