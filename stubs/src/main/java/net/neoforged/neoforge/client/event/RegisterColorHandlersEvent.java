// Stand-in for the host: registration of block tints.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;

/**
 * Each block gets a copied source list; a repeat replaces it.
 */
public abstract class RegisterColorHandlersEvent extends Event {
    public static class BlockTintSources extends RegisterColorHandlersEvent {
        public final Map<Block, List<BlockTintSource>> tints = new LinkedHashMap<>();

        public void register(List<BlockTintSource> sources, Block... blocks) {
            for (Block block : blocks) tints.put(block, List.copyOf(sources));
        }
    }
}
