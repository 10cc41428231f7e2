// Stand-in for the host: registration of HUD layers, in order.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    @FunctionalInterface
    public interface GuiLayer {
        void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
    }

    public record Entry(Identifier id, GuiLayer layer) {
    }

    public final List<Entry> layers = new ArrayList<>();

    public RegisterGuiLayersEvent(List<Identifier> vanilla) {
        for (Identifier id : vanilla) layers.add(new Entry(id, (graphics, delta) -> {
        }));
    }

    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
        int at = -1;
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).id().equals(other)) at = i;
        // An other id that is not in the list puts the new layer at the end, and an id already
        // present is added again; NeoForge throws IllegalArgumentException in both cases.
        layers.add(at < 0 ? layers.size() : at + 1, new Entry(id, layer));
    }
}
