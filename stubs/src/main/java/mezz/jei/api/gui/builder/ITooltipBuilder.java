// Stand-in for the host: ITooltipBuilder, collecting tooltip lines.
package mezz.jei.api.gui.builder;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ITooltipBuilder {
    private final List<Component> lines = new ArrayList<>();

    public void add(Component line) {
        lines.add(line);
    }

    public List<Component> getLines() {
        return lines;
    }
}
