// Stand-in for the host: registration of key mappings and their categories.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public final List<KeyMapping> mappings = new ArrayList<>();
    public final List<KeyMapping.Category> categories = new ArrayList<>();

    public void register(KeyMapping mapping) {
        // Mappings are only collected here; NeoForge appends them to the options' key mappings.
        mappings.add(mapping);
    }

    public void registerCategory(KeyMapping.Category category) {
        categories.add(category);
    }
}
