// Stand-in for the host: a block lying on any of its faces, like glow lichen.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class MultifaceBlock extends Block {
    protected MultifaceBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public static BooleanProperty getFaceProperty(Direction direction) {
        return PipeBlock.PROPERTY_BY_DIRECTION.get(direction);
    }
}
