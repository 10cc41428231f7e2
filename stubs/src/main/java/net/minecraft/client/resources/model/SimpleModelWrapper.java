// Stand-in for the host: SimpleModelWrapper, written from the mod's calls.
package net.minecraft.client.resources.model;

public class SimpleModelWrapper {
}
