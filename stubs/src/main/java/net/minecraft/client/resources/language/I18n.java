// Stand-in for the host: translates a key with arguments to text.
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public final class I18n {
    public static String get(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    private I18n() {
    }
}
