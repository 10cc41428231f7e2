// Stand-in for the host: ModelDebugName, written from the mod's calls.
package net.minecraft.client.resources.model;

public class ModelDebugName {
}
