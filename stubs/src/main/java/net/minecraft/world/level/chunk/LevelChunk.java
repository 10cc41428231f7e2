// Stand-in for the host: a 16x16 column of a level, a view over the level's blocks with its own data attachments.
package net.minecraft.world.level.chunk;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import org.jspecify.annotations.Nullable;

public class LevelChunk extends AttachmentHolder {
    public enum EntityCreationType {
        IMMEDIATE, QUEUED, CHECK
    }

    private final Level level;
    private final ChunkPos pos;
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    /**
     * Ignores type and only reads the level, while the game's chunk can create a missing block
     * entity when type is IMMEDIATE.
     */
    public @Nullable BlockEntity getBlockEntity(BlockPos pos, EntityCreationType type) {
        return level.getBlockEntity(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return level.blockEntitiesIn(pos);
    }

    public int getSectionsCount() {
        return level.getHeight() >> 4;
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - (level.getMinY() >> 4);
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - (level.getMinY() >> 4);
    }

    public LevelChunkSection getSection(int index) {
        return new LevelChunkSection(level, pos, (level.getMinY() >> 4) + index);
    }

    public LevelChunkSection[] getSections() {
        LevelChunkSection[] sections = new LevelChunkSection[getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = getSection(i);
        return sections;
    }

    public void markUnsaved() {
        unsaved = true;
    }

    /**
     * Does nothing here; the game's chunk records the position for post-processing.
     */
    public void markPosForPostProcessing(BlockPos pos) {
    }
}
