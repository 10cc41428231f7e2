// Stand-in for the host: a mob spawner's block entity, holding which mob it spawns.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class SpawnerBlockEntity extends BlockEntity {
    private @Nullable EntityType<?> entity;

    public SpawnerBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.MOB_SPAWNER, pos, state);
    }

    /**
     * The random source is ignored and the type is kept in a field here, while the game's block
     * entity hands both to its spawner logic.
     */
    public void setEntityId(EntityType<?> type, RandomSource random) {
        this.entity = type;
        setChanged();
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        entity = input.getString("entity").map(Identifier::tryParse).map(BuiltInRegistries.ENTITY_TYPE::getValue).orElse(null);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        if (entity != null) output.putString("entity", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity)));
    }
}
