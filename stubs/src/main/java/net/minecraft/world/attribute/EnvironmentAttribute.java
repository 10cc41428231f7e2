// Stand-in for the host: a value that a level's environment gives at each position, with a default.
package net.minecraft.world.attribute;

/**
 * Built through Builder from a value type, a default and a syncable flag; a default never set
 * stays null, and only the default can be read back here.
 */
public final class EnvironmentAttribute<T> {
    private final AttributeType<T> type;
    private final T defaultValue;
    private final boolean syncable;

    private EnvironmentAttribute(AttributeType<T> type, T defaultValue, boolean syncable) {
        this.type = type;
        this.defaultValue = defaultValue;
        this.syncable = syncable;
    }

    public static <T> Builder<T> builder(AttributeType<T> type) {
        return new Builder<>(type);
    }

    public T defaultValue() {
        return defaultValue;
    }

    public static final class Builder<T> {
        private final AttributeType<T> type;
        private T defaultValue;
        private boolean syncable;

        private Builder(AttributeType<T> type) {
            this.type = type;
        }

        public Builder<T> defaultValue(T value) {
            this.defaultValue = value;
            return this;
        }

        public Builder<T> syncable() {
            this.syncable = true;
            return this;
        }

        public EnvironmentAttribute<T> build() {
            return new EnvironmentAttribute<>(type, defaultValue, syncable);
        }
    }
}
