// Stand-in for the host: a key for a value carried in model data.
package net.neoforged.neoforge.model.data;

public class ModelProperty<T> {
    public ModelProperty() {
    }
}
