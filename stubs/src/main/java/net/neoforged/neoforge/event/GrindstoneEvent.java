// Stand-in for the host: GrindstoneEvent, written from the mod's calls.
package net.neoforged.neoforge.event;

public class GrindstoneEvent {
}
