// Stand-in for the host: RenderLevelStageEvent, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RenderLevelStageEvent {
}
