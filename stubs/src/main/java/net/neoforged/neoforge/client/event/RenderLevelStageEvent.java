// Stand-in for the host: a stage of the level drawing finished.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.neoforged.bus.api.Event;

/**
 * Only the after-sky stage exists, carrying the level render state.
 */
public abstract class RenderLevelStageEvent extends Event {
    private final LevelRenderState levelRenderState;

    protected RenderLevelStageEvent(LevelRenderState levelRenderState) {
        this.levelRenderState = levelRenderState;
    }

    public LevelRenderState getLevelRenderState() {
        return levelRenderState;
    }

    public static class AfterSky extends RenderLevelStageEvent {
        public AfterSky(LevelRenderState levelRenderState) {
            super(levelRenderState);
        }
    }
}
