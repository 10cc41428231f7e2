// Stand-in for the host: EventHooks, written from the mod's calls.
package net.neoforged.neoforge.event;

public class EventHooks {
}
