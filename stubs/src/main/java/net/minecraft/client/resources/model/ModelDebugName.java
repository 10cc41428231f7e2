// Stand-in for the host: a model's name for messages.
package net.minecraft.client.resources.model;

public interface ModelDebugName {
    String debugName();
}
