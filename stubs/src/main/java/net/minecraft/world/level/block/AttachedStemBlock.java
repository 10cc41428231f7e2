// Stand-in for the host: a stem bent toward its grown fruit.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class AttachedStemBlock extends VegetationBlock {
    public AttachedStemBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
