// Stand-in for the host: one client option, a caption key and a value.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class OptionInstance<T> {
    private final String caption;
    private T value;

    public OptionInstance(String caption, T initial) {
        this.caption = caption;
        this.value = initial;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Component.translatable(caption).getString();
    }
}
