// Stand-in for the host: posted on the mod bus so mods can add valid blocks to block entity types.
package net.neoforged.neoforge.event;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class BlockEntityTypeAddBlocksEvent extends Event {
    public void modify(BlockEntityType<?> type, Block... blocks) {
        for (Block block : blocks) type.addValidBlock(block);
    }
}
