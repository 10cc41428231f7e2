// Stand-in for the host: OnDatapackSyncEvent, written from the mod's calls.
package net.neoforged.neoforge.event;

public class OnDatapackSyncEvent {
}
