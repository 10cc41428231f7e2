// Stand-in for the host: what a game test function uses to build, check and finish a test.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jspecify.annotations.Nullable;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Runnable> eachTick = new ArrayList<>();
    private @Nullable Runnable successCondition;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative.getX(), relative.getY(), relative.getZ());
    }

    public void setBlock(BlockPos relative, Block block) {
        level.setBlock(absolutePos(relative), block.defaultBlockState(), 3);
    }

    public <T extends BlockEntity> T getBlockEntity(BlockPos relative, Class<T> type) {
        BlockEntity be = level.getBlockEntity(absolutePos(relative));
        if (!type.isInstance(be)) throw new GameTestAssertException("Expected " + type.getSimpleName() + " at " + relative);
        return type.cast(be);
    }

    public void assertTrue(boolean condition, Component message) {
        if (!condition) throw new GameTestAssertException(message.getString());
    }

    public void fail(Component message) {
        throw new GameTestAssertException(message.getString());
    }

    public void succeed() {
        succeeded = true;
    }

    public void succeedWhen(Runnable condition) {
        successCondition = condition;
    }

    public void onEachTick(Runnable action) {
        eachTick.add(action);
    }

    /**
     * Only this stub has tick(). Nothing times a test out, and an assertion thrown by an
     * onEachTick action escapes tick(). The game's runner fails a test on either of these.
     */
    public boolean tick() {
        if (succeeded) return true;
        for (Runnable r : eachTick) r.run();
        if (successCondition != null) {
            try {
                successCondition.run();
                succeeded = true;
            } catch (GameTestAssertException notYet) {
                succeeded = false;
            }
        }
        return succeeded;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }
}
