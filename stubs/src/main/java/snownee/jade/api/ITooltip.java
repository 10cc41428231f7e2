// Stand-in for the host: ITooltip, the lines of the overlay's tooltip.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ITooltip {
    private final List<Component> lines = new ArrayList<>();

    public void addAll(List<Component> added) {
        lines.addAll(added);
    }

    public List<Component> getLines() {
        return lines;
    }
}
