// Stand-in for the host: ModelProperty, written from the mod's calls.
package net.neoforged.neoforge.model.data;

public class ModelProperty<T> {
}
