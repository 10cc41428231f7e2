// Stand-in for the host: IBlockComponentProvider, adding lines to the tooltip of a looked-at block.
package snownee.jade.api;

import net.minecraft.resources.Identifier;
import snownee.jade.api.config.IPluginConfig;

public interface IBlockComponentProvider {
    void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);

    Identifier getUid();
}
