// Stand-in for the host: BreakBlockEvent, written from the mod's calls.
package net.neoforged.neoforge.event.level.block;

public class BreakBlockEvent {
}
