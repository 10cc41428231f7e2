// Stand-in for the host: IWailaClientRegistration, keeping the tooltip providers plugins add, by block class.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.Block;

public class IWailaClientRegistration {
    private final List<Map.Entry<Class<? extends Block>, IBlockComponentProvider>> blockComponents = new ArrayList<>();

    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockComponents.add(Map.entry(blockClass, provider));
    }

    public List<Map.Entry<Class<? extends Block>, IBlockComponentProvider>> getBlockComponents() {
        return blockComponents;
    }
}
