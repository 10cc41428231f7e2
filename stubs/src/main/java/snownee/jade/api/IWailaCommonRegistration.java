// Stand-in for the host: IWailaCommonRegistration, keeping the server data providers plugins add, by block entity class.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.entity.BlockEntity;

public class IWailaCommonRegistration {
    private final List<Map.Entry<Class<? extends BlockEntity>, IServerDataProvider<BlockAccessor>>> blockDataProviders = new ArrayList<>();

    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass) {
        blockDataProviders.add(Map.entry(blockEntityClass, provider));
    }

    public List<Map.Entry<Class<? extends BlockEntity>, IServerDataProvider<BlockAccessor>>> getBlockDataProviders() {
        return blockDataProviders;
    }
}
