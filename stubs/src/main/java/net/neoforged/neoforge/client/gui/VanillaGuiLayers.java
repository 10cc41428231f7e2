// Stand-in for the host: the ids of the host's own HUD layers.
package net.neoforged.neoforge.client.gui;

import java.util.List;
import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    public static final Identifier HOTBAR = Identifier.withDefaultNamespace("hotbar");
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final List<Identifier> ALL = List.of(CROSSHAIR, HOTBAR);

    private VanillaGuiLayers() {
    }
}
